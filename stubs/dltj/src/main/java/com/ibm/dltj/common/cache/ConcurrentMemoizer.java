/*
 * Stand-in for the engine's cache shared between threads: each value is loaded once per key.
 */
package com.ibm.dltj.common.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import com.ibm.dltj.DLTException;

public class ConcurrentMemoizer<K, V> implements Memoizer<K, V> {

	private final Map<K, V> values = new HashMap<K, V>();

	@Override
	public synchronized V get(K key, Callable<V> loader) throws DLTException {
		if (key == null) {
			return null;
		}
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

	public synchronized void remove(K key) {
		values.remove(key);
	}

	@Override
	public synchronized void clear() {
		values.clear();
	}
}
