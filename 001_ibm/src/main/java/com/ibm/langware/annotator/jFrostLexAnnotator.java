/*
 * Runs a dictionary-based lexical analyzer over a UIMA CAS's document text and writes the
 * resulting annotations through a parsing stream. For each language, languageInit merges the
 * language-specific resource URIs with the "default" ones and loads break rules, decomposition
 * rules and dictionaries through memoizing caches. It then builds the configuration, the analyzer
 * and the parsing stream in that order, since each step reads the one before it. process resets
 * the stream to the CAS, configures and opens the analyzer, runs multi-word processing, and closes
 * the analyzer and the stream in finally blocks. When languageInit leaves the analyzer null,
 * process does nothing for that language.
 */
package com.ibm.langware.annotator;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.UniLexAnalyzerPretokenized;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.dltj.common.cache.ConcurrentFileMemoizer;
import com.ibm.dltj.common.cache.ConcurrentMemoizer;
import com.ibm.dltj.common.cache.Memoizer;
import com.ibm.dltj.common.cache.Memoizers;
import com.ibm.dltj.common.cache.ReferenceMemoizer;
import com.ibm.dltj.data.BreakIteratorManager;
import com.ibm.dltj.data.DecompositionRuleSetFactory;
import com.ibm.dltj.decomposition.DecompositionRuleSet;
import com.ibm.dltj.uima_annotator.component.CasAnnotator_ImplBase;
import com.ibm.dltj.uima_annotator.component.ConfigurationParameter;
import com.ibm.dltj.uima_annotator.component.LanguageSpecificConfigurationParameter;
import com.ibm.dltj.uima_annotator.component.LanguageSpecificResource;
import com.ibm.dltj.uima_annotator.component.OutputCapability;
import com.ibm.dltj.uima_annotator.lex_analysis.CASParsingStream;
import com.ibm.dltj.uima_annotator.lex_analysis.GlossHandler;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalAnalysisConfiguration;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalAnalysisParsingStream;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalAnnotationFactory;
import com.ibm.dltj.uima_annotator.lex_analysis.LowLevelTokenTypeCode;
import com.ibm.dltj.uima_annotator.lex_analysis.PretokenizedParsingStream;
import com.ibm.dltj.uima_annotator.lex_analysis.ProcessLanguageWithNoDictionaries;
import com.ibm.dltj.uima_annotator.lex_analysis.pos.Method;
import com.ibm.icu.util.ULocale;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;

public class jFrostLexAnnotator extends CasAnnotator_ImplBase {

	protected UniLexAnalyzer _lexicalAnalyzer;

	protected CASParsingStream _parsingStream;

	protected LexicalAnalysisConfiguration _configuration;

	protected LowLevelTokenTypeCode _llTokenTypeCodes;

	/**
	 * Resource URIs for the current language; languageInit appends their "default"-language
	 * counterparts after them, so language-specific entries come first.
	 */
	@LanguageSpecificResource(name = "BreakRulesSpec")
	private URI _breakRulesFile;
	@LanguageSpecificResource(name = "DecompositionRulesSpec")
	private URI _decompositionRulesFile;
	@LanguageSpecificResource(name = "LexicalDicts")
	private URI[] _lexicalDictFiles;
	@LanguageSpecificResource(name = "OOVDicts")
	private URI[] _oovDictFiles;
	@LanguageSpecificResource(name = "MultiWordDicts")
	private URI[] _multiWordDictFiles;
	@LanguageSpecificResource(name = "SpellCorrectionDicts")
	private URI[] _spellCorrectionDictFiles;
	@LanguageSpecificResource(name = "SynonymDicts")
	private URI[] _synonymDictFiles;
	@LanguageSpecificResource(name = "VariantDicts")
	private URI[] _variantDictFiles;
	@LanguageSpecificResource(name = "PartOfSpeechDict", externalResourceKey = "Resources", checkExist = true)
	private URI _partOfSpeechDictFile;
	@LanguageSpecificConfigurationParameter(name = "TakmiMap")
	private String[] _takmiMap;

