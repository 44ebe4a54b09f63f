/*
 * Stand-in for the engine's lexical (mid) gloss: a lemma with its features, written
 * "mid=lemma:L;pos:N;stop:N;det:N;bofa:N;mask:N,N" in the stand-in's dictionary format.
 */
package com.ibm.dltj.gloss;

import java.text.CharacterIterator;

import com.ibm.dltj.Gloss;

public class MidGloss extends Gloss {

	private final String lemma;
	private final FeatureSetGloss features;
	private final GrammarGloss grammar;

	public MidGloss(String lemma, FeatureSetGloss features, GrammarGloss grammar) {
		this.lemma = lemma;
		this.features = features;
		this.grammar = grammar;
	}

	/** A generator of the stored lemma, or null when the entry stores none (the surface is the lemma). */
	public Object getLemmaGloss() {
		return lemma == null ? null : new StoredLemma(lemma);
	}

	public FeatureSetGloss getFeatureGloss() {
		return features;
	}

	public GrammarGloss getGrammarGloss() {
		return grammar;
	}

	/** The gloss of that class this entry holds, or null. */
	public Gloss getGloss(Class<?> type) {
		for (Gloss g : new Gloss[] { features, grammar }) {
			if (type.isInstance(g)) {
				return g;
			}
		}
		return null;
	}

	static final class StoredLemma implements LemmaGenerator {
		private final String lemma;

		StoredLemma(String lemma) {
			this.lemma = lemma;
		}

		@Override
		public String getLemma(CharacterIterator it, int begin, int end) {
			return lemma;
		}

		@Override
		public int hashCode() {
			return lemma.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof StoredLemma && ((StoredLemma) o).lemma.equals(lemma);
		}
	}
}
