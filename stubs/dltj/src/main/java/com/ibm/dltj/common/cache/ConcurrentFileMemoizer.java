/*
 * Stand-in for the engine's cache of values loaded from files, keyed by the file.
 */
package com.ibm.dltj.common.cache;

public class ConcurrentFileMemoizer<K, V> extends ConcurrentMemoizer<K, V> {
}