	/**
	 * Fallback URIs taken from the "default" language; they are used alone when the
	 * language-specific array is null or empty.
	 */
	@LanguageSpecificResource(name = "LexicalDicts", language = "default")
	private URI[] _defaultLexicalDictFiles;
	@LanguageSpecificResource(name = "OOVDicts", language = "default")
	private URI[] _defaultOovDictFiles;
	@LanguageSpecificResource(name = "MultiWordDicts", language = "default")
	private URI[] _defaultMultiWordDictFiles;
	@LanguageSpecificResource(name = "SpellCorrectionDicts", language = "default")
	private URI[] _defaultSpellCorrectionDictFiles;
	@LanguageSpecificResource(name = "SynonymDicts", language = "default")
	private URI[] _defaultSynonymDictFiles;
	@LanguageSpecificResource(name = "VariantDicts", language = "default")
	private URI[] _defaultVariantDictFiles;
	@LanguageSpecificResource(name = "PartOfSpeechDict", language = "default")
	private URI _defaultPartOfSpeechDictFile;

	/**
	 * Objects loaded from the URIs above; languageInit replaces them each time it runs, and
	 * process hands them to the analyzer for every document.
	 */
	protected Dictionary _breakRules;
	protected DecompositionRuleSet _decompositionRules;
	protected Dictionary[] _lexicalDicts;
	protected Dictionary[] _oovDicts;
	protected Dictionary[] _multiWordDicts;
	protected Dictionary[] _spellCorrectionDicts;
	protected Dictionary[] _synonymDicts;
	protected Dictionary[] _variantDicts;

	/**
	 * Static, so the same dictionary cache is shared by every instance of this class in the JVM.
	 */
	protected @NonNull static final ConcurrentMemoizer<URI, Dictionary> DICTIONARY_CACHE = new ConcurrentFileMemoizer<>();
	protected final @NonNull Memoizer<URI, Dictionary> _dictionaryCache = Memoizers.newFileMemoizer(DICTIONARY_CACHE);
	/**
	 * Keyed by the locale's language code rather than by URI, so a second POS URI for the same
	 * language gets the method cached for the first one.
	 */
	protected final @NonNull Memoizer<String, Method<?>> _posTagMethodCache = new ReferenceMemoizer<>();
	protected final @NonNull Memoizer<URI, DecompositionRuleSet> _dcrCache = new ReferenceMemoizer<>();

	@ConfigurationParameter(name = "DefaultLanguage")
	protected String _defaultLanguage;

	/**
	 * Parsed by ProcessLanguageWithNoDictionaries.parse; a value outside SKIP, TOKENIZE and ERROR
	 * reaches the default branch, which shares the SKIP behaviour.
	 */
	@ConfigurationParameter(name = "ProcessLanguagesWithNoDictionaries", defaultValue = "skip")
	private String _processLanguagesWithNoDictionaries;

	/**
	 * Chooses the full tokenizing analyzer and stream when true, and the pretokenized pair when
	 * false; createLexicalAnalyzer and createParsingStream both test it, so the two always match.
	 */
	@OutputCapability("uima.tt.TokenAnnotation")
	protected boolean _requireToken;

	public jFrostLexAnnotator() {
		super();
	}

	@Override
	public void initialize(UimaContext context) throws ResourceInitializationException {
		super.initialize(context);

		// Emptied so that a re-initialized annotator loads its resources again instead of reusing
		// objects from an earlier setup.
		_dictionaryCache.clear();
		_posTagMethodCache.clear();
		_dcrCache.clear();
	}

	@Override
	public void typeSystemInit(TypeSystem typeSystem) throws AnalysisEngineProcessException {
		super.typeSystemInit(typeSystem);
		// The annotation factory built in createParsingStream needs these type codes, so this must
		// have run before languageInit builds the stream.
		_llTokenTypeCodes = new LowLevelTokenTypeCode(typeSystem.getLowLevelTypeSystem());
	}

	@Override
	protected void languageInit(@NonNull String language) throws AnalysisEngineProcessException {
		// Fall back to the configured default language when none is given
		if ("x-unspecified".equalsIgnoreCase(language) && _defaultLanguage != null && !_defaultLanguage.isEmpty()) {
			// The match ignores case: with DefaultLanguage "en", "X-Unspecified" becomes "en"
			// before the base class and resource lookup see it.
			language = _defaultLanguage;
			if (_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE, Messages.getFormattedMessage("LexicalAnalyzer__NoLanguage_UsingDefault__FINE", language));
			}
		}

		super.languageInit(language);

