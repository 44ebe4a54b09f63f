package com.ibm.dltj.uima_annotator.lex_analysis;

/**
 * What to do with a word reported inside an alternative split of a compound.
 */
public enum ForkPolicy {
	/** Keep it as a token. */
	ACCEPT_ALL,
	/** Drop it. */
	ACCEPT_NONE,
	/** Keep only its generic annotations. */
	ACCEPT_GENERIC
}
