/*
 * Adds query-processing annotations on top of the base lexical annotator: after the base pass,
 * each QueryProcessingType (query synonym, stopword, boost term) is matched against the document
 * text using its own dictionaries. languageInit loads those dictionaries into _ofDicts and, when
 * tokens are required, prepares a second analyzer and parsing stream. process then runs one pass
 * per type in enum order. With tokens required, a pass scans compound tokens and then runs the
 * second analyzer over the text; otherwise it walks existing token annotations. The per-document
 * CAS handles below are set only for the duration of process and cleared afterwards.
 */
package com.ibm.langware.annotator;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.uima_annotator.component.ConfigurationParameter;
import com.ibm.dltj.uima_annotator.component.LanguageSpecificResource;
import com.ibm.dltj.uima_annotator.lex_analysis.CASParsingStream;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalAnalysisConfiguration;
import com.ibm.dltj.uima_annotator.lex_analysis.es.LexicalAnalysisConfigurationOF;
import com.ibm.dltj.uima_annotator.lex_analysis.es.LexicalAnalysisParsingStreamOF;
import com.ibm.dltj.uima_annotator.lex_analysis.es.LexicalAnalysisParsingStreamOFSegmentation;
import com.ibm.dltj.uima_annotator.lex_analysis.es.LexicalAnalysisParsingStreamQP;
import com.ibm.dltj.uima_annotator.lex_analysis.es.LexicalAnnotationFactoryOF;
import com.ibm.dltj.uima_annotator.lex_analysis.es.QueryProcessingType;
import com.ibm.icu.util.ULocale;

import java.io.IOException;
import java.net.URI;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.EnumMap;
import java.util.concurrent.TimeoutException;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.cas.impl.LowLevelIterator;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.util.Level;

/** Lexical Analysis Component */
public class jFrostLexAnnotatorOF extends jFrostLexAnnotator {
	// ========================================
	// Fields
	// ========================================

	// Utilities for query processing
	private CAS _cas;
	/**
	 * Per-document state, assigned at the start of process and reset to null in its finally block;
	 * the query-processing helpers rely on these being set and must only be called from within
	 * process.
	 */
	private LowLevelCAS _llCas;
	private LowLevelIndexRepository _llIndexRepository;
	/**
	 * One shared iterator over the document text; each lookup calls setIndex first because the
	 * dictionary calls move it.
	 */
	private CharacterIterator _citr;
	private UniLexAnalyzer _lexAnalyzerQP;
	private LexicalAnalysisParsingStreamQP _parsingStreamQP;
	/**
	 * Created in createParsingStream and used by both the main parsing streams and the
	 * query-processing stream, so all of them emit annotations through one factory.
	 */
	private LexicalAnnotationFactoryOF _factoryOF;

	// Configuration Parameters
	// ---- General
	@ConfigurationParameter(name = "QueryProcessingMode", defaultValue = "false")
	private boolean _isQueryProcessingMode;

	/**
	 * When false, createParsingStream picks the plain OF stream, which is not given _lexicalDicts.
	 */
	@ConfigurationParameter(name = "DoSegmentation4RBBI", defaultValue = "true")
	private boolean _requireRBBISegmentation; // Whether RBBI segmentation is performed
	@ConfigurationParameter(name = "UseTokenSubType", defaultValue = "false")
	private boolean _enableTokenTypeHierarchy;

	// ---- Query Processing
	@LanguageSpecificResource(name = "QuerySynDicts")
	private URI[] _querySynonymDictFiles;

	/**
	 * Language-specific resources; each is concatenated with the matching "default" resource in
	 * languageInit, so both sets of files are loaded.
	 */
	@LanguageSpecificResource(name = "StopwordDicts")
	private URI[] _stopwordDictFiles;

	@LanguageSpecificResource(name = "BoostTermDicts")
	private URI[] _boostTermDictFiles;

	@LanguageSpecificResource(name = "QuerySynDicts", language = "default")
	private URI[] _defaultQuerySynonymDictFiles;

	@LanguageSpecificResource(name = "StopwordDicts", language = "default")
	private URI[] _defaultStopwordDictFiles;

	@LanguageSpecificResource(name = "BoostTermDicts", language = "default")
	private URI[] _defaultBoostTermDictFiles;