		try {
			// Cleared first so that a SKIP return or a thrown exception leaves process with a null
			// analyzer, instead of the analyzer from the previous language.
			_lexicalAnalyzer = null;
			_parsingStream = null;

			// No dictionaries for this language: behave as configured
			if ((_lexicalDictFiles == null || _lexicalDictFiles.length == 0) && (_defaultLexicalDictFiles == null || _defaultLexicalDictFiles.length == 0)) {
				// Only the lexical dictionaries decide this case; with TOKENIZE, loading continues
				// and toDictionary returns empty arrays.
				switch (ProcessLanguageWithNoDictionaries.parse(_processLanguagesWithNoDictionaries)) {
				default:
				case SKIP:
					if (_logger.isLoggable(Level.CONFIG)) {
						_logger.log(Level.CONFIG, Messages.getFormattedMessage(
						"LexicalAnalyzer__NO_DICTS_AVAIL_FOR_LANG_RETURN__WARNING", _ulocale));
					}
					return;
				case TOKENIZE:
					if (_logger.isLoggable(Level.CONFIG)) {
						_logger.log(Level.CONFIG, Messages.getFormattedMessage(
						"LexicalAnalyzer__NO_DICTS_AVAIL_FOR_LANG_TOKENIZE_ONLY__WARNING", _ulocale));
					}
					break;
				case ERROR:
					throw new AnalysisEngineProcessException(new DLTException(Messages.getFormattedMessage(
						"LexicalAnalyzer__NO_DICTS_AVAIL_FOR_LANG__SEVERE", _ulocale)));
				}
			}

			// Order matters: createConfiguration reads the synonym and variant dictionaries and
			// the POS file, createLexicalAnalyzer reads the configuration's language, and
			// createParsingStream reads the configuration.
			_breakRules = toBreakIterator(_breakRulesFile);
			_decompositionRules = toDecompositionRuleSet(_decompositionRulesFile);

			_lexicalDicts = toDictionary(concat(_lexicalDictFiles, _defaultLexicalDictFiles));
			_oovDicts = toDictionary(concat(_oovDictFiles, _defaultOovDictFiles));
			_multiWordDicts = toDictionary(concat(_multiWordDictFiles, _defaultMultiWordDictFiles));
			_spellCorrectionDicts = toDictionary(concat(_spellCorrectionDictFiles, _defaultSpellCorrectionDictFiles));
			_synonymDicts = toDictionary(concat(_synonymDictFiles, _defaultSynonymDictFiles));
			_variantDicts = toDictionary(concat(_variantDictFiles, _defaultVariantDictFiles));
			// Unlike the dictionary arrays, the POS file is not merged: a language-specific file
			// replaces the default one.
			_partOfSpeechDictFile = _partOfSpeechDictFile != null ? _partOfSpeechDictFile : _defaultPartOfSpeechDictFile;

			_configuration = createConfiguration();
			_lexicalAnalyzer = createLexicalAnalyzer();
			
			_parsingStream = createParsingStream();
		} catch (DLTException e) {
			// Each checked failure is wrapped under the same "annotator_exception" key with the
			// original exception kept as the cause.
			throw new AnalysisEngineProcessException("annotator_exception", new Object[0], e);
		} catch (InterruptedException e) {
			throw new AnalysisEngineProcessException("annotator_exception", new Object[0], e);
		} catch (TimeoutException e) {
			throw new AnalysisEngineProcessException("annotator_exception", new Object[0], e);
		} catch (IllegalArgumentException e) {
			throw new AnalysisEngineProcessException("annotator_exception", new Object[0], e);
		} catch (IllegalAccessException e) {
			throw new AnalysisEngineProcessException("annotator_exception", new Object[0], e);
		} catch (SecurityException e) {
			throw new AnalysisEngineProcessException("annotator_exception", new Object[0], e);
		} catch (IOException e) {
			throw new AnalysisEngineProcessException("annotator_exception", new Object[0], e);
		}

