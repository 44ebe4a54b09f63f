/*
 * Stand-in for the engine's Chinese part-of-speech gloss.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

public class ZhCposGloss extends Gloss {

	public int[] value;

	public ZhCposGloss(int[] value) {
		this.value = value;
	}

	/** The general part-of-speech code of a Chinese one: the code itself. */
	public static int getPOSbyCPOS(int cpos) {
		return cpos;
	}
}