	private Dictionary[] _querySynonymDicts;
	private Dictionary[] _stopwordDicts;
	private Dictionary[] _boostTermDicts;
	/**
	 * Final map that is filled or cleared in place by languageInit rather than replaced, so the
	 * reference passed to the parsing streams in createParsingStream stays the same object.
	 */
	private final EnumMap<QueryProcessingType, Dictionary[]> _ofDicts = new EnumMap<>(QueryProcessingType.class);

	// ========================================
	// Methods
	// ========================================

	@Override
	public void typeSystemInit(TypeSystem typeSystem) throws AnalysisEngineProcessException {
		// The base init runs first; the token type hierarchy flag is applied only after that.
		super.typeSystemInit(typeSystem);
		_llTokenTypeCodes.enableTokenTypeHierarchy(_enableTokenTypeHierarchy);
	}

	@Override
	protected void languageInit(@NonNull String language) throws AnalysisEngineProcessException {
		// Outside query-processing mode the map is cleared, so a language switch drops
		// dictionaries left over from an earlier language.
		super.languageInit(language);
		try {
			if (_isQueryProcessingMode) {
				if (_requireToken) {
					// Query processing uses a European analyzer
					boolean isEuropeanLanguage = (((LexicalAnalysisConfigurationOF) _configuration)._impl instanceof LexicalAnalysisConfiguration.eu);
					// The main analyzer is reused when its configuration is the eu implementation;
					// otherwise a separate analyzer for the "eu" locale is obtained.
					_lexAnalyzerQP = (isEuropeanLanguage)
							? _lexicalAnalyzer
							: UniLexAnalyzer.getUniLexAnalyzer(new ULocale("eu"));
					_parsingStreamQP = new LexicalAnalysisParsingStreamQP(_factoryOF);
				}

				_ofDicts.put(QueryProcessingType.QUERY_SYNONYM,
						toDictionary(concat(_querySynonymDictFiles, _defaultQuerySynonymDictFiles)));
				_ofDicts.put(QueryProcessingType.STOPWORD,
						toDictionary(concat(_stopwordDictFiles, _defaultStopwordDictFiles)));
				_ofDicts.put(QueryProcessingType.BOOST_TERM,
						toDictionary(concat(_boostTermDictFiles, _defaultBoostTermDictFiles)));
			} else {
				_ofDicts.clear();
			}
		} catch (DLTException e) {
			// DLTException, IllegalArgumentException and SecurityException are all wrapped the
			// same way, so callers see only AnalysisEngineProcessException.
			throw new AnalysisEngineProcessException("annotator_exception", new Object[] {}, e);
		} catch (IllegalArgumentException e) {
			throw new AnalysisEngineProcessException("annotator_exception", new Object[] {}, e);
		} catch (SecurityException e) {
			throw new AnalysisEngineProcessException("annotator_exception", new Object[] {}, e);
		}
	}

	@Override
	protected void process(@NonNull CAS cas, @Nullable String language) throws AnalysisEngineProcessException {
		super.process(cas, language);

		if (_isQueryProcessingMode) {
			try {
				String text = cas.getDocumentText();
				// The return for null or empty text still runs the finally block, so
				// _factoryOF.close() is called even though reset was skipped.
				if (text == null || text.isEmpty())
					return;

				_cas = cas;
				_llCas = cas.getLowLevelCAS();
				_llIndexRepository = _llCas.ll_getIndexRepository();
				_citr = new StringCharacterIterator(text);
				_factoryOF.reset(cas, text);
				if (_requireToken) {
					// Types are processed in enum declaration order, and every pass writes into
					// the same CAS through _factoryOF.
					for (QueryProcessingType type : QueryProcessingType.values())
						doQueryProcessingStep(type);
				} else {
					for (QueryProcessingType type : QueryProcessingType.values())
						doQueryProcessingPretokenized(type);
				}
			} finally {
				_cas = null;
				_llCas = null;
				_llIndexRepository = null;
				_citr = null;
				// Closing the factory here ends its use for this document; the next process call
				// must reset it again.
				_factoryOF.close();
			}
		}
	}

	@Override
	protected LexicalAnalysisConfiguration createConfiguration()
			throws IllegalArgumentException, IllegalAccessException, SecurityException, IOException, DLTException, InterruptedException, TimeoutException {
		LexicalAnalysisConfiguration configuration = super.createConfiguration();
		// Wraps the base configuration so later code can read OF-specific settings through the
		// cast in languageInit.
		return bind(new LexicalAnalysisConfigurationOF(configuration));
	}

