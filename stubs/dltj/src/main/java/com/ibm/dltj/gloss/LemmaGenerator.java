/*
 * Stand-in for the engine's lemma generator: gives the lemma of a surface form.
 */
package com.ibm.dltj.gloss;

import java.text.CharacterIterator;

import com.ibm.dltj.DLTException;

public interface LemmaGenerator {

	String getLemma(CharacterIterator it, int begin, int end) throws DLTException;
}
