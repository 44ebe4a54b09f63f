/*
 * Identifies the natural language of a CAS document's text with a LangID session and a dictionary,
 * then writes the chosen language, and optionally a ranked list of language candidates, onto the
 * document annotation. initialize builds the session from configuration parameters and loads the
 * dictionary through a static cache keyed by dictionary URI. process runs identification and
 * filters the guesses through accept languages taken from configuration or from the document
 * annotation. When the result is x-unspecified it substitutes a fallback language if one exists,
 * then writes the results through the low-level CAS. The single session field is opened with the
 * dictionary for each document and closed in a finally block.
 */
package com.ibm.langware.annotator;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.LangIDSession;
import com.ibm.dltj.LanguageGuess;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.dltj.common.cache.ConcurrentFileMemoizer;
import com.ibm.dltj.common.cache.ConcurrentMemoizer;
import com.ibm.dltj.uima_annotator.component.CasAnnotator_ImplBase;
import com.ibm.dltj.uima_annotator.component.ConfigurationParameter;
import com.ibm.dltj.uima_annotator.component.LowLevelFeatureCode;
import com.ibm.dltj.uima_annotator.component.LowLevelTypeCode;
import com.ibm.dltj.uima_annotator.component.OutputCapability;
import com.ibm.dltj.uima_annotator.component.Resource;

import java.io.File;
import java.net.URI;
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.text.Language;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;

public class jFrostLangIDAnnotator extends CasAnnotator_ImplBase {

	/**
	 * Created once in initialize; each process call opens it with the dictionary and closes it in
	 * the finally block.
	 */
	private LangIDSession _session;

	@Resource(name="LangIDDictName")
	private URI _dictName;
	/**
	 * Taken from DICTIONARY_CACHE in initialize; process returns without setting a language while
	 * this is null.
	 */
	private Dictionary _dict;
	@ConfigurationParameter(name="TieDelta", defaultValue="1")
	private int _tieDelta;
	@ConfigurationParameter(name="MaxCharsToExamine", defaultValue="0")
	private int _maxCharsToExamine;
	@ConfigurationParameter(name="UnknownProcessing", defaultValue="true")
	private boolean _unknownProcessing;
	/** The maximum number of top languages to be stored in the CAS (0=no limit). */
	@ConfigurationParameter(name="MaxTopLanguages", defaultValue="0")
	private int _maxNumTopLanguages;
	/**
	 * An empty array is turned into null in initialize, so only a non-empty list overrides the
	 * document annotation's acceptLanguage feature.
	 */
	@ConfigurationParameter(name="AcceptLanguage")
	private String[] _acceptLanguages;
	/**
	 * An empty string is turned into null in initialize; a non-null value overrides the document
	 * annotation's fallbackLanguage feature.
	 */
	@ConfigurationParameter(name="FallbackLanguage")
	private String _fallbackLanguage;
	/**
	 * When true, only documents whose incoming language normalizes to x-unspecified are
	 * identified.
	 */
	@ConfigurationParameter(name="AcceptOnlyUnspecifiedInputLang", defaultValue="false")
	private boolean _acceptOnlyUnspecifiedInputLang;
	/**
	 * When accept languages are present and no guess matches any of them, getBestLanguage returns
	 * the first accept language instead of x-unspecified.
	 */
	@ConfigurationParameter(name="UseTheFirstAcceptLangAsFallBack", defaultValue="false")
	private boolean _useTheFirstAcceptLangAsFallBack;

	/** The standard list of x-unspecified languages. */
	private static final String[] UNSPECIFIED_LANGUAGES
	= new String[]{ "STL", "x-STL", "CTL", "x-CTL" };

	/**
	 * When false, process returns right after calling super.process and writes nothing.
	 */
	@OutputCapability("uima.tcas.DocumentAnnotation:language")
	private boolean _requireLanguage;
	/**
	 * Controls whether the languageCandidates list is built after the language is set.
	 */
	@OutputCapability("uima.tcas.DocumentAnnotation:languageCandidates")
	private boolean _requireLanguageCandidates;

	@LowLevelTypeCode(CAS.TYPE_NAME_EMPTY_FS_LIST)
	private int _tEmptyFSList;

	@LowLevelTypeCode(CAS.TYPE_NAME_NON_EMPTY_FS_LIST)
	private int _tNonEmptyFSList;
	
	/**
	 * Optional type and feature codes; getAcceptLanguages and getFallbackLanguage treat a feature
	 * code of 0 as the feature being absent from the type system.
	 */
	@LowLevelTypeCode(value="uima.tt.LanguageConfidencePair", optional=true)
	private int _tLanguageConfidencePair;