	/* (non-Javadoc)
	 * @see com.ibm.langware.annotator.jFrostLexAnnotator#createLexicalAnalyzer()
	 */
	@Override
	protected UniLexAnalyzer createLexicalAnalyzer() throws DLTException {
		return super.createLexicalAnalyzer();
	}

	@Override
	protected CASParsingStream createParsingStream() throws IllegalArgumentException, IllegalAccessException, SecurityException, IOException, DLTException, InterruptedException, TimeoutException {
		// Tokens required with RBBI segmentation gives the segmentation stream, tokens required
		// without it gives the plain OF stream, and no tokens falls back to the base stream.
		_factoryOF = bind(new LexicalAnnotationFactoryOF(_configuration, _llTokenTypeCodes, _enableTypeCheck));
		if (_requireToken) {
			if (_requireRBBISegmentation)
				return bind(new LexicalAnalysisParsingStreamOFSegmentation(_configuration, _factoryOF, _lexicalDicts, _ofDicts));
			return bind(new LexicalAnalysisParsingStreamOF(_configuration, _factoryOF, _ofDicts));
		}
		return super.createParsingStream();
	}

	// Processing a query, save the result in the CAS
	private void doQueryProcessingStep(@NonNull QueryProcessingType type) throws AnalysisEngineProcessException {
		// A type with no dictionaries is skipped entirely, including the analyzer run below.
		Dictionary[] dicts = _ofDicts.get(type);
		if (dicts == null || dicts.length == 0)
			return;

		if (type.requireTokensInCompounds()) {
			// For types that need it, each token inside each compound annotation is looked up as a
			// whole span, from its begin to its end.
			Type compoundAnnoType = _typeSystem.getType("uima.tt.CompoundAnnotation");
			Type tokenAnnoType = _typeSystem.getType("uima.tt.TokenAnnotation");
			FSIterator<AnnotationFS> compoundsItr = _cas.getAnnotationIndex(compoundAnnoType).iterator();

			// Apply dictionary to tokens in compound word
			compoundsItr.moveToFirst();
			while (compoundsItr.isValid()) {
				AnnotationFS currentCompoundAnnotation = compoundsItr.get();
				AnnotationIndex<AnnotationFS> tokenAnnotationSubIdx = _cas.getAnnotationIndex(tokenAnnoType);
				FSIterator<AnnotationFS> tokensSubItr = tokenAnnotationSubIdx.subiterator(currentCompoundAnnotation);
				tokensSubItr.moveToFirst();
				while (tokensSubItr.isValid()) {
					AnnotationFS currentTokenAnnotation = tokensSubItr.get();
					int begin = currentTokenAnnotation.getBegin();
					int end = currentTokenAnnotation.getEnd();
					// lookup using the dicts to search something like synonyms or so on
					for (Dictionary dict : dicts) {
						// The index is reset for every dictionary, so each lookup starts at the
						// token begin. A hit in several dictionaries creates one annotation per
						// dictionary.
						_citr.setIndex(begin);
						try {
							GlossCollection gc = dict.lookupWord(_citr, end - begin);
							if (gc != null) {
								// set the synonyms in CAS as annotation
								type.createStd(_factoryOF, begin, end, gc);
							}
						} catch (DLTException e) {
							throw new AnalysisEngineProcessException(e);
						}
					}
					tokensSubItr.moveToNext();
				}
				compoundsItr.moveToNext();
			}
		}

		try {
			// Second phase: the query analyzer runs over the whole text with only this type's
			// dictionaries, and the results are gathered by _parsingStreamQP.
			_parsingStreamQP.reset(type);
			try {
				// request the analysis by feeding the lexical analyzer.
				// contents will be available to be gathered by the parsing
				// stream
				if (_breakRules != null)
					_lexAnalyzerQP.setBreakIteratorByInstance(_breakRules);

				if (_decompositionRules != null)
					_lexAnalyzerQP.setDecompositionRules(_decompositionRules);

				// Break and decomposition rules are applied only when present; the dictionaries,
				// case mode and open options come from the shared configuration.
				_lexAnalyzerQP.setDictionaries(dicts, null, null);
				_lexAnalyzerQP.setCaseStrictMode(_configuration.caseStrictMode());
				_lexAnalyzerQP.open(_configuration.policy(), _configuration.opt(), _configuration.sopt());
				_lexAnalyzerQP.processTextMW(_citr, _parsingStreamQP, _configuration.mwBoundarySpan(), _configuration.mwOuputStyle());
			} finally {
				// The analyzer is closed even when processing fails, so the next type can open it
				// again.
				_lexAnalyzerQP.close();
			}
		} catch (DLTException e) {
			// Failures are logged as warnings naming the type, then rethrown wrapped.
			if (_logger.isLoggable(Level.WARNING))
				_logger.log(Level.WARNING, Messages.getFormattedMessage("LexicalAnalyzerOF__Error_Retrieve_X_for_Query__WARNING", type), e);
			throw new AnalysisEngineProcessException("annotator_exception", new Object[] {}, e);
		} finally {
			_parsingStreamQP.close();
		}
	}

