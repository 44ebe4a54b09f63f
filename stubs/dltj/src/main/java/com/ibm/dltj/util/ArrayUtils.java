/*
 * Stand-in for the engine's array helpers.
 */
package com.ibm.dltj.util;

public final class ArrayUtils {

	public static final String[] EMPTY_STRING_ARRAY = new String[0];
	public static final int[] EMPTY_INT_ARRAY = new int[0];

	private ArrayUtils() {
	}

	/** The index of the first element equal to value, or -1. */
	public static int indexOf(Object[] array, Object value) {
		for (int i = 0; i < array.length; i++) {
			if (value == null ? array[i] == null : value.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}
}
