/*
 * Stand-in for the engine's token interpreter: the tag of a span from what the dictionaries say
 * of it.
 */
package com.ibm.dltj.tagger.interpreter;

public interface TokenInterpreter<T> {

	/** The tag of a span no dictionary knows. */
	T toTag(CharSequence doc, int begin, int end);

	/** The tag of a span of a character class. */
	T toTag(CharSequence doc, int begin, int end, int wclass);

	/** The tag of a dictionary entry's part-of-speech code. */
	T toTag(CharSequence doc, int begin, int end, int pos, int extPos, int[] morphMasks, int maskLen, boolean isFirst);
}
