/*
 * Stand-in for the engine's synonym list, written "syn=a,b" in the stand-in's dictionary format.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

public class SynonymsGloss extends AbstractGlossVectorGloss {

	public SynonymsGloss(Gloss[] element) {
		super(element);
	}
}
