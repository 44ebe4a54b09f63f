/*
 * Stand-in for the engine's compound tag: the tags an ambiguous span may take.
 */
package com.ibm.dltj.tagger.feature;

import java.util.LinkedHashSet;

public class CompoundTag<E> extends LinkedHashSet<Tag> implements Tag {

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		for (Tag tag : this) {
			s.append(s.length() == 0 ? "" : "|").append(tag);
		}
		return s.toString();
	}
}
