/*
 * Stand-in for the engine's text-valued gloss.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

public abstract class AbstractCharVectorGloss extends Gloss {

	public String value;

	protected AbstractCharVectorGloss(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
