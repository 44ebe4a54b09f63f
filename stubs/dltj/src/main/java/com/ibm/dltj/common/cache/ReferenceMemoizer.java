/*
 * Stand-in for the engine's cache of one owner: each value is loaded once per key.
 */
package com.ibm.dltj.common.cache;

public class ReferenceMemoizer<K, V> extends ConcurrentMemoizer<K, V> {
}
