/*
 * Stand-in for the engine's dictionary, which cannot be had. It reads a plain-text format of its
 * own, UTF-8, one entry a line:
 *
 *   key<TAB>gloss<TAB>gloss...
 *
 * An entry may have no gloss. Empty lines and lines starting with '#' are skipped; "\t", "\n" and "\\" in a key stand for a
 * tab, a line break and a backslash. Each gloss is "name=value":
 *   tc=FLAGS   a token class (break rule) with its integer flags
 *   mid=ATTRS  a lexical entry; ATTRS are ';'-separated "name:value" pairs: lemma, pos, stop,
 *              det, bofa (integers) and mask (comma-separated integers)
 *   mw=ATTRS   a multi-word unit, with the attributes of mid
 *   syn=A,B    synonyms
 *   var=LEMMA  a variant spelling of LEMMA
 *   boost=N    the weight of a boost term
 *   tcr=TEXT   a query synonym
 *   fs=TYPE;feature:value;...  an annotation of TYPE with its features (see FeatureStructureGloss)
 *   fs.FEATURE=TYPE;...        a feature structure set on FEATURE of the fs gloss before it
 */
package com.ibm.dltj;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.ibm.dltj.annotate.gloss.FeatureStructureGloss;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.GrammarGloss;
import com.ibm.dltj.gloss.JkomCollectionGloss;
import com.ibm.dltj.gloss.MWGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.PhoneticSpellingGloss;
import com.ibm.dltj.gloss.SynonymGloss;
import com.ibm.dltj.gloss.SynonymsGloss;
import com.ibm.dltj.gloss.TCRGloss;
import com.ibm.dltj.gloss.TokenClassGloss;

public class Dictionary {

	private final Map<String, GlossCollection> entries = new LinkedHashMap<String, GlossCollection>();
	private int longestKey;

	public Dictionary(File file) throws DLTException {
		this(open(file), 0);
	}

