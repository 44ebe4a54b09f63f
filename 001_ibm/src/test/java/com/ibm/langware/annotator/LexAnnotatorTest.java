/*
 * Tests that run a lexical analysis engine over short English and French texts and read back what
 * it wrote into the CAS: paragraph, sentence and token spans, each token's lemma key, multi-word
 * units, concept annotations from glosses and synonym lists. Each test builds the engine through
 * engine, sometimes with extra arguments such as a parameter name and value. analyze fills and
 * processes a CAS, and spans or lemmas then flatten the annotations into strings, so one list
 * equality checks a whole result. The pretokenized test instead writes its own tokens before
 * processing and runs the engine twice on the same CAS.
 */
package com.ibm.langware.annotator;

import static com.ibm.dltj.uima_annotator.UimaTestSupport.annotate;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.cas;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.engine;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.spans;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.junit.Test;

public class LexAnnotatorTest {

	/**
	 * Every token lookup below fetches its features from this type, so the name must exist in the
	 * engine's type system or getType returns null and the feature lookups fail.
	 */
	private static final String TOKEN = "uima.tt.TokenAnnotation";

	/**
	 * The CAS gets its text and language before process runs, and the language decides which
	 * dictionaries apply, as languagesWithNoDictionaries shows.
	 */
	private static CAS analyze(AnalysisEngine engine, String text, String language) throws Exception {
		CAS cas = cas(engine, text, language);
		engine.process(cas);
		return cas;
	}

	/** The tokens as "text/lemma". */
	private static List<String> lemmas(CAS cas) {
		List<String> out = new ArrayList<String>();
		Type token = cas.getTypeSystem().getType(TOKEN);
		// The annotation index yields tokens by ascending begin and, at equal begins, the longer
		// span first, which is why a multi-word token precedes its constituents in the expected
		// lists.
		FSIterator<AnnotationFS> it = cas.getAnnotationIndex(token).iterator();
		while (it.hasNext()) {
			AnnotationFS a = it.next();
			FeatureStructure lemma = a.getFeatureValue(token.getFeatureByBaseName("lemma"));
			// A token with no lemma adds only its text, so "cats" with key "cat" gives "cats/cat"
			// while "." gives ".".
			out.add(a.getCoveredText() + (lemma == null ? "" : "/" + lemma.getStringValue(lemma.getType().getFeatureByBaseName("key"))));
		}
		return out;
	}

	@Test
	public void writesParagraphsSentencesTokensAndLemmas() throws Exception {
		AnalysisEngine engine = engine("jFrostLexAnnotator");
		CAS cas = analyze(engine, "The cats ran. A zorblax ran!\n\nIt runs.", "en");
		// "It runs." begins at 30: the first paragraph is 28 characters long and the blank line
		// adds two newlines.
		assertEquals(List.of("The cats ran. A zorblax ran!@0", "It runs.@30"), spans(cas, "uima.tt.ParagraphAnnotation"));
		assertEquals(List.of("The cats ran.@0", "A zorblax ran!@14", "It runs.@30"), spans(cas, "uima.tt.SentenceAnnotation"));
		// "zorblax" is still a token, but as an unknown word it has no lemma.
		assertEquals(List.of("The/the", "cats/cat", "ran/run", ".", "A/a", "zorblax", "ran/run", "!", "It/it", "runs/run", "."), lemmas(cas));
		assertEquals(List.of(".@12", "!@27", ".@37"), spans(cas, "uima.tt.PunctuationToken"));
		// The eleven tokens minus the three punctuation tokens leave eight words.
		assertEquals(8, spans(cas, "uima.tt.WordToken").size());
	}

	@Test
	public void longTextSharesOneLemmaPerEntry() throws Exception {
		// The text has 800 sentences, but only six lemma keys (the, big, cat, run, a, dog).
		// Together with the punctuation tokens, which carry no lemma, that makes seven distinct
		// references, so each entry's lemma structure is shared by all of its occurrences.
		CAS cas = analyze(engine("jFrostLexAnnotator"), "The big cat runs. A big dog runs. ".repeat(400), "en");
		Type token = cas.getTypeSystem().getType(TOKEN);
		Set<Integer> lemmas = new HashSet<Integer>();
		for (AnnotationFS a : cas.getAnnotationIndex(token)) {
			lemmas.add(cas.getLowLevelCAS().ll_getFSRef(a.getFeatureValue(token.getFeatureByBaseName("lemma"))));
		}
		assertEquals(7, lemmas.size());
	}

	@Test
	public void pretokenizedDictionaryWordsAreMatchesOnEveryPass() throws Exception {
		AnalysisEngine engine = engine("jFrostLexAnnotatorPretokenized");
		CAS cas = cas(engine, "The zorblax ran.", "en");
		// The four spans cover "The", "zorblax", "ran" and ".", with the period starting where
		// "ran" ends.
		for (int[] span : new int[][] { { 0, 3 }, { 4, 11 }, { 12, 15 }, { 15, 16 } }) {
			annotate(cas, TOKEN, span[0], span[1]);
		}
		Type token = cas.getTypeSystem().getType(TOKEN);
		// A second pass on the same CAS must leave exactly the same four tokens and flags, so the
		// engine reuses the tokens already present instead of adding new ones.
		for (int pass = 0; pass < 2; pass++) {
			engine.process(cas);
			List<String> matches = new ArrayList<String>();
			for (FSIterator<AnnotationFS> it = cas.getAnnotationIndex(token).iterator(); it.hasNext();) {
				AnnotationFS a = it.next();
				matches.add(a.getCoveredText() + "=" + a.getBooleanValue(token.getFeatureByBaseName("dictionaryMatch")));
			}
			assertEquals(List.of("The=true", "zorblax=false", "ran=true", ".=false"), matches);
		}
	}

