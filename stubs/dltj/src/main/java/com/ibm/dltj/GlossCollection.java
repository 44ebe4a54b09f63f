/*
 * Stand-in for the engine's gloss collection: the glosses a dictionary holds for one key.
 */
package com.ibm.dltj;

import java.util.ArrayList;
import java.util.Collection;

public class GlossCollection extends ArrayList<Gloss> {

	private static final long serialVersionUID = 1L;

	private final boolean generic;

	public GlossCollection() {
		this(false);
	}

	GlossCollection(boolean generic) {
		this.generic = generic;
	}

	GlossCollection(Collection<Gloss> glosses, boolean generic) {
		super(glosses);
		this.generic = generic;
	}

	/** Whether the glosses come from an out-of-vocabulary (generic) dictionary. */
	public boolean isGeneric() {
		return generic;
	}

	public Gloss first() {
		return isEmpty() ? null : get(0);
	}
}
