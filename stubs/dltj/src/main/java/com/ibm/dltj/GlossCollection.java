/*
 * Stand-in for the engine's gloss collection: the glosses a dictionary holds for one key.
 */
package com.ibm.dltj;

import java.util.ArrayList;

public class GlossCollection extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;

	public Object first() {
		return isEmpty() ? null : get(0);
	}
}
