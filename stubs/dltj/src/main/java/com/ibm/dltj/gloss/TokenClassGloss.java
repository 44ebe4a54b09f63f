/*
 * Stand-in for the engine's token class gloss: the flags of a break-rule entry, written "tc=FLAGS"
 * in the stand-in's dictionary format.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

public class TokenClassGloss extends Gloss {

	private final int flags;

	public TokenClassGloss(int flags) {
		this.flags = flags;
	}

	public boolean is(int flag) {
		return (flags & flag) != 0;
	}

	/** The end of the break for a match from matchStart to matchEnd. */
	public int getMatchEnd(int matchStart, int matchEnd) {
		return matchEnd;
	}
}
