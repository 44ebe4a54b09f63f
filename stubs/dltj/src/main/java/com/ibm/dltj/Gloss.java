/*
 * Stand-in for the engine's gloss: what a dictionary entry says about its key.
 */
package com.ibm.dltj;

public abstract class Gloss {

	/** The kind of gloss; 2 and 4 mark a vector of glosses. */
	public int getType() {
		return 0;
	}
}
