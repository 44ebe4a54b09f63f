/*
 * Stand-in for the engine's text gloss, written "tcr=TEXT" in the stand-in's dictionary format: a
 * query synonym.
 */
package com.ibm.dltj.gloss;

import java.util.Arrays;

import com.ibm.dltj.Gloss;

public class TCRGloss extends Gloss {

	public char[] charValue;

	public TCRGloss(String value) {
		charValue = value.toCharArray();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TCRGloss && Arrays.equals(((TCRGloss) o).charValue, charValue);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(charValue);
	}

	@Override
	public String toString() {
		return String.valueOf(charValue);
	}
}
