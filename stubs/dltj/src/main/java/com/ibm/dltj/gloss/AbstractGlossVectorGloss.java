/*
 * Stand-in for the engine's vector of glosses.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

public abstract class AbstractGlossVectorGloss extends Gloss {

	public Gloss[] element;

	protected AbstractGlossVectorGloss(Gloss[] element) {
		this.element = element;
	}

	@Override
	public int getType() {
		return 2;
	}
}
