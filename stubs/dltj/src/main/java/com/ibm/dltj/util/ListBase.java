/*
 * Stand-in for the engine's pooled list item: a node that links to the next one.
 */
package com.ibm.dltj.util;

public abstract class ListBase<T extends ListBase<T>> {

	T next;

	/** A new item of the same kind, for the pool to fill. */
	public abstract T createNew();

	public T getNext() {
		return next;
	}
}
