/*
 * Stand-in for the engine's part-of-speech tag: matches the part-of-speech codes of dictionary
 * entries.
 */
package com.ibm.dltj.tagger.feature;

public interface POSTag extends Tag {

	/** Whether the tag is the one of a part-of-speech code. */
	boolean matches(int pos);

	/** With strict false, whether the tag is of the same general class as the code. */
	boolean matches(int pos, boolean strict);
}
