/*
 * Stand-in for the engine's tag handler: the tags of a tag set.
 */
package com.ibm.dltj.tagger;

public interface TagHandler<T> {

	T getUnknownTag();

	/** The tag of the dummy span before a sentence. */
	T getStartTag();

	/** The tag of the dummy span after a sentence. */
	T getFinalTag();

	T parse(String tag);

	Class<T> getType();

	/** Whether a tag (or a compound tag) contains another. */
	boolean contains(Object container, Object tag);
}
