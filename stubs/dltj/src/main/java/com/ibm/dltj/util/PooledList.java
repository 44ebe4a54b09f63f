/*
 * Stand-in for the engine's pooled list: committed items linked in order, ending with the current
 * (uncommitted) item, which is the end marker. Cleared items are reused.
 */
package com.ibm.dltj.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class PooledList<T extends ListBase<T>> implements PooledItemAllocator<T>, Iterable<T> {

	private final T prototype;
	private T first;
	private T current;
	private T free;
	private int size;

	public PooledList(T prototype) {
		this.prototype = prototype;
		first = current = prototype;
	}

	@Override
	public T getCurItem() {
		return current;
	}

	@Override
	public void commitItem() {
		T item = free;
		if (item != null) {
			free = item.next;
		} else {
			item = prototype.createNew();
		}
		item.next = null;
		current.next = item;
		current = item;
		size++;
	}

	/** Drops the committed items, keeping the current one. */
	public void clear() {
		if (first != current) {
			T last = first;
			while (last.next != current) {
				last = last.next;
			}
			last.next = free;
			free = first;
			first = current;
		}
		size = 0;
	}

	@Override
	public void reset() {
		clear();
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public int size() {
		return size;
	}

	public T getFirst() {
		return first;
	}

	/** The end marker: the current, uncommitted item. */
	public T getLast() {
		return current;
	}

	/** Moves the committed item at index to the front. */
	public void moveToFront(int index) {
		if (index <= 0 || index >= size) {
			return;
		}
		T before = first;
		for (int i = 1; i < index; i++) {
			before = before.next;
		}
		T item = before.next;
		before.next = item.next;
		item.next = first;
		first = item;
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			private T next = first;

			@Override
			public boolean hasNext() {
				return next != current;
			}

			@Override
			public T next() {
				if (next == current) {
					throw new NoSuchElementException();
				}
				T item = next;
				next = item.next;
				return item;
			}
		};
	}
}