	@Test
	public void languagesWithNoDictionaries() throws Exception {
		// By default a language with no dictionary gets no tokens at all.
		assertEquals(List.of(), spans(analyze(engine("jFrostLexAnnotator"), "Le chat dort.", "fr"), TOKEN));
		// With "Tokenize" the French text is split into tokens, but none of them gets a lemma.
		assertEquals(List.of("Le", "chat", "dort", "."),
				lemmas(analyze(engine("jFrostLexAnnotator", "ProcessLanguagesWithNoDictionaries", "Tokenize"), "Le chat dort.", "fr")));
		try {
			// With "error", process must throw, and fail() is reached only if it does not.
			analyze(engine("jFrostLexAnnotator", "ProcessLanguagesWithNoDictionaries", "error"), "Le chat dort.", "fr");
			fail();
		} catch (AnalysisEngineProcessException expected) {
			// no dictionary for fr
		}
	}

	@Test
	public void defaultLanguageServesUnspecifiedDocuments() throws Exception {
		// Without DefaultLanguage an unspecified document gets no tokens; with it set to "en" the
		// text is processed as English.
		assertEquals(List.of(), lemmas(analyze(engine("jFrostLexAnnotator"), "The cats.", "x-unspecified")));
		assertEquals(List.of("The/the", "cats/cat", "."),
				lemmas(analyze(engine("jFrostLexAnnotator", "DefaultLanguage", "en"), "The cats.", "x-unspecified")));
	}

	@Test
	public void multiWordUnitsWithAndWithoutConstituents() throws Exception {
		String text = "They live in New York City.";
		CAS with = analyze(engine("jFrostLexAnnotator"), text, "en");
		// "They live in " is 13 characters long, so the unit begins at 13.
		assertEquals(List.of("New York City@13"), spans(with, "com.ibm.dlt.uimatypes.MWU"));
		// Only "York" among the constituents has a lemma of its own.
		assertEquals(List.of("They/they", "live/live", "in/in", "New York City/New York City", "New", "York/York", "City", "."),
				lemmas(with));

		// With mwu_only the unit is written without its constituent tokens.
		CAS without = analyze(engine("jFrostLexAnnotator", "MWStyle", "mwu_only"), text, "en");
		assertEquals(List.of("They/they", "live/live", "in/in", "New York City/New York City", "."), lemmas(without));
	}

	@Test
	public void multiWordUnitAnnotatedAsATokenIsWrittenAsOne() throws Exception {
		AnalysisEngine engine = engine("jFrostLexAnnotator");
		engine.setConfigParameterValue("en", "MultiWordDicts", new String[] { "token-mw.dic" });
		// reconfigure is needed for the new MultiWordDicts value to reach the annotator before the
		// next process call.
		engine.reconfigure();
		assertEquals(List.of("The/the", "big cat/big cat", "big/big", "cat/cat", "."), lemmas(analyze(engine, "The big cat.", "en")));
	}

	@Test
	public void genericAnnotationsFromGlosses() throws Exception {
		CAS cas = analyze(engine("jFrostLexAnnotator"), "IBM lives in New York.", "en");
		Type concept = cas.getTypeSystem().getType("com.ibm.dltj.uima.Concept");
		List<String> found = new ArrayList<String>();
		FSIterator<AnnotationFS> it = cas.getAnnotationIndex(concept).iterator();
		while (it.hasNext()) {
			AnnotationFS a = it.next();
			found.add(a.getCoveredText() + ":" + a.getStringValue(concept.getFeatureByBaseName("name")) + ":"
					+ a.getIntValue(concept.getFeatureByBaseName("weight")));
		}
		// A multi-word unit whose glosses annotate is written as that annotation only.
		assertEquals(List.of("IBM:company:3", "New York:city:0"), found);
		// "New York" appears only as a Concept, so no MWU annotation is written for it.
		assertEquals(List.of(), spans(cas, "com.ibm.dlt.uimatypes.MWU"));
		assertEquals(List.of(), spans(analyze(engine("jFrostLexAnnotator", "CreateGenericAnnotations", false),
				"IBM lives here.", "en"), "com.ibm.dltj.uima.Concept"));
	}

	@Test
	public void synonymsOfTokens() throws Exception {
		CAS cas = analyze(engine("jFrostLexAnnotator"), "The big cat.", "en");
		Type token = cas.getTypeSystem().getType(TOKEN);
		List<String> synonyms = new ArrayList<String>();
		FSIterator<AnnotationFS> it = cas.getAnnotationIndex(token).iterator();
		while (it.hasNext()) {
			AnnotationFS a = it.next();
			FeatureStructure list = a.getFeatureValue(token.getFeatureByBaseName("synonymEntries"));
			// The synonym list is a linked FSList: the loop reads head and follows tail until it
			// reaches a list that is no longer a non-empty node.
			while (list.getType().getName().equals(CAS.TYPE_NAME_NON_EMPTY_FS_LIST)) {
				FeatureStructure head = list.getFeatureValue(list.getType().getFeatureByBaseName("head"));
				synonyms.add(a.getCoveredText() + "=" + head.getStringValue(head.getType().getFeatureByBaseName("key")));
				list = list.getFeatureValue(list.getType().getFeatureByBaseName("tail"));
			}
		}
		assertTrue(synonyms.toString(), synonyms.containsAll(List.of("big=large", "big=huge", "cat=feline")));
		// containsAll together with a size of three means these three pairs are the only synonyms,
		// so "The" and "." have none.
		assertEquals(3, synonyms.size());
	}
}
