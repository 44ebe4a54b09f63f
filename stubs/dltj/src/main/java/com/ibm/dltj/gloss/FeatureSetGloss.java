/*
 * Stand-in for the engine's feature set gloss: part of speech, determiner, stop word and BOFA
 * codes of a lemma.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

public class FeatureSetGloss extends Gloss {

	private final int pos;
	private final int det;
	private final int stop;
	private final int bofa;

	public FeatureSetGloss(int pos, int det, int stop, int bofa) {
		this.pos = pos;
		this.det = det;
		this.stop = stop;
		this.bofa = bofa;
	}

	public int getPOS() {
		return pos;
	}

	public int getDet() {
		return det;
	}

	public int getStop() {
		return stop;
	}

	public int getBOFA() {
		return bofa;
	}
}