	@LowLevelFeatureCode(CAS.TYPE_NAME_NON_EMPTY_FS_LIST + ":" + CAS.FEATURE_BASE_NAME_HEAD)
	private int _fHead;
	@LowLevelFeatureCode(CAS.TYPE_NAME_NON_EMPTY_FS_LIST + ":" + CAS.FEATURE_BASE_NAME_TAIL)
	private int _fTail;

	@LowLevelFeatureCode(optional=true, value="uima.tt.LanguageConfidencePair:language")
	private int _fLanguage;
	@LowLevelFeatureCode(optional=true, value="uima.tt.LanguageConfidencePair:languageConfidence")
	private int _fLanguageConfidence;
	@LowLevelFeatureCode(optional=true, value="uima.tcas.DocumentAnnotation:languageCandidates")
	private int _fLanguageCandidates;
	@LowLevelFeatureCode(optional=true, value="uima.tcas.DocumentAnnotation:acceptLanguage")
	private int _fAcceptLanguage;
	@LowLevelFeatureCode(optional=true, value="uima.tcas.DocumentAnnotation:fallbackLanguage")
	private int _fFallbackLanguage;

	/**
	 * Static, so every instance of this annotator in the JVM shares it, and annotators configured
	 * with the same URI share one Dictionary; the Callable passed to get loads a dictionary when
	 * the cache needs one.
	 */
	@NonNull
	private final static ConcurrentMemoizer<URI, Dictionary> DICTIONARY_CACHE
	= new ConcurrentFileMemoizer<URI,Dictionary>();

	@Override
	public void initialize(UimaContext context)
		throws ResourceInitializationException
	{
		super.initialize(context);

		/*
		 * Create and initialize the language identification session.
		 */
		try {
			_session = new LangIDSession();
			_session.setTieDelta(_tieDelta);
			_session.setMaxCharsToExamine(_maxCharsToExamine);
			_session.unknownProcessing(_unknownProcessing);

			// Minor bookkeeping of UimaDLTJ parameters
			if(_acceptLanguages != null && _acceptLanguages.length == 0) {
				_acceptLanguages = null;
			}
			if(_fallbackLanguage != null && _fallbackLanguage.isEmpty()) {
				_fallbackLanguage = null;
			}

			/* Load the Dictionaries */
			_dict = DICTIONARY_CACHE.get(_dictName, new Callable<Dictionary>() {
				@Override
				public Dictionary call() throws Exception {
					// new File(URI) throws IllegalArgumentException unless the URI is an absolute
					// hierarchical file URI.
					final Dictionary dic = new Dictionary(new File(_dictName));
					if(_logger.isLoggable(Level.CONFIG)) {
						_logger.log(
								Level.CONFIG,
								Messages.getFormattedMessage(
										"LanguageDictionaries__Loading_Frost_dictionary__CONFIG",
										_dictName));
					}

					return dic;
				}
			});
		} catch (DLTException e) {
			// Construction and loading failures of the LangID library are rethrown as
			// initialization failures.
			throw new ResourceInitializationException("annotator_initialization_failed", new Object[0], e);
		}

		if(_logger.isLoggable(Level.FINEST)) {
			_logger.log(Level.FINEST, Messages.getFormattedMessage("LangIDAnalyzer__Chars_To_Examine__FINER",_maxCharsToExamine));
		}
	}

