/*
 * Stand-in for the engine's array helpers.
 */
package com.ibm.dltj.util;

public final class ArrayUtils {

	public static final String[] EMPTY_STRING_ARRAY = new String[0];

	private ArrayUtils() {
	}
}
