/*
 * Stand-in for the engine's spelling gloss: another spelling (a variant's lemma).
 */
package com.ibm.dltj.gloss;

public class PhoneticSpellingGloss extends AbstractCharVectorGloss {

	public PhoneticSpellingGloss(String value) {
		super(value);
	}
}
