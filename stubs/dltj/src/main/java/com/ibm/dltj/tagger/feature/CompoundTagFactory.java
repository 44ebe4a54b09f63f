/*
 * Stand-in for the engine's factory of compound tags of a tag set.
 */
package com.ibm.dltj.tagger.feature;

public class CompoundTagFactory<E> {

	public static <E> CompoundTagFactory<E> newInstance(Class<E> type) {
		return new CompoundTagFactory<E>();
	}

	public CompoundTag<E> create() {
		return new CompoundTag<E>();
	}
}
