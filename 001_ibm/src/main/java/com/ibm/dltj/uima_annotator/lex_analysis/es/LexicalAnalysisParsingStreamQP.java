/*
 * Turns each word and multi-word unit the analyzer reports during one query-processing pass into
 * that pass's annotation. It hands the span and glosses, with the factory, to the
 * QueryProcessingType set by reset(type), and close() clears that type again. Every other callback
 * is ignored.
 */
package com.ibm.dltj.uima_annotator.lex_analysis.es;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.parser.ParsingStream;

/**
 * The parsing stream of a query-processing pass: each word or multi-word unit the analyzer finds
 * in that pass's dictionaries becomes the pass's annotation.
 */
public class LexicalAnalysisParsingStreamQP implements ParsingStream {

	private final LexicalAnnotationFactoryOF _f;
	/**
	 * Null outside a pass, so createStd or createMWU called before reset(type) or after close()
	 * throws a NullPointerException.
	 */
	private QueryProcessingType _type;

	public LexicalAnalysisParsingStreamQP(LexicalAnnotationFactoryOF f) {
		_f = f;
	}

	/** Starts a pass. */
	public void reset(QueryProcessingType type) {
		_type = type;
	}

	/** Ends the pass. */
	public void close() {
		_type = null;
	}

	@Override
	public void reset(UniLexAnalyzer analyzer) {
	}

	@Override
	public void createStd(int priority, int begin, int end, GlossCollection gc) {
		_type.createStd(_f, begin, end, gc);
	}

	@Override
	public void createMWU(int priority, int begin, int end, Gloss gloss) {
		// A multi-word unit carries at most one gloss; it is wrapped in a collection so it takes
		// the same path as a word, and a null gloss gives an empty collection.
		GlossCollection gc = new GlossCollection();
		if (gloss != null) {
			gc.add(gloss);
		}
		createStd(priority, begin, end, gc);
	}

	@Override
	public void createUnknown(int priority, int begin, int end, int wclass) {
	}

	@Override
	public void createPunctuation(int priority, int begin, int end, int flags) {
	}

	@Override
	public void createBreakpoint(int priority, int breakPoint, int breakType) {
	}

	@Override
	public int startGroup(int begin, int end, int compoundType) {
		return 0;
	}

	@Override
	public void closeGroup(int decompGroupN) {
	}

	@Override
	public void fork() {
	}

	@Override
	public void addToFork() {
	}

	@Override
	public void mergeRoutes(int numRoutes) {
	}
}
