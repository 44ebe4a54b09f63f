/*
 * Answers every configuration query by passing it, with its arguments, to the wrapped language
 * configuration, so query processing runs with the same locale, options, dictionaries, gloss
 * handlers, part-of-speech method and fork policy as that language.
 */
package com.ibm.dltj.uima_annotator.lex_analysis.es;

import java.util.Comparator;
import java.util.Map;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.uima_annotator.lex_analysis.ForkPolicy;
import com.ibm.dltj.uima_annotator.lex_analysis.GlossHandler;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalAnalysisConfiguration;
import com.ibm.dltj.uima_annotator.lex_analysis.pos.Method;
import com.ibm.dltj.uima_annotator.util.takmi.TakmiPosFeature;
import com.ibm.icu.util.ULocale;

/**
 * The configuration of query processing: the language's configuration, which it wraps.
 */
public class LexicalAnalysisConfigurationOF implements LexicalAnalysisConfiguration {

	/**
	 * Set once by the constructor and never checked for null, so a null configuration only shows
	 * up as a NullPointerException at the first query.
	 */
	public final LexicalAnalysisConfiguration _impl;

	public LexicalAnalysisConfigurationOF(LexicalAnalysisConfiguration impl) {
		_impl = impl;
	}

	@Override
	public ULocale language() {
		return _impl.language();
	}

	@Override
	public int policy() {
		return _impl.policy();
	}

	@Override
	public int opt() {
		return _impl.opt();
	}

	@Override
	public int optDecomposition() {
		return _impl.optDecomposition();
	}

	@Override
	public int sopt() {
		return _impl.sopt();
	}

	@Override
	public boolean caseStrictMode() {
		return _impl.caseStrictMode();
	}

	@Override
	public int mwBoundarySpan() {
		return _impl.mwBoundarySpan();
	}

	@Override
	public int mwOuputStyle() {
		return _impl.mwOuputStyle();
	}

	@Override
	public boolean hasPosTagMethod() {
		return _impl.hasPosTagMethod();
	}

	@Override
	public Method<?> posTagMethod() {
		return _impl.posTagMethod();
	}

	@Override
	public Dictionary[] synonymDicts() {
		return _impl.synonymDicts();
	}

	@Override
	public Dictionary[] variantDicts() {
		return _impl.variantDicts();
	}

	@Override
	public Comparator<Object> glossComparator() {
		return _impl.glossComparator();
	}

	@Override
	public GlossHandler<? extends Gloss>[] glossHandlers() {
		return _impl.glossHandlers();
	}

	@Override
	public Map<String, TakmiPosFeature> takmiMap() {
		return _impl.takmiMap();
	}

	/**
	 * The lpiType, compoundType and forkNumber arguments reach the wrapped configuration
	 * unchanged, so the policy for each word in a fork is the language's own.
	 */
	@Override
	public ForkPolicy forkPolicy(int lpiType, int compoundType, int forkNumber) {
		return _impl.forkPolicy(lpiType, compoundType, forkNumber);
	}

	@Override
	public boolean enableCompPartAnnotation() {
		return _impl.enableCompPartAnnotation();
	}

	@Override
	public boolean ignoreLemmaFromStdGeneric() {
		return _impl.ignoreLemmaFromStdGeneric();
	}

	@Override
	public String toString() {
		// getClass() makes a subclass print its own name; a wrapped configuration that prints as X
		// gives LexicalAnalysisConfigurationOF(X).
		return getClass().getSimpleName() + "(" + _impl + ")";
	}
}
