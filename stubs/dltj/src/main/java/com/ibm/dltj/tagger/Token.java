/*
 * Stand-in for the engine's tagged span.
 */
package com.ibm.dltj.tagger;

public interface Token<T, G> {

	/** The tag the tagger chose, or null when it keeps the gloss. */
	T getTag();

	G getGloss();
}