	@Override
	protected void process(@NonNull CAS cas, @Nullable String language)
		throws AnalysisEngineProcessException
	{
		// The superclass always receives x-unspecified; the caller's language argument is still
		// used by the check below.
		super.process(cas, "x-unspecified");
		
		if(!_requireLanguage) {
			return;
		}

		// Normalizing first means an incoming value only needs to normalize to x-unspecified to
		// pass.
		if(_acceptOnlyUnspecifiedInputLang &&
				!"x-unspecified".equals(Language.normalize(language))) {
			return;
		}

		if(_dict == null) {
			return;
		}

		long startTime = System.currentTimeMillis();
		try {
			final String text = cas.getDocumentText();

			// A null or empty text leaves the document language unchanged.
			if(text == null || text.isEmpty()) {
				if(_logger.isLoggable(Level.FINER)) {
					_logger.log(Level.FINER, Messages.getMessage("LangIDAnalyzer__Empty_Document_Encountered__FINER"));
				}
				return;
			}

			// The session is opened per document, with just this one dictionary.
			_session.open(new Dictionary[]{ _dict });
			final LanguageGuess[] languageGuesses =
					_session.identifyLanguage(new StringCharacterIterator(text));
				
			if(_logger.isLoggable(Level.FINEST)) {
				for(LanguageGuess languageGuess : languageGuesses) {
					_logger.log(
							Level.FINEST,
							languageGuess.getLanguage() + "(" +
							languageGuess.getConfidence() + ")," );
				}
			}
			
			final LowLevelCAS llCas = cas.getLowLevelCAS();
			// Address of the document annotation; both accept and fallback lookups and the
			// candidate list use it.
			final int aDocument = llCas.ll_getFSRef(cas.getDocumentAnnotation());
		
			final String[] acceptLanguages = getAcceptLanguages(llCas, aDocument);
			if(_logger.isLoggable(Level.FINEST)) {
				_logger.log(
						Level.FINEST,
						Messages.getFormattedMessage(
								"LangIDAnalyzer__Setting_Accept_Languages__FINER",
								Arrays.toString(acceptLanguages)));
			}
			
			// Guesses are in descending confidence, so with no accept languages this is the top
			// guess, or x-unspecified when there are none.
			String newLanguage = getBestLanguage(languageGuesses, acceptLanguages);

			// We add an additional resort to a fallback language if LangID cannot detect one
			if(newLanguage.equals("x-unspecified")) {
				if(_logger.isLoggable(Level.FINEST)) {
					_logger.log(
							Level.FINEST,
							Messages.getFormattedMessage(
									"LangIDAnalyzer__Unknown_Language_Encountered__FINER",
									text.length()>80 ? text.substring(0, 80) : text));
				}

				final String fallback = getFallbackLanguage(llCas, aDocument);
				if(fallback != null) {
					newLanguage = fallback;
					if(_logger.isLoggable(Level.FINEST)) {
						_logger.log(
								Level.FINEST,
								Messages.getFormattedMessage(
										"LangIDAnalyzer__Setting_Fallback_Language__FINER",
										fallback));
					}
				}
			}
		
			cas.setDocumentLanguage(newLanguage);

			if(_requireLanguageCandidates) {
				// The candidate list holds every guess (up to MaxTopLanguages), not only those
				// that passed accept filtering.
				createLanguageCandidatesFS(llCas, aDocument, languageGuesses);
			}
		
			if(_logger.isLoggable(Level.FINEST)) {
				_logger.log(
						Level.FINEST,
						Messages.getFormattedMessage(
								"LangIDAnalyzer__Setting_Language_To__FINER",
								newLanguage));
			}
		} catch (DLTException e) {
			if(_logger.isLoggable(Level.WARNING)) {
				_logger.log(
						Level.WARNING,
						Messages.getFormattedMessage("LANGWARE_LANGID_EXCEPTION_ENCOUNTERED__SEVERE", e));
			}
			// The exception is logged and rethrown; the finally block still closes the session.
			throw new AnalysisEngineProcessException(e);
		} finally {
			_session.close();
		}

		long endTime = System.currentTimeMillis();
		if(_logger.isLoggable(Level.FINEST))
			_logger.log(Level.FINEST, Messages.getFormattedMessage("time.elapsed", endTime-startTime));
	}

	@NonNull
	private String getBestLanguage(
		@NonNull LanguageGuess[] languageGuesses,
		@Nullable String[] acceptLanguages)
	{
		// Example: guesses [fr, en] with no accept languages give fr.
		if(acceptLanguages == null) {
			return languageGuesses.length == 0 ?
					"x-unspecified" :
						getLanguageName(languageGuesses[0].getLanguage());
		}

		/*
		 * Find the first guess which is a partial match with an accepted language.
		 * We know that LanguageGuesses are returned by LangID in descending confidence.
		 */
		for(final LanguageGuess languageGuess : languageGuesses) {
			final String language = getLanguageName(languageGuess.getLanguage());
			final Language gl = new Language(languageGuess.getLanguage());

			for(String acceptLanguage : acceptLanguages) {
				final Language al = new Language(acceptLanguage);

				// prefer full-language matches
				if(gl.getFullLanguage().equals(al.getFullLanguage())) {
					return language;
				}

				// fall back to partial matches
				if(gl.getLanguagePart().equals(al.getFullLanguage())) {
					return language;
				}
			}
		}

		if(_useTheFirstAcceptLangAsFallBack) {
			// Safe to index: a configured list is non-empty after initialize, and a list read from
			// the document is returned only when its size is non-zero. This value is returned as
			// given, without getLanguageName mapping.
			return acceptLanguages[0];
		}

		return "x-unspecified";
	}

