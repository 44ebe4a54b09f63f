/*
 * Stand-in for the engine's list item that holds a pooled list of items of its own.
 */
package com.ibm.dltj.util;

import java.util.Iterator;

public abstract class PooledListHandler<E extends ListBase<E>, X extends PooledListHandler<E, X>> extends ListBase<X>
		implements Iterable<E> {

	private final PooledList<E> items;

	protected PooledListHandler(E prototype) {
		items = new PooledList<E>(prototype);
	}

	public E getCurItem() {
		return items.getCurItem();
	}

	public void commitItem() {
		items.commitItem();
	}

	/** Drops the held items. */
	public void clearItems() {
		items.clear();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public int size() {
		return items.size();
	}

	public E getFirst() {
		return items.getFirst();
	}

	public E getLast() {
		return items.getLast();
	}

	/** Moves the held item at index to the front. */
	public void moveToFront(int index) {
		items.moveToFront(index);
	}

	@Override
	public Iterator<E> iterator() {
		return items.iterator();
	}
}
