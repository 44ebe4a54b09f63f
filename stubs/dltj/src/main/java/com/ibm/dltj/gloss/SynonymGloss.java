/*
 * Stand-in for the engine's synonym gloss: one synonym.
 */
package com.ibm.dltj.gloss;

public class SynonymGloss extends AbstractCharVectorGloss {

	public SynonymGloss(String value) {
		super(value);
	}
}
