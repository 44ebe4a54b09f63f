/*
 * Stand-in for the engine's Penn Treebank tag set; each tag matches the part-of-speech code of its
 * simplified tag. START and FINAL mark the ends of a sentence.
 */
package com.ibm.dltj.tagger.feature;

import java.util.Collection;

public enum PennTag implements POSTag {
	NN(SimplifiedTag.NOUN), NNS(SimplifiedTag.NOUN), NNP(SimplifiedTag.PROPER_NOUN), NNPS(SimplifiedTag.PROPER_NOUN),
	VB(SimplifiedTag.VERB), VBD(SimplifiedTag.VERB), VBG(SimplifiedTag.VERB), VBN(SimplifiedTag.VERB),
	VBP(SimplifiedTag.VERB), VBZ(SimplifiedTag.VERB), MD(SimplifiedTag.AUXILIARY), JJ(SimplifiedTag.ADJECTIVE),
	RB(SimplifiedTag.ADVERB), PRP(SimplifiedTag.PRONOUN), IN(SimplifiedTag.PREPOSITION), CC(SimplifiedTag.CONJUNCTION),
	CD(SimplifiedTag.NUMBER), RP(SimplifiedTag.PARTICLE), DT(SimplifiedTag.DETERMINER), UH(SimplifiedTag.INTERJECTION),
	PUNCT(SimplifiedTag.PUNCTUATION), SYM(SimplifiedTag.SYMBOL), START(SimplifiedTag.START), FINAL(SimplifiedTag.FINAL);

	private final SimplifiedTag _simplified;

	PennTag(SimplifiedTag simplified) {
		_simplified = simplified;
	}

	@Override
	public boolean matches(int pos) {
		return _simplified.matches(pos);
	}

	@Override
	public boolean matches(int pos, boolean strict) {
		return _simplified.matches(pos, strict);
	}

	/** The first tag of a part-of-speech code, or null. */
	public static PennTag of(int pos) {
		for (PennTag tag : values()) {
			if (tag.matches(pos)) {
				return tag;
			}
		}
		return null;
	}

	public static boolean containsAll(Collection<String> tags) {
		return POSTag.namesAll(PennTag.class, tags);
	}
}
