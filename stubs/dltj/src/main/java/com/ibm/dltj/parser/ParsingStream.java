/*
 * Stand-in for the engine's parsing callbacks: the analyzer reports what it finds in the text to a
 * parsing stream, in text order, the callbacks for one span together.
 */
package com.ibm.dltj.parser;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;

public interface ParsingStream {

	/** Called once before the callbacks of a text. */
	void reset(UniLexAnalyzer analyzer);

	/** A word found in a dictionary, with its glosses. */
	void createStd(int priority, int begin, int end, GlossCollection gc);

	/** A word found in no dictionary, with its character class (non-zero). */
	void createUnknown(int priority, int begin, int end, int wclass);

	/** A multi-word unit, reported before its constituent words. */
	void createMWU(int priority, int begin, int end, Gloss gloss);

	/** A punctuation mark; the priority of a mark to keep is at least 0x8000. */
	void createPunctuation(int priority, int begin, int end, int flags);

	/** The end of a sentence (breakType 2) or of a paragraph (1) at breakPoint. */
	void createBreakpoint(int priority, int breakPoint, int breakType);

	/** Starts the parts of a compound word; compoundType 1 is a decomposition. */
	int startGroup(int begin, int end, int compoundType);

	/** Closes the parts of a compound word. */
	void closeGroup(int decompGroupN);

	/** Starts an alternative split of a compound. */
	void fork();

	/** Adds to the current alternative. */
	void addToFork();

	/** Ends the alternatives of a compound. */
	void mergeRoutes(int numRoutes);
}
