/*
 * Stand-in for the engine's Korean morphology gloss.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

public class KoMorphGloss extends Gloss {

	private final int pos;
	private final int phraseStart;
	private final int morph;

	public KoMorphGloss(int pos, int phraseStart, int morph) {
		this.pos = pos;
		this.phraseStart = phraseStart;
		this.morph = morph;
	}

	public int getPOS() {
		return pos;
	}

	public int getPhraseStart() {
		return phraseStart;
	}

	public int getMorph() {
		return morph;
	}
}
