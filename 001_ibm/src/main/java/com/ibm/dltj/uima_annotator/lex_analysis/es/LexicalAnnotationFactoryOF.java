/*
 * Extends the lexical annotation factory with the annotations query processing adds: stop word,
 * boost term and synonym annotations from its package-level create methods, and a compound
 * annotation for compound tokens. Each of those three create methods returns the new annotation's
 * address, or 0 when its output flag is off, and indexes what it creates.
 */
package com.ibm.dltj.uima_annotator.lex_analysis.es;

import java.util.LinkedHashSet;
import java.util.Set;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.gloss.AbstractCharVectorGloss;
import com.ibm.dltj.gloss.TCRGloss;
import com.ibm.dltj.uima_annotator.component.ConfigurationParameter;
import com.ibm.dltj.uima_annotator.component.LowLevelFeatureCode;
import com.ibm.dltj.uima_annotator.component.LowLevelTypeCode;
import com.ibm.dltj.uima_annotator.component.OutputCapability;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalAnalysisConfiguration;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalAnnotationFactory;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalToken;
import com.ibm.dltj.uima_annotator.lex_analysis.LowLevelTokenTypeCode;

/**
 * The lexical annotation factory of query processing: it also writes stop words, boost terms,
 * query synonyms and compounds, each when the result specification asks for it.
 */
public class LexicalAnnotationFactoryOF extends LexicalAnnotationFactory {

	@ConfigurationParameter(name = "QueryProcessingMode", defaultValue = "false")
	boolean _isQueryProcessing;

	/**
	 * Each flag gates one kind of output below. When the flag is false, the matching method
	 * creates nothing and returns 0; for compounds, the token is left to the base factory.
	 */
	@OutputCapability("uima.tt.CompoundAnnotation")
	boolean _requireCompoundAnnotation;
	@OutputCapability("uima.tt.StopwordAnnotation")
	boolean _requireStopwordAnnotation;
	@OutputCapability("com.ibm.es.tt.BoostTermAnnotation")
	boolean _requireBoostTermAnnotation;
	@OutputCapability("uima.tt.SynonymAnnotation")
	boolean _requireSynonymAnnotation;

	@LowLevelTypeCode(value = "uima.tt.CompoundAnnotation", optional = true)
	public int _tCompoundAnnotation;
	@LowLevelTypeCode(value = "uima.tt.StopwordAnnotation", optional = true)
	public int _tStopwordAnnotation;
	@LowLevelTypeCode(value = "com.ibm.es.tt.BoostTermAnnotation", optional = true)
	public int _tBoostTermAnnotation;
	@LowLevelTypeCode(value = "uima.tt.SynonymAnnotation", optional = true)
	public int _tSynonymAnnotation;
	@LowLevelFeatureCode(value = "com.ibm.es.tt.BoostTermAnnotation:value", optional = true)
	public int _fBoostTermValue;
	@LowLevelFeatureCode(value = "uima.tt.SynonymAnnotation:synonyms", optional = true)
	public int _fSynonyms;

	public LexicalAnnotationFactoryOF(LexicalAnalysisConfiguration configuration, LowLevelTokenTypeCode llTokenTypeCodes,
			boolean enableTypeCheck) {
		super(configuration, llTokenTypeCodes, enableTypeCheck);
	}

	/**
	 * Indexes only a nonzero address and returns the address unchanged, so a creation call can be
	 * wrapped directly and a failed creation still yields 0.
	 */
	private int index(int a) {
		if (a != 0) {
			_llIndexRepository.ll_addFS(a, _enableTypeCheck);
		}
		return a;
	}

	int createStopwordAnnotationFS(int begin, int end) {
		return _requireStopwordAnnotation ? index(createAnnotationFS(_tStopwordAnnotation, begin, end)) : 0;
	}

	int createBoostTermAnnotationFS(int begin, int end, int value) {
		if (!_requireBoostTermAnnotation) {
			return 0;
		}
		int a = createAnnotationFS(_tBoostTermAnnotation, begin, end);
		// The value is set only when creation gave an address; index(a) then skips a 0 address in
		// the same way.
		if (a != 0) {
			_llCas.ll_setIntValue(a, _fBoostTermValue, value, _enableTypeCheck);
		}
		return index(a);
	}

	/** A synonym annotation holding the distinct texts of the glosses. */
	int createSynonymAnnotationFS(int begin, int end, GlossCollection gc) {
		if (!_requireSynonymAnnotation) {
			return 0;
		}
		// A LinkedHashSet keeps first-seen order and drops repeats: glosses with texts car, auto,
		// car give the array [car, auto] of length 2. A TCRGloss adds its single char as a
		// one-character string, and glosses of other classes add nothing. An empty collection
		// still gives an annotation with an empty array.
		Set<String> synonyms = new LinkedHashSet<String>();
		for (Gloss gloss : gc) {
			if (gloss instanceof TCRGloss) {
				synonyms.add(String.valueOf(((TCRGloss) gloss).charValue));
			} else if (gloss instanceof AbstractCharVectorGloss) {
				synonyms.add(((AbstractCharVectorGloss) gloss).value);
			}
		}
		int a = createAnnotationFS(_tSynonymAnnotation, begin, end);
		if (a != 0) {
			int array = _llCas.ll_createArray(_tStringArray, synonyms.size(), _enableTypeCheck);
			int i = 0;
			for (String synonym : synonyms) {
				_llCas.ll_setStringArrayValue(array, i++, synonym, _enableTypeCheck);
			}
			_llCas.ll_setRefValue(a, _fSynonyms, array, _enableTypeCheck);
		}
		return index(a);
	}

	/** A compound token is written as a compound annotation when one is asked for. */
	@Override
	protected int createCompoundTokenFS(LexicalToken token, int tokenNumber) {
		// A token that already has an annotation keeps it, so a compound annotation is made at
		// most once per token.
		if (!_requireCompoundAnnotation || token._aToken != 0) {
			return super.createCompoundTokenFS(token, tokenNumber);
		}
		// The new compound annotation becomes the token's annotation before the base method runs,
		// so that method sees _aToken set; when creation returns 0, the field stays 0.
		token._aToken = index(createAnnotationFS(_tCompoundAnnotation, token._begin, token._end));
		return super.createCompoundTokenFS(token, tokenNumber);
	}
}