	private static InputStream open(File file) throws DLTException {
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			throw new DLTException("Cannot read dictionary " + file, e);
		}
	}

	public Dictionary(InputStream in, int options) throws DLTException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] fields = line.split("\t");
				String key = unescape(fields[0]);
				GlossCollection glosses = entries.computeIfAbsent(key, k -> new GlossCollection());
				FeatureStructureGloss parent = null;
				for (int i = 1; i < fields.length; i++) {
					if (fields[i].startsWith("fs.") && parent != null) {
						int eq = fields[i].indexOf('=');
						parent.addChild(featureStructure(fields[i].substring(eq + 1), fields[i].substring(3, eq)));
						continue;
					}
					Gloss gloss = parseGloss(fields[i]);
					parent = gloss instanceof FeatureStructureGloss ? (FeatureStructureGloss) gloss : parent;
					glosses.add(gloss);
				}
				longestKey = Math.max(longestKey, key.length());
			}
		} catch (IOException | RuntimeException e) {
			throw new DLTException("Bad dictionary: " + e.getMessage(), e);
		}
	}

	private static String unescape(String key) {
		return key.replace("\\t", "\t").replace("\\n", "\n").replace("\\\\", "\\");
	}

	private static Gloss parseGloss(String gloss) throws DLTException {
		int eq = gloss.indexOf('=');
		String name = eq < 0 ? gloss : gloss.substring(0, eq);
		String value = eq < 0 ? "" : gloss.substring(eq + 1);
		switch (name) {
		case "tc":
			return new TokenClassGloss(Integer.parseInt(value));
		case "mid":
			return midGloss(value);
		case "mw":
			return new MWGloss(midGloss(value));
		case "syn":
			List<Gloss> synonyms = new ArrayList<Gloss>();
			for (String synonym : value.split(",")) {
				synonyms.add(new SynonymGloss(synonym));
			}
			return new SynonymsGloss(synonyms.toArray(new Gloss[synonyms.size()]));
		case "boost":
			return new com.ibm.dltj.gloss.user.BoostGloss(Integer.parseInt(value.trim()));
		case "tcr":
			return new TCRGloss(value);
		case "var":
			return new JkomCollectionGloss(new Gloss[] { new PhoneticSpellingGloss(value) });
		case "fs":
			return featureStructure(value, null);
		default:
			throw new DLTException("Unknown gloss: " + gloss);
		}
	}

	private static FeatureStructureGloss featureStructure(String value, String parentFeature) {
		String[] parts = value.split(";");
		FeatureStructureGloss fs = new FeatureStructureGloss(parts[0], parentFeature);
		for (int i = 1; i < parts.length; i++) {
			int colon = parts[i].indexOf(':');
			fs.setFeature(parts[i].substring(0, colon), parts[i].substring(colon + 1));
		}
		return fs;
	}

	private static MidGloss midGloss(String value) {
		Map<String, String> attributes = new HashMap<String, String>();
		for (String pair : value.split(";")) {
			int colon = pair.indexOf(':');
			if (colon > 0) {
				attributes.put(pair.substring(0, colon), pair.substring(colon + 1));
			}
		}
		int[] mask = null;
		if (attributes.containsKey("mask")) {
			String[] masks = attributes.get("mask").split(",");
			mask = new int[masks.length];
			for (int i = 0; i < masks.length; i++) {
				mask[i] = Integer.parseInt(masks[i].trim());
			}
		}
		return new MidGloss(attributes.get("lemma"), new FeatureSetGloss(number(attributes, "pos"),
				number(attributes, "det"), number(attributes, "stop"), number(attributes, "bofa")),
				mask == null ? null : new GrammarGloss(mask));
	}

	private static int number(Map<String, String> attributes, String name) {
		String value = attributes.get(name);
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	/** The glosses of a key, or null. */
	public GlossCollection get(String key) {
		return entries.get(key);
	}

	/** The glosses of the len characters from the iterator's index, or null. */
	public GlossCollection get(CharacterIterator it, int len) throws DLTException {
		return get(text(it, len));
	}

	/** As get, then with the word in lower case. */
	public GlossCollection lookupWord(CharacterIterator it, int len) throws DLTException {
		String word = text(it, len);
		GlossCollection glosses = get(word);
		return glosses != null ? glosses : get(word.toLowerCase(Locale.ROOT));
	}

	private static String text(CharacterIterator it, int len) {
		StringBuilder s = new StringBuilder(len);
		int start = it.getIndex();
		for (char c = it.current(); c != CharacterIterator.DONE && s.length() < len; c = it.next()) {
			s.append(c);
		}
		it.setIndex(start);
		return s.toString();
	}

	/**
	 * Records in the buffer every key that the text at the iterator's index starts with, shortest
	 * first, with its absolute end index.
	 */
	public void traverse(CharacterIterator it, MatchBuffer mb) {
		mb.clear();
		String text = text(it, longestKey);
		for (int len = 1; len <= text.length(); len++) {
			GlossCollection glosses = entries.get(text.substring(0, len));
			if (glosses != null) {
				mb.add(it.getIndex() + len, glosses);
			}
		}
	}

	/** What the dictionary holds as a whole. */
	public Summary getSummary() {
		boolean lowerCase = true;
		for (String key : entries.keySet()) {
			lowerCase &= key.equals(key.toLowerCase(Locale.ROOT));
		}
		return new Summary(lowerCase);
	}

	/** What a dictionary holds as a whole. */
	public static final class Summary {
		private final boolean lowerCase;

		Summary(boolean lowerCase) {
			this.lowerCase = lowerCase;
		}

		/** Whether every key is in lower case, so that text is to be looked up in lower case. */
		public boolean isLowerCase() {
			return lowerCase;
		}
	}

	/** The keys in the order of the file; a LangID dictionary lists its language codes as keys. */
	public Set<String> keys() {
		return entries.keySet();
	}

	/**
	 * Finds the longest key that the text starts with at the iterator's index, and puts it in slot
	 * 0 of the buffer with its absolute end index.
	 */
	public boolean lookupLongest(CharacterIterator ci, MatchBuffer mb) {
		String text = text(ci, longestKey);
		for (int len = text.length(); len > 0; len--) {
			GlossCollection glosses = entries.get(text.substring(0, len));
			if (glosses != null) {
				mb.clear();
				mb.add(ci.getIndex() + len, glosses);
				return true;
			}
		}
		return false;
	}
}
