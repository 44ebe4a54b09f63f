/*
 * Stand-in for the engine's match buffer: the matches of a dictionary lookup, each with its
 * absolute end index in the text and its glosses.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.GlossCollection;

public class MatchBuffer {

	public GlossCollection[] gloss = new GlossCollection[8];
	public int[] index = new int[8];
	public int mpos;

	public void clear() {
		mpos = 0;
	}

	/** Appends a match. */
	public void add(int end, GlossCollection glosses) {
		if (mpos == index.length) {
			index = java.util.Arrays.copyOf(index, mpos * 2);
			gloss = java.util.Arrays.copyOf(gloss, mpos * 2);
		}
		index[mpos] = end;
		gloss[mpos++] = glosses;
	}
}
