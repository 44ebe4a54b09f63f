/*
 * Stand-in for the engine's variant collection, written "var=lemma" in the stand-in's dictionary
 * format: its element holds the spelling of the lemma.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

public class JkomCollectionGloss extends AbstractGlossVectorGloss {

	public JkomCollectionGloss(Gloss[] element) {
		super(element);
	}
}
