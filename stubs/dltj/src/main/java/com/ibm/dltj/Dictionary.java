/*
 * Stand-in for the engine's dictionary, which cannot be had. It reads a plain-text format of its
 * own, UTF-8, one entry a line:
 *
 *   key<TAB>gloss<TAB>gloss...
 *
 * An entry may have no gloss. Empty lines and lines starting with '#' are skipped; "\t", "\n" and "\\" in a key stand for a
 * tab, a line break and a backslash. Each gloss is "name=value":
 *   tc=FLAGS   a token class (break rule) with its integer flags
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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.ibm.dltj.fst.MatchBuffer;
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
				for (int i = 1; i < fields.length; i++) {
					glosses.add(parseGloss(fields[i]));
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

	private static Object parseGloss(String gloss) throws DLTException {
		int eq = gloss.indexOf('=');
		String name = eq < 0 ? gloss : gloss.substring(0, eq);
		String value = eq < 0 ? "" : gloss.substring(eq + 1);
		switch (name) {
		case "tc":
			return new TokenClassGloss(Integer.parseInt(value));
		default:
			throw new DLTException("Unknown gloss: " + gloss);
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
		int start = ci.getIndex();
		StringBuilder text = new StringBuilder();
		for (char c = ci.current(); c != CharacterIterator.DONE && text.length() < longestKey; c = ci.next()) {
			text.append(c);
		}
		ci.setIndex(start);
		for (int len = text.length(); len > 0; len--) {
			GlossCollection glosses = entries.get(text.substring(0, len));
			if (glosses != null) {
				mb.clear();
				mb.add(start + len, glosses);
				return true;
			}
		}
		return false;
	}
}