		return;
	}

	@Override
	protected void process(@NonNull CAS cas, @Nullable String language) throws AnalysisEngineProcessException {
		super.process(cas, language);
		
		// Null when no language has been initialized yet, or when SKIP applied to the current
		// language.
		if (_lexicalAnalyzer == null) {
            return;
		}

		long startTime = System.currentTimeMillis(); 
		String text = cas.getDocumentText();
		// A null or empty text produces no annotations and skips the reset and close of the
		// stream.
		if ((text == null) || text.isEmpty()) {
            return;
		}

		// Log the number of characters of the text
		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE,Messages.getFormattedMessage("LexicalAnalyzer__Text_Length", Long.valueOf(text.length())));
		}

		try {
			// The parsing stream writes the annotations to the CAS
			_parsingStream.reset(cas, text);
			try {
				// Read from the configuration for every document and logged in hex before the
				// analyzer is opened with them.
				int policy = _configuration.policy();
				int opt = _configuration.opt();
				int sopt = _configuration.sopt();
				int mwBoundarySpan = _configuration.mwBoundarySpan();
				int mwOuputStyle = _configuration.mwOuputStyle();

				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG,Messages.getFormattedMessage("LexicalAnalyzer__Session_Config",  
							Integer.toHexString(policy), Integer.toHexString(opt), Integer.toHexString(sopt),Integer.toHexString(mwBoundarySpan),Integer.toHexString(mwOuputStyle)));
				}

				// Break rules and decomposition rules are pushed to the analyzer only when a URI
				// was given for them.
				if (_breakRules != null) {
					_lexicalAnalyzer.setBreakIteratorByInstance(_breakRules);
				}
				if (_decompositionRules != null) {
					_lexicalAnalyzer.setDecompositionRules(_decompositionRules);
				}
				// The argument order is lexical, OOV, spell-correction, then multi-word; the
				// synonym and variant dictionaries go to the configuration instead of the
				// analyzer.
				_lexicalAnalyzer.setDictionaries(_lexicalDicts, _oovDicts, _spellCorrectionDicts, _multiWordDicts);
				_lexicalAnalyzer.setCaseStrictMode(_configuration.caseStrictMode());

				// open must come before processTextMW; the finally below closes the analyzer even
				// when processing throws.
				_lexicalAnalyzer.open(policy, opt, sopt);
				_lexicalAnalyzer.processTextMW(new StringCharacterIterator(text), _parsingStream, mwBoundarySpan, mwOuputStyle);
			} finally {
				_lexicalAnalyzer.close();
			}
		} catch (DLTException e) {
			throw new AnalysisEngineProcessException("annotator_exception", new Object[0], e);
		} finally {
			// Runs on success, on DLTException, and when reset itself throws; in that last case
			// the analyzer was never opened and is not closed.
			_parsingStream.close();
		}

		// Elapsed milliseconds, covering the reset, the analysis and both closes.
		long endTime = System.currentTimeMillis(); 
		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE,Messages.getFormattedMessage("time.elapsed",  (endTime-startTime)));
		}
	}

	/**
	 * Builds the POS method only when a POS file was resolved, so a null method reaches the
	 * factory otherwise. The parsed configuration and each of its gloss handlers pass through bind
	 * before the configuration is returned.
	 */
	@NonNull
	protected LexicalAnalysisConfiguration createConfiguration() throws IllegalArgumentException, IllegalAccessException, SecurityException, IOException, DLTException, InterruptedException, TimeoutException {
		Method<?> posTagMethod = null;
		if (_partOfSpeechDictFile != null) {
			posTagMethod = bind(toPartOfSpeechMethod(_partOfSpeechDictFile, _ulocale));
		}

		LexicalAnalysisConfiguration configuration = bind(LexicalAnalysisConfiguration.Factory.parse(_ulocale, posTagMethod, _synonymDicts, _variantDicts, _takmiMap));

		for (@SuppressWarnings("null") @NonNull GlossHandler<?> glossHandler : configuration.glossHandlers()) {
			bind(glossHandler);
		}

		return configuration;
	}

	/**
	 * Reads _configuration, so createConfiguration must run first; the language passed comes from
	 * the configuration, not directly from the languageInit argument.
	 */
	@NonNull
	protected UniLexAnalyzer createLexicalAnalyzer() throws DLTException {
		if (_requireToken) {
			return UniLexAnalyzer.getUniLexAnalyzer(_configuration.language());
		}
		return new UniLexAnalyzerPretokenized(_configuration.language());
	}

	/**
	 * The factory combines the configuration, the type codes from typeSystemInit and the base
	 * class's _enableTypeCheck flag; the factory and the chosen stream both pass through bind.
	 */
	@NonNull 
	protected CASParsingStream createParsingStream() throws IllegalArgumentException, IllegalAccessException, SecurityException, IOException, DLTException, InterruptedException, TimeoutException {
		LexicalAnnotationFactory factory = bind(new LexicalAnnotationFactory(_configuration, _llTokenTypeCodes, _enableTypeCheck));
		if (_requireToken) {
			return bind(new LexicalAnalysisParsingStream<>(_configuration, factory));
		}
		return bind(new PretokenizedParsingStream(_configuration, factory));
	}

	/**
	 * Returns null for a null URI. Otherwise the result comes from the dictionary cache keyed by
	 * URI, so the loader, and its log line, run only on a cache miss. This cache is the one
	 * toDictionary uses.
	 */
	@Nullable
	protected Dictionary toBreakIterator(final @Nullable URI uri) throws DLTException {
		if (uri == null) {
            return null;
		}
		return _dictionaryCache.get(uri, new Callable<Dictionary>() {
			@Override
			@SuppressWarnings("null")
			public Dictionary call() throws Exception {
				Dictionary dic = BreakIteratorManager.constructBreakIteratorByURI(uri);
				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("LanguageDictionaries__Loading_Frost_dictionary__CONFIG", uri));
				}
				return dic;
			}
		});
	}

	/**
	 * Decomposition rule sets use a per-instance cache keyed by URI; the log line is written
	 * before the load, so it shows up even when loading fails.
	 */
	@Nullable
	protected DecompositionRuleSet toDecompositionRuleSet(final @Nullable URI uri) throws DLTException {
		if (uri == null) {
            return null;
		}
		return _dcrCache.get(uri, new Callable<DecompositionRuleSet>() {
			@Override
			public DecompositionRuleSet call() throws Exception {
				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("LanguageDictionaries__Loading_Frost_dictionary__CONFIG", uri));
				}
				return DecompositionRuleSetFactory.getDecompositionRulesByURI(uri);
			}
		});
	}

	/**
	 * Never returns null: a null or empty input gives an empty array, null URIs are skipped, and
	 * null cache results are dropped, with order kept. For example, [a, null, b] yields the two
	 * dictionaries for a and b in that order. new File(uri) accepts only "file" URIs.
	 */
	@NonNull
	protected Dictionary[] toDictionary(@Nullable final URI[] uris) throws DLTException {
		if (uris == null || uris.length == 0) {
			return new Dictionary[0];
		}

		ArrayList<Dictionary> dicts = new ArrayList<Dictionary>(uris.length);
		for (int i = 0; i < uris.length; i++) {
			final URI uri = uris[i];
			if (uri == null) {
                continue;
			}
			Dictionary dict = _dictionaryCache.get(uri, new Callable<Dictionary>() {
				@Override
				@SuppressWarnings("null")
				public Dictionary call() throws Exception {
					Dictionary dic = new Dictionary(new File(uri));
					if (_logger.isLoggable(Level.CONFIG)) {
						_logger.log(Level.CONFIG, Messages.getFormattedMessage("LanguageDictionaries__Loading_Frost_dictionary__CONFIG", uri));
					}
					return dic;
				}
			});
			if (dict != null) {
				dicts.add(dict);
			}
		}
		return dicts.toArray(new Dictionary[dicts.size()]);
	}

	/**
	 * The URI takes part only on a cache miss; later calls for the same language return the cached
	 * method whatever URI they pass.
	 */
	@NonNull
	protected Method<?> toPartOfSpeechMethod(final @NonNull URI uri, final @NonNull ULocale ulocale) throws DLTException {
		return _posTagMethodCache.get(ulocale.getLanguage(), new Callable<Method<?>>() {
			@Override
			@SuppressWarnings("null")
			public Method<?> call() throws Exception {
				return Method.newMethod(uri, ulocale);
			}
		});
	}

	/**
	 * Returns null only when both arrays are null or empty, and returns a non-empty argument
	 * itself when the other is empty. Otherwise it copies both into a new array, first then
	 * second: lengths 2 and 3 give a length-5 array, with first at indexes 0–1 and second at 2–4.
	 */
	@Nullable
	protected static URI[] concat(@Nullable URI[] first, @Nullable URI[] second) {
		if (first == null || first.length == 0) {
			return (second == null || second.length == 0) ? null : second;
		}
		if (second == null || second.length == 0) {
			return first;
		}
		URI[] result = new URI[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
