/*
 * Stand-in for the engine's cache: each value is loaded once per key.
 */
package com.ibm.dltj.common.cache;

import java.util.concurrent.Callable;

import com.ibm.dltj.DLTException;

public interface Memoizer<K, V> {

	/**
	 * @return the value for the key, loaded by loader the first time; null for a null key
	 * @throws DLTException when the loader fails
	 */
	V get(K key, Callable<V> loader) throws DLTException;

	/** Forgets the values loaded so far. */
	void clear();
}
