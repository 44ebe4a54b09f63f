/*
 * Stand-in for the engine's grammar gloss: morphological bit masks.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

public class GrammarGloss extends Gloss {

	public int[] mask;

	public GrammarGloss(int[] mask) {
		this.mask = mask;
	}
}
