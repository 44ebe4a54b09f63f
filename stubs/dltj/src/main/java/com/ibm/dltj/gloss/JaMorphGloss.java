/*
 * Stand-in for the engine's Japanese morphology gloss.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

public class JaMorphGloss extends Gloss {

	private final int jpos;
	private final int phraseStart;
	private final int jkom;

	public JaMorphGloss(int jpos, int phraseStart, int jkom) {
		this.jpos = jpos;
		this.phraseStart = phraseStart;
		this.jkom = jkom;
	}

	public int getJPOS() {
		return jpos;
	}

	public int getPhraseStart() {
		return phraseStart;
	}

	public int getJKOM() {
		return jkom;
	}
}
