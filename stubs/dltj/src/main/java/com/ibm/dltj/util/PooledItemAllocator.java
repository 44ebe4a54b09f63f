/*
 * Stand-in for the engine's item allocator: hands out a current item to fill, and keeps it when
 * committed.
 */
package com.ibm.dltj.util;

public interface PooledItemAllocator<T> {

	T getCurItem();

	void commitItem();

	void reset();

	/** An allocator of one item, which a commit keeps as the current one. */
	class Singleton<T> implements PooledItemAllocator<T> {
		private final T item;

		public Singleton(T item) {
			this.item = item;
		}

		@Override
		public T getCurItem() {
			return item;
		}

		@Override
		public void commitItem() {
		}

		@Override
		public void reset() {
		}
	}
}
