package com.ibm.dltj.uima_annotator.lex_analysis.es;

import java.util.EnumMap;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalAnalysisConfiguration;

/**
 * The query-processing parsing stream used when the analyzer segments the text by its
 * dictionary-driven break rules; it annotates as LexicalAnalysisParsingStreamOF does.
 */
public class LexicalAnalysisParsingStreamOFSegmentation extends LexicalAnalysisParsingStreamOF {

	protected final Dictionary[] _lexicalDicts;

	public LexicalAnalysisParsingStreamOFSegmentation(LexicalAnalysisConfiguration configuration, LexicalAnnotationFactoryOF f,
			Dictionary[] lexicalDicts, EnumMap<QueryProcessingType, Dictionary[]> ofDicts) {
		super(configuration, f, ofDicts);
		_lexicalDicts = lexicalDicts;
	}
}
