/*
 * Stand-in for the engine's simplified tag set. The part-of-speech codes of the stand-in's
 * dictionaries are the ordinals of these tags: 1 NOUN, 2 VERB, 3 ADJECTIVE, 4 ADVERB, 5 PRONOUN,
 * 6 PREPOSITION, 7 CONJUNCTION, 8 NUMBER, 9 PARTICLE, 10 DETERMINER, 11 PROPER_NOUN, 12 AUXILIARY,
 * 13 INTERJECTION, 14 PUNCTUATION, 15 SYMBOL; START and FINAL mark the ends of a sentence.
 */
package com.ibm.dltj.tagger.feature;

import java.util.Collection;

public enum SimplifiedTag implements POSTag {
	UNKNOWN, NOUN, VERB, ADJECTIVE, ADVERB, PRONOUN, PREPOSITION, CONJUNCTION, NUMBER, PARTICLE, DETERMINER, PROPER_NOUN,
	AUXILIARY, INTERJECTION, PUNCTUATION, SYMBOL, START, FINAL;

	@Override
	public boolean matches(int pos) {
		return pos == ordinal();
	}

	@Override
	public boolean matches(int pos, boolean strict) {
		return strict ? matches(pos) : general(pos) == general(ordinal());
	}

	private static int general(int pos) {
		return pos == PROPER_NOUN.ordinal() ? NOUN.ordinal() : pos == AUXILIARY.ordinal() ? VERB.ordinal() : pos;
	}

	/** The tag of a part-of-speech code, UNKNOWN for none. */
	public static SimplifiedTag of(int pos) {
		return pos > 0 && pos < START.ordinal() ? values()[pos] : UNKNOWN;
	}

	public static boolean containsAll(Collection<String> tags) {
		return POSTag.namesAll(SimplifiedTag.class, tags);
	}
}
