/*
 * Stand-in for the engine's cache: each value is loaded once per key, and shared between threads.
 */
package com.ibm.dltj.common.cache;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.ibm.dltj.DLTException;

public class ConcurrentMemoizer<K, V> {

	private final ConcurrentMap<K, V> values = new ConcurrentHashMap<K, V>();

	/**
	 * @return the value for the key, loaded by loader the first time; null for a null key
	 * @throws DLTException when the loader fails
	 */
	public V get(K key, Callable<V> loader) throws DLTException {
		if (key == null) {
			return null;
		}
		synchronized (values) {
			V value = values.get(key);
			if (value == null) {
				try {
					value = loader.call();
				} catch (DLTException e) {
					throw e;
				} catch (Exception e) {
					throw new DLTException(e);
				}
				values.put(key, value);
			}
			return value;
		}
	}
}