	private void doQueryProcessingPretokenized(@NonNull QueryProcessingType type) {
		Dictionary[] dicts = _ofDicts.get(type);
		if (dicts == null || dicts.length == 0)
			return;

		MatchBuffer matches = new MatchBuffer();
		// Two iterators over the same token index: llItr picks each start token, while llItrRev
		// searches backwards for the token where a match ends.
		LowLevelIterator llItr = _llIndexRepository.ll_getIndex(CAS.STD_ANNOTATION_INDEX, _factoryOF._tTokenAnnotation).ll_iterator();
		LowLevelIterator llItrRev = _llIndexRepository.ll_getIndex(CAS.STD_ANNOTATION_INDEX, _factoryOF._tTokenAnnotation).ll_iterator();

		for (Dictionary dict : dicts) {
			llItr.moveToFirst();
			while (llItr.isValid()) {
				int addr = llItr.ll_get();
				_citr.setIndex(_llCas.ll_getIntValue(addr, _factoryOF._fBegin, _enableTypeCheck));
				matches.clear();

				// Collects dictionary entries found from this token's begin. mpos is their count,
				// index holds their end offsets and gloss holds their glosses.
				dict.traverse(_citr, matches);

				int matchIndex = matches.mpos;
				llItrRev.moveToLast();
				// Candidates are tried from the last buffered entry downwards, and the first whose
				// end coincides with a token end is kept.
				while (matchIndex > 0) {
					int currMatchEnd = matches.index[--matchIndex];
					int currTokenAddr;
					int currTokenEnd;
					// Walk backwards over the tokens until one ends at or before the match end,
					// stopping at the token where the match starts
					do {
						currTokenAddr = llItrRev.ll_get();
						currTokenEnd = _llCas.ll_getIntValue(currTokenAddr, _factoryOF._fEnd, _enableTypeCheck);
						if (currTokenAddr == addr)
							break;
						llItrRev.moveToPrevious();
					} while (llItrRev.isValid() && currMatchEnd < currTokenEnd);
					// Example: tokens "new" (0-3), "york" (4-8), "city" (9-13) with buffered ends
					// 3 and 8. End 8 is tried first: the walk passes "city" (13 > 8) and stops at
					// "york" (end 8), so the match is accepted as 0-8.
					if (currMatchEnd != currTokenEnd) {
						if (llItrRev.isValid()) {
							// On rejection the reverse iterator is moved forward again, or
							// restarted at the first token if it walked off the front, before the
							// next shorter candidate is tried.
							llItrRev.moveToNext();
							if (!llItrRev.isValid())
								llItrRev.moveToLast();
						} else {
							llItrRev.moveToFirst();
						}
						continue; // Rejected: the match end isn't the end of a token
					}

					// create annotation in CAS
					int begin = _llCas.ll_getIntValue(addr, _factoryOF._fBegin, _enableTypeCheck);
					int end = matches.index[matchIndex];
					GlossCollection gc = matches.gloss[matchIndex];
					type.createStd(_factoryOF, begin, end, gc);

					// skip scanned part of the text
					while (addr != currTokenAddr && llItr.isValid()) {
						llItr.moveToNext();
						if (llItr.isValid())
							addr = llItr.ll_get();
					}
					break;
				}
				llItr.moveToNext();
			}
		}
	}
}
