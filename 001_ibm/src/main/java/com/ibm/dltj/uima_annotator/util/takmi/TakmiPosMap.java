/*
 * Builds read-only maps from part-of-speech tag strings to TakmiPosFeature, one per MAP constant,
 * when the MAP enum is initialized. The simplified map names each part of speech in capitals. The
 * Penn map copies it and adds Penn tags, some with features such as pl on NNS or past and part on
 * VBN. Lookup is by exact, case-sensitive string.
 */
package com.ibm.dltj.uima_annotator.util.takmi;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.ibm.dltj.um.TAKMIPOS;

/**
 * The TAKMI parts of speech of the tags that the part-of-speech methods give: Penn tags for
 * English, simplified tags for the other languages.
 */
public final class TakmiPosMap {

	/**
	 * Holds only static members, so it is never instantiated.
	 */
	private TakmiPosMap() {
	}

	/** The maps, each from a tag to its TAKMI part of speech and features. */
	public enum MAP {
		/**
		 * Each non-Penn constant calls simplified() itself, so each holds a separate map with the
		 * same 16 entries rather than one shared instance.
		 */
		SIMPLIFIED(simplified()), PENN(penn()), TURKISH(simplified()), JAPANESE(simplified()), CHINESE(simplified()),
		KOREAN(simplified());

		private final Map<String, TakmiPosFeature> _map;

		MAP(Map<String, TakmiPosFeature> map) {
			_map = map;
		}

		/** The read-only map. */
		public Map<String, TakmiPosFeature> get() {
			return _map;
		}
	}

	/**
	 * A repeated tag would replace its earlier entry, as HashMap.put does; a call with no features
	 * gives an empty read-only list.
	 */
	private static void put(Map<String, TakmiPosFeature> map, String tag, TAKMIPOS pos, String... features) {
		map.put(tag, new TakmiPosFeature(pos, Collections.unmodifiableList(Arrays.asList(features))));
	}

	/** Penn tags, and the simplified ones that the rule-based and CRF methods may give. */
	private static Map<String, TakmiPosFeature> penn() {
		// simplified() returns an unmodifiable map, so it is copied into a new HashMap before Penn
		// tags are added. No key repeats, so PENN holds the 16 simplified tags plus 37 Penn ones,
		// 53 in all.
		Map<String, TakmiPosFeature> map = new HashMap<String, TakmiPosFeature>(simplified());
		put(map, "NN", TAKMIPOS.NOUN);
		put(map, "NNS", TAKMIPOS.NOUN, "pl");
		put(map, "NNP", TAKMIPOS.PROPER_NOUN);
		put(map, "NNPS", TAKMIPOS.PROPER_NOUN, "pl");
		put(map, "PRP", TAKMIPOS.PRONOUN);
		put(map, "PRP$", TAKMIPOS.PRONOUN);
		put(map, "WP", TAKMIPOS.PRONOUN);
		put(map, "WP$", TAKMIPOS.PRONOUN);
		put(map, "VB", TAKMIPOS.VERB);
		put(map, "VBD", TAKMIPOS.VERB, "past");
		put(map, "VBG", TAKMIPOS.VERB, "prog");
		put(map, "VBN", TAKMIPOS.VERB, "past", "part");
		put(map, "VBP", TAKMIPOS.VERB);
		put(map, "VBZ", TAKMIPOS.VERB, "3sg");
		put(map, "MD", TAKMIPOS.AUXILIARY_VERB);
		put(map, "JJ", TAKMIPOS.ADJECTIVE);
		put(map, "JJR", TAKMIPOS.ADJECTIVE, "comp");
		put(map, "JJS", TAKMIPOS.ADJECTIVE, "sup");
		put(map, "RB", TAKMIPOS.ADVERB);
		put(map, "RBR", TAKMIPOS.ADVERB, "comp");
		put(map, "RBS", TAKMIPOS.ADVERB, "sup");
		put(map, "WRB", TAKMIPOS.ADVERB);
		put(map, "DT", TAKMIPOS.DETERMINER);
		put(map, "PDT", TAKMIPOS.DETERMINER);
		put(map, "WDT", TAKMIPOS.DETERMINER);
		put(map, "IN", TAKMIPOS.PREPOSITION);
		put(map, "TO", TAKMIPOS.PARTICLE);
		put(map, "RP", TAKMIPOS.PARTICLE);
		put(map, "CC", TAKMIPOS.CONJUNCTION);
		put(map, "UH", TAKMIPOS.INTERJECTION);
		put(map, "CD", TAKMIPOS.NUMERAL);
		// The Penn punctuation tags and PUNCT all map to PUNCTUATION, with no features.
		put(map, ".", TAKMIPOS.PUNCTUATION);
		put(map, ",", TAKMIPOS.PUNCTUATION);
		put(map, ":", TAKMIPOS.PUNCTUATION);
		put(map, "SYM", TAKMIPOS.SYMBOL);
		put(map, "FW", TAKMIPOS.RESIDUAL);
		put(map, "PUNCT", TAKMIPOS.PUNCTUATION);
		// Wrapping makes the map returned by MAP.get() throw UnsupportedOperationException on any
		// change.
		return Collections.unmodifiableMap(map);
	}

	private static Map<String, TakmiPosFeature> simplified() {
		Map<String, TakmiPosFeature> map = new HashMap<String, TakmiPosFeature>();
		put(map, "NOUN", TAKMIPOS.NOUN);
		put(map, "PROPER_NOUN", TAKMIPOS.PROPER_NOUN);
		put(map, "PRONOUN", TAKMIPOS.PRONOUN);
		put(map, "VERB", TAKMIPOS.VERB);
		put(map, "AUXILIARY", TAKMIPOS.AUXILIARY_VERB);
		put(map, "ADJECTIVE", TAKMIPOS.ADJECTIVE);
		put(map, "ADVERB", TAKMIPOS.ADVERB);
		put(map, "DETERMINER", TAKMIPOS.DETERMINER);
		put(map, "PREPOSITION", TAKMIPOS.PREPOSITION);
		put(map, "CONJUNCTION", TAKMIPOS.CONJUNCTION);
		put(map, "PARTICLE", TAKMIPOS.PARTICLE);
		put(map, "INTERJECTION", TAKMIPOS.INTERJECTION);
		put(map, "NUMBER", TAKMIPOS.NUMERAL);
		put(map, "PUNCTUATION", TAKMIPOS.PUNCTUATION);
		put(map, "SYMBOL", TAKMIPOS.SYMBOL);
		put(map, "UNKNOWN", TAKMIPOS.RESIDUAL);
		return Collections.unmodifiableMap(map);
	}
}
