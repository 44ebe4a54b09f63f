/*
 * Stand-in for the engine's cache helpers.
 */
package com.ibm.dltj.common.cache;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import com.ibm.dltj.DLTException;

public final class Memoizers {

	private Memoizers() {
	}

	/**
	 * A view of one owner over a shared cache of files: clearing it drops, from the shared cache,
	 * what this view loaded, so that the files are read again.
	 */
	public static <K, V> Memoizer<K, V> newFileMemoizer(final ConcurrentMemoizer<K, V> shared) {
		return new Memoizer<K, V>() {
			private final Set<K> keys = new HashSet<K>();

			@Override
			public synchronized V get(K key, Callable<V> loader) throws DLTException {
				keys.add(key);
				return shared.get(key, loader);
			}

			@Override
			public synchronized void clear() {
				for (K key : keys) {
					shared.remove(key);
				}
				keys.clear();
			}
		};
	}
}
