/*
 * Tests language identification. identify runs the engine and returns the document language it
 * leaves in the CAS. The tests cover accept lists and the fallbacks used when the guess is not
 * accepted, the document features used when no parameters are set, the mode that only identifies
 * unspecified input, the candidate list and its limit, and texts that are empty or have no
 * letters.
 */
package com.ibm.langware.annotator;

import static com.ibm.dltj.uima_annotator.UimaTestSupport.cas;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.junit.Test;

public class LangIDAnnotatorTest {

	private static final String GERMAN = "Der schnelle braune Fuchs springt über den faulen Hund und geht dann nach Hause.";
	private static final String ENGLISH = "The quick brown fox jumps over the lazy dog and then goes home to sleep.";

	private static String identify(AnalysisEngine engine, String text, String language) throws Exception {
		CAS cas = cas(engine, text, language);
		engine.process(cas);
		// The input language is passed in so that each test can show whether the engine overwrites
		// it or keeps it.
		return cas.getDocumentLanguage();
	}

	@Test
	public void setsTheLanguageOfTheText() throws Exception {
		AnalysisEngine engine = engine("jFrostLangIDAnnotator");
		assertEquals("de", identify(engine, GERMAN, "x-unspecified"));
		// The preset "fr" is replaced by the detected "en".
		assertEquals("en", identify(engine, ENGLISH, "fr"));
	}

	@Test
	public void acceptAndFallbackLanguages() throws Exception {
		AnalysisEngine accept = engine("jFrostLangIDAnnotator", "AcceptLanguage", new String[] { "fr", "en" });
		assertEquals("en", identify(accept, ENGLISH, null));
		// German is not in the accept list and no fallback is set, so the result is
		// "x-unspecified".
		assertEquals("x-unspecified", identify(accept, GERMAN, null));

		AnalysisEngine fallback = engine("jFrostLangIDAnnotator", "AcceptLanguage", new String[] { "fr" },
				"FallbackLanguage", "it");
		assertEquals("it", identify(fallback, GERMAN, null));

		AnalysisEngine first = engine("jFrostLangIDAnnotator", "AcceptLanguage", new String[] { "fr", "es" },
				"UseTheFirstAcceptLangAsFallBack", true);
		// With UseTheFirstAcceptLangAsFallBack set, the first accepted language, "fr", is used
		// when German is rejected.
		assertEquals("fr", identify(first, GERMAN, null));
	}

	@Test
	public void documentAcceptAndFallbackFeaturesServeWhenParametersAreUnset() throws Exception {
		AnalysisEngine engine = engine("jFrostLangIDAnnotator");
		CAS cas = cas(engine, GERMAN, null);
		FeatureStructure document = cas.getDocumentAnnotation();
		Type type = document.getType();
		// The accept array must be set on the document before its slot can be filled. No parameter
		// is set on the engine, so these features apply: "sv" rejects German, and the fallback
		// "da" is used.
		document.setFeatureValue(type.getFeatureByBaseName("acceptLanguage"), cas.createStringArrayFS(1));
		((org.apache.uima.cas.StringArrayFS) document.getFeatureValue(type.getFeatureByBaseName("acceptLanguage"))).set(0, "sv");
		document.setStringValue(type.getFeatureByBaseName("fallbackLanguage"), "da");
		engine.process(cas);
		assertEquals("da", cas.getDocumentLanguage());
	}

	@Test
	public void onlyUnspecifiedInputLanguageIsIdentified() throws Exception {
		AnalysisEngine engine = engine("jFrostLangIDAnnotator", "AcceptOnlyUnspecifiedInputLang", true);
		// A preset "fr" is kept as it is, even for German text, while "x-unspecified" is replaced.
		assertEquals("fr", identify(engine, GERMAN, "fr"));
		assertEquals("de", identify(engine, GERMAN, "x-unspecified"));
	}

	@Test
	public void candidatesListHoldsTheGuessesUpToMaxTopLanguages() throws Exception {
		AnalysisEngine all = engine("jFrostLangIDAnnotator", "UnknownProcessing", false);
		List<String> candidates = candidates(all, ENGLISH);
		assertEquals("en", candidates.get(0));
		assertTrue(candidates.toString(), candidates.size() > 2);

		AnalysisEngine top = engine("jFrostLangIDAnnotator", "UnknownProcessing", false, "MaxTopLanguages", 2);
		// MaxTopLanguages 2 returns the first two entries of the full list, in the same order.
		assertEquals(candidates.subList(0, 2), candidates(top, ENGLISH));
	}

	private static List<String> candidates(AnalysisEngine engine, String text) throws Exception {
		CAS cas = cas(engine, text, null);
		engine.process(cas);
		FeatureStructure document = cas.getDocumentAnnotation();
		FeatureStructure list = document.getFeatureValue(document.getType().getFeatureByBaseName("languageCandidates"));
		List<String> out = new ArrayList<String>();
		// The loop walks the feature-structure list until it reaches the empty-list node, and
		// takes the language from the pair in each head. It assumes the list feature is set.
		while (list.getType().getName().equals(CAS.TYPE_NAME_NON_EMPTY_FS_LIST)) {
			FeatureStructure pair = list.getFeatureValue(list.getType().getFeatureByBaseName("head"));
			out.add(pair.getStringValue(pair.getType().getFeatureByBaseName("language")));
			list = list.getFeatureValue(list.getType().getFeatureByBaseName("tail"));
		}
		return out;
	}

	@Test
	public void emptyAndLetterlessTexts() throws Exception {
		AnalysisEngine engine = engine("jFrostLangIDAnnotator");
		// Empty text keeps the preset "fr", while digits alone give "x-unspecified".
		assertEquals("fr", identify(engine, "", "fr"));
		assertEquals("x-unspecified", identify(engine, "12345 67890", "fr"));
		CAS cas = cas(engine, "", "fr");
		engine.process(cas);
		FeatureStructure document = cas.getDocumentAnnotation();
		// Empty text leaves the candidate list unset, so candidates could not be used on such a
		// document.
		assertNull(document.getFeatureValue(document.getType().getFeatureByBaseName("languageCandidates")));
	}
}
