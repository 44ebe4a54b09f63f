/*
 * Integration tests of a spell checker engine obtained from a Launcher, which takes its bundle
 * folder and jars from system properties. One host and one engine serve the whole class. open
 * closes any session, clears four preference flags and opens an English session over a six-word
 * dictionary, so each test starts from the same state whatever the previous test changed.
 * Misspellings are compared as "word[begin,end)" strings.
 */
package com.ibm.langware.v27.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.rcp.host.Launcher;
import com.ibm.rcp.textanalyzer.dictionarymanager.DictionaryInfo;
import com.ibm.rcp.textanalyzer.spellchecker.MisspelledWord;
import com.ibm.rcp.textanalyzer.spellchecker.SpellCheckerEngine;

/** Drives Poe27Engine as the host does: created through the plug-in bundle inside Equinox. */
public class Poe27EngineIT {

	private static Launcher host;
	private static SpellCheckerEngine engine;
	private static DictionaryInfo[] dictionaries;

	@BeforeClass
	public static void startHost() throws Exception {
		Path dir = Files.createTempDirectory("host");
		Path dic = dir.resolve("en.dic");
		// With only these six words, "cta" and "teh" are the unknown words in the texts below.
		Files.write(dic, List.of("the", "cat", "sat", "on", "mat", "hat"));
		dictionaries = new DictionaryInfo[] { new DictionaryInfo(dic.toString()) };
		host = new Launcher(dir.toFile(), new File(System.getProperty("bundles.dir")),
				new File(System.getProperty("plugin.jar")), new File(System.getProperty("fragment.jar")));
		engine = host.getEngine();
	}

	@AfterClass
	public static void stopHost() throws Exception {
		try {
			// Last, as the server does not come back: with it gone a check finds nothing.
			for (ProcessHandle server : ProcessHandle.current().descendants().toArray(ProcessHandle[]::new)) {
				server.destroy();
				// Waiting on onExit ensures each process has ended before the final check, which
				// must then report nothing.
				server.onExit().get();
			}
			assertEquals(0, engine.checkSpelling("cta", 1, true).length);
		} finally {
			// The host is stopped even when the server shutdown or the check throws.
			host.stop();
		}
	}

	@Before
	public void open() {
		// Its result is ignored, since a previous test may or may not have left a session open;
		// the Chinese test, for one, leaves a zh session.
		engine.closeSession();
		for (int flag : new int[] { 0x1, 0x2, 0x4, 0x8 }) {
			// Each flag is reset because ignoredWordsAndPreferences turns them on.
			engine.setBooleanPreference(flag, false);
		}
		assertTrue(engine.openSession("en", dictionaries));
	}

	private static List<String> found(MisspelledWord[] words) {
		List<String> out = new ArrayList<String>();
		for (MisspelledWord w : words) {
			out.add(w.getWord() + "[" + w.getBeginIndex() + "," + w.getEndIndex() + ")");
		}
		return out;
	}

	@Test
	public void checksTextAndSuggests() {
		MisspelledWord[] words = engine.checkSpelling("The cta sat on teh mat", 5, true);
		// The end index is exclusive: "cta" covers 4 up to 7.
		assertEquals(List.of("cta[4,7)", "teh[15,18)"), found(words));
		// Only four of the six words are suggested, even though the limit is 5.
		assertArrayEquals(new String[] { "cat", "sat", "mat", "hat" }, words[0].getSuggestions());
		assertArrayEquals(new String[] { "the" }, words[1].getSuggestions());
		assertNull(words[0].getAutoCorrectReplacement());
	}

	@Test
	public void rangeFormShiftsOffsets() {
		// Checking starts at 8, which skips "cta" at 4, yet "teh" is still reported at 15, an
		// offset into the whole text.
		assertEquals(List.of("teh[15,18)"), found(engine.checkSpelling("The cta sat on teh mat", 8, 22, 5, true)));
	}

	@Test
	public void suggestions() {
		// The second argument caps the number of suggestions, and a zero in either numeric
		// argument gives an empty array rather than null.
		assertArrayEquals(new String[] { "cat", "sat" }, engine.getSuggestions("cst", 2, 1));
		assertArrayEquals(new String[] { "cat" }, engine.getSuggestions("cst", 1, 1));
		assertArrayEquals(new String[0], engine.getSuggestions("cst", 5, 0));
		assertArrayEquals(new String[0], engine.getSuggestions("cst", 0, 1));
	}

	@Test
	public void chineseCodePageSuggestionsReadAsTheDictionaryWritesThem() throws Exception {
		Path dic = Files.createTempDirectory("zh").resolve("zh.dic");
		Files.write(dic, List.of("@lang=4030", "\u6e2c\u8a66", "\u4e2d\u6587"));
		assertTrue(engine.closeSession() && engine.openSession("zh", new DictionaryInfo[] { new DictionaryInfo(dic.toString()) }));
		// The misspelled second word must get back the first dictionary word, character for
		// character, as its only suggestion.
		assertArrayEquals(new String[] { "\u6e2c\u8a66" }, engine.checkSpelling("\u4e2d\u6587 \u6e2c\u8a71", 1, true)[0].getSuggestions());
	}

	@Test
	public void termLimitZeroLeavesSuggestionsUnset() {
		// With a limit of 0, suggestions stay null rather than an empty array.
		assertNull(engine.checkSpelling("cta", 0, true)[0].getSuggestions());
	}

	@Test
	public void ignoredWordsAndPreferences() {
		assertTrue(engine.addIgnoreWord("cta"));
		// With "cta" ignored, only "teh" remains, at 8.
		assertEquals(List.of("teh[8,11)"), found(engine.checkSpelling("the cta teh", 1, true)));

		String text = "abc1 NASA a\\b Mixed";
		// With every flag off, all four words are reported.
		assertEquals(4, engine.checkSpelling(text, 0, true).length);
		engine.setBooleanPreference(0x1, true);
		// Turning on 0x1 stops "abc1" from being reported.
		assertEquals(List.of("NASA[5,9)", "a\\b[10,13)", "Mixed[14,19)"), found(engine.checkSpelling(text, 0, true)));
		// Both bits are set in one call by passing their combined mask.
		engine.setBooleanPreference(0x2 | 0x8, true);
		assertEquals(List.of("Mixed[14,19)"), found(engine.checkSpelling(text, 0, true)));
		engine.setBooleanPreference(0x4, true);
		// With 0x4 on as well, all four words are reported again.
		assertEquals(4, engine.checkSpelling(text, 0, true).length);
	}

	@Test
	public void inputChecksAndClosing() {
		// A null language, a null or empty dictionary array and a missing file each make
		// openSession return false.
		assertFalse(engine.openSession(null, dictionaries));
		assertFalse(engine.openSession("en", null));
		assertFalse(engine.openSession("en", new DictionaryInfo[0]));
		assertFalse(engine.openSession("en", new DictionaryInfo[] { new DictionaryInfo("/no/such.dic") }));
		// A valid open still succeeds after the rejected ones.
		assertTrue(engine.openSession("en", dictionaries));
		assertTrue(engine.closeSession());
	}
}
