/*
 * Stand-in for the engine's part-of-speech tag: matches the part-of-speech codes of dictionary
 * entries.
 */
package com.ibm.dltj.tagger.feature;

import java.util.Collection;

public interface POSTag extends Tag {

	/** Whether the tag is the one of a part-of-speech code. */
	boolean matches(int pos);

	/** With strict false, whether the tag is of the same general class as the code. */
	boolean matches(int pos, boolean strict);

	/** Whether every one of the names is the name of a tag of the enum. */
	static <E extends Enum<E>> boolean namesAll(Class<E> type, Collection<String> names) {
		for (String name : names) {
			try {
				Enum.valueOf(type, name);
			} catch (IllegalArgumentException e) {
				return false;
			}
		}
		return true;
	}
}