	@Nullable
	private String[] getAcceptLanguages(
		@NonNull LowLevelCAS llCas,
		int aDocument )
	{
		// The configured list takes precedence over the document's acceptLanguage feature; null is
		// returned when the feature is absent, unset or an empty array.
		assert aDocument != 0;

		if(_acceptLanguages != null) {
			return _acceptLanguages;
		}

		if(_fAcceptLanguage == 0)
			return null;

		final int aAcceptLanguage = llCas.ll_getRefValue(aDocument, _fAcceptLanguage, _enableTypeCheck);
		if(aAcceptLanguage == 0)
			return null;

		final int nAcceptLanguage = llCas.ll_getArraySize(aAcceptLanguage);
		if(nAcceptLanguage == 0)
			return null;

		String[] acceptLanguages = new String[nAcceptLanguage];
		for(int i=0; i<nAcceptLanguage; i++) {
			acceptLanguages[i] = llCas.ll_getStringArrayValue(aAcceptLanguage, i, _enableTypeCheck);
		}

		return acceptLanguages;
	}

	@Nullable
	private String getFallbackLanguage(
		@NonNull LowLevelCAS llCas,
		int aDocument )
	{
		assert aDocument != 0;

		// Precedence matches getAcceptLanguages: configuration first, then the document's
		// fallbackLanguage feature, with null or empty treated as none.
		if(_fallbackLanguage != null) {
			return _fallbackLanguage;
		}

		if(_fFallbackLanguage == 0)
			return null;

		final String fallbackLanguage = llCas.ll_getStringValue(aDocument, _fFallbackLanguage, _enableTypeCheck);
		return fallbackLanguage == null || fallbackLanguage.isEmpty() ? null : fallbackLanguage;
	}

	/**
	 * Creates a list of identified languages, with decreasing confidence scores. Respect maxNumTopLanguages.
	 *
	 * @param lowLevelCas
	 * @param aDocument
	 * @param languageGuesses
	 */
	private int createLanguageCandidatesFS(
			@NonNull LowLevelCAS lowLevelCas,
			int aDocument,
			@NonNull LanguageGuess[] languageGuesses )
	{
		assert aDocument != 0;

		/*
		 * languageGuesses is returns in decreasing confidence, so work backwards
		 * so that we can start with an empty CAS list and work backwards to the
		 * highest scoring languages.
		 */

		int aLanguageCandidates = lowLevelCas.ll_createFS(_tEmptyFSList);
		// A MaxTopLanguages of 0, or one not below the guess count, keeps all guesses. Example: 5
		// guesses and a limit of 2 give 2; i=1 makes a node holding guess 1 whose tail is the
		// empty list, then i=0 makes a node holding guess 0 whose tail is that node, giving
		// guess0, guess1, empty.
		final int maxTopLanguages =
			0 < _maxNumTopLanguages && _maxNumTopLanguages < languageGuesses.length ?
				_maxNumTopLanguages : languageGuesses.length;
		for(int i=maxTopLanguages-1; i>=0; i--) {
			// Each pair stores the mapped language name and its confidence as a float.
			final int aLanguageConfidencePair = lowLevelCas.ll_createFS(_tLanguageConfidencePair);

			lowLevelCas.ll_setStringValue(aLanguageConfidencePair, _fLanguage, getLanguageName(languageGuesses[i].getLanguage()), _enableTypeCheck);
			lowLevelCas.ll_setFloatValue(aLanguageConfidencePair, _fLanguageConfidence, languageGuesses[i].getConfidence(), _enableTypeCheck);
			final int aNewLanguageCandidates = lowLevelCas.ll_createFS(_tNonEmptyFSList);
			lowLevelCas.ll_setRefValue(aNewLanguageCandidates, _fHead, aLanguageConfidencePair, _enableTypeCheck);
			// Linking to the previous head prepends, which is why the loop runs from the
			// lowest-ranked kept guess up to the top one.
			lowLevelCas.ll_setRefValue(aNewLanguageCandidates, _fTail, aLanguageCandidates, _enableTypeCheck);
			aLanguageCandidates = aNewLanguageCandidates;
		}

		// The finished list replaces the document annotation's languageCandidates value; the
		// returned head address is not used by process.
		lowLevelCas.ll_setRefValue(aDocument, _fLanguageCandidates, aLanguageCandidates, _enableTypeCheck);

		return aLanguageCandidates;
	}

	/**
	 * Maps any entry of UNSPECIFIED_LANGUAGES, compared case-insensitively (so stl and X-CTL
	 * match), to x-unspecified and returns every other name unchanged.
	 */
	@NonNull
	private static String getLanguageName(@NonNull final String languageName) {

		/*
		 *  LangID may identify stuff as x-unspecified (we refer to this set of basic languages as "unspecified"), and
		 *  the following will make sure that such languages match the way in which uima tries to let them live.
		 *  Currently the acceptable configuration and constant values for these languages is "x-unspecified".
		 */
		for (final String unspecifiedLanguage : UNSPECIFIED_LANGUAGES) {
			if (languageName.equalsIgnoreCase(unspecifiedLanguage)) {
				return "x-unspecified";
			}
		}

		return languageName;
	}
}
