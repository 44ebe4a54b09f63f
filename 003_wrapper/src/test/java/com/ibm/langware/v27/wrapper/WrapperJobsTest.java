/*
 * Tests the Jlw wrapper classes against one RMI spell server started for the JVM. Before each test
 * a small English dictionary is written into a fresh temporary folder and opened with a new
 * JlwLexi, and afterwards all dictionaries are closed. Returned Vectors are flattened by words,
 * and most checks read the return code the last job left in the lexi's PICB.
 */
package com.ibm.langware.v27.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WrapperJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Rebuilt in open before each test, so dictionaries opened or created in one test do not carry
	 * over.
	 */
	private JlwLexi lexi;
	private String english;

	@BeforeClass
	public static void server() throws Exception {
		SpellServer.start();
	}

	@Before
	public void open() throws Exception {
		Path dir = folder.getRoot().toPath();
		// The tab-separated gif, syn and cmp fields supply what the aid jobs return, and "@lang=4"
		// is read back as the language code.
		english = SpellServer.dictionary(dir, "en.dic", "# sample", "@lang=4", "the", "cat", "cart",
				"sat\tgif=sits,sitting", "big\tsyn=large,huge", "Paris", "football\tcmp=foot,ball");
		lexi = new JlwLexi();
		assertTrue(lexi.open(english, (short) 13488));
	}

	@After
	public void close() throws Exception {
		lexi.closeAll();
	}

	private static List<String> words(Vector vector) {
		List<String> out = new ArrayList<String>();
		for (Object o : vector) {
			// A JlwWord becomes "text@offset", a JlwElement its data, and anything else its
			// toString.
			out.add(o instanceof JlwWord ? ((JlwWord) o).asString() + "@" + ((JlwWord) o).getOffset()
					: o instanceof JlwElement ? ((JlwElement) o).getData_p() : o.toString());
		}
		return out;
	}

	@Test
	public void spellVerifyReportsUnknownWordsWithOffsets() throws Exception {
		Vector result = new JlwText(lexi, "The cta sat in paris, PARIS.").doSpellVerify();
		assertEquals(73, lexi.getPICB().getRC());
		// "in" is not in the dictionary. Lowercase "paris" is reported, but uppercase "PARIS" is
		// accepted. The offsets are 4, 12 and 15.
		assertEquals(List.of("cta@4", "in@12", "paris@15"), words(result));
		assertEquals(4, lexi.getPICB().getLang_Code());
	}

	@Test
	public void spellAidSuggestsNearestFirst() throws Exception {
		// Suggestions carry offset 0, and "cat" comes before "sat".
		assertEquals(List.of("cat@0", "sat@0"), words(new JlwWord(lexi, "cta").doSpellAid()));
		assertEquals(List.of("Paris@0"), words(new JlwWord(lexi, "paris").doSpellAid()));
	}

	@Test
	public void entryListsComeFromTheDictionary() throws Exception {
		// "Big" matches the lowercase entry "big".
		assertEquals(List.of("large", "huge"), words(new JlwWord(lexi, "Big").doSynonymAid()));
		assertEquals(List.of("sits", "sitting"), words(new JlwWord(lexi, "sat").doGIFAid()));
		assertEquals(List.of("foot", "ball"), words(new JlwWord(lexi, "football").doGetCompoundWords()));
		assertTrue(new JlwWord(lexi, "cat").doSynonymAid().isEmpty());
		// A known word with no synonyms leaves 106, while an unknown word leaves 87.
		assertEquals(106, lexi.getPICB().getRC());
		assertTrue(new JlwWord(lexi, "dog").doSynonymAid().isEmpty());
		assertEquals(87, lexi.getPICB().getRC());
	}

	@Test
	public void dictionaryContentHoldsTheFieldsOfItsEntries() throws Exception {
		JlwDict dict = (JlwDict) lexi.getDictionaries().elementAt(0);
		// The content is the bitwise OR of three flags, one for each kind of field the entries
		// carry; there are no hyphenation fields.
		assertEquals(0x0004 | 0x0010 | 0x0020, dict.getDictContent());
		assertTrue(dict.hasSynonym() && dict.hasMorphology() && dict.hasCompoundWord() && !dict.hasHyph());
		// A second open appends the new dictionary at index 1.
		assertTrue(lexi.open(SpellServer.dictionary(folder.getRoot().toPath(), "syn.dic", "big\tsyn=large"), (short) 13488));
		assertTrue(((JlwDict) lexi.getDictionaries().elementAt(1)).hasSynonym());
	}

	@Test
	public void userDictionaryCreateAddRemoveSave() throws Exception {
		String user = folder.getRoot().toPath().resolve("user.dic").toString();
		JlwDict dict = lexi.create(user, (short) 13488);
		assertEquals(2, lexi.getDictionaries().size());

		assertTrue(new JlwWord(lexi, "zyx").doAddRemove(dict, true));
		// Adding the same word twice fails the second time, with return code 100.
		assertFalse(new JlwWord(lexi, "zyx").doAddRemove(dict, true));
		assertEquals(100, lexi.getPICB().getRC());
		assertTrue(new JlwWord(lexi, "qrs").doAddRemove(dict, true));
		assertTrue(words(new JlwText(lexi, "zyx qrs").doSpellVerify()).isEmpty());

		assertTrue(new JlwWord(lexi, "qrs").doAddRemove(dict, false));
		// Removing an absent word fails, with return code 87, and "qrs" is then reported again at
		// 4.
		assertFalse(new JlwWord(lexi, "qrs").doAddRemove(dict, false));
		assertEquals(87, lexi.getPICB().getRC());
		assertEquals(List.of("qrs@4"), words(new JlwText(lexi, "zyx qrs").doSpellVerify()));

		assertTrue(lexi.save(dict));
		// The saved file holds only the words still in the dictionary, one per line.
		assertEquals(List.of("zyx"), Files.readAllLines(Path.of(user)));
		assertEquals(2, lexi.getDictionaries().size());
		assertTrue(lexi.closeAll());
		assertFalse(lexi.hasActiveDictionary());
	}

	@Test
	public void availableDictionariesAndDataElements() throws Exception {
		SpellServer.dictionary(folder.getRoot().toPath(), "de.dic", "haus");
		Files.writeString(folder.getRoot().toPath().resolve("notes.txt"), "x");
		List<String> names = new ArrayList<String>();
		for (Object o : lexi.getAvailableDictionaries()) {
			names.add(Path.of(((JlwDict) o).getDictionaryPath()).getFileName().toString());
		}
		// Only the .dic files of the folder are listed, so notes.txt is left out.
		assertEquals(List.of("de.dic", "en.dic"), names);

		// Data elements split at spaces and commas but keep the apostrophe inside "two's".
		assertEquals(List.of("one", "two's", "three"), words(new JlwText(lexi, " one, two's three ").doDataElementCreation()));
	}

	@Test
	public void errorPathsSetTheReturnCode() throws Exception {
		// Empty text gives null rather than an empty Vector, with return code 106.
		assertNull(new JlwText(lexi, "").doSpellVerify());
		assertEquals(106, lexi.getPICB().getRC());

		JlwLexi other = new JlwLexi();
		assertFalse(other.open(folder.getRoot() + "/missing.dic", (short) 13488));
		assertEquals("RC = LX_FL_NO_FND - File Not Found", new JlwException(other.getPICB()).getMessage());

		JlwDict stale = new JlwDict();
		stale.setDictToken((char) 19);
		// A token that was never opened makes the add fail, with return code 11.
		assertFalse(new JlwWord(lexi, "cat").doAddRemove(stale, true));
		assertEquals(11, lexi.getPICB().getRC());
	}
}
