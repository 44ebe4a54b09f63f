/*
 * Stand-in for the engine's boost gloss, written "boost=N" in the stand-in's dictionary format: the
 * weight of a boost term, read as an IntegerGloss's weight or through getBoostTerm_value().
 */
package com.ibm.dltj.gloss.user;

import java.util.Collections;
import java.util.List;

import com.ibm.dltj.gloss.IntegerGloss;

public class BoostGloss extends IntegerGloss {

	public BoostGloss(int weight) {
		super(weight);
	}

	/** The weight, as the only value of the boost term. */
	public List<Object> getBoostTerm_value() {
		return Collections.<Object>singletonList(weight);
	}
}
