/*
 * Stand-in for the engine's integer gloss: a weight.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

public class IntegerGloss extends Gloss {

	public int weight;

	public IntegerGloss(int weight) {
		this.weight = weight;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((IntegerGloss) o).weight == weight;
	}

	@Override
	public int hashCode() {
		return weight;
	}
}
