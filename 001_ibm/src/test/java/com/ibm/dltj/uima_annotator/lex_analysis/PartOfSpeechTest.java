/*
 * Tests part-of-speech tagging in the lexical engine. The file named in PartOfSpeechDict chooses
 * the kind of tagger by its extension: map, rules or crf. tagged prints each token as
 * text/lemma/posTag/takmiPOS. The fixed text has "running" twice, once after "is" and once after
 * "The", which shows whether a tagger takes the context into account.
 */
package com.ibm.dltj.uima_annotator.lex_analysis;

import static com.ibm.dltj.uima_annotator.UimaTestSupport.annotate;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.cas;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.engine;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.spans;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.junit.Test;

public class PartOfSpeechTest {

	private static final String TEXT = "It is running. The running cat.";

	private static AnalysisEngine withPartOfSpeech(String descriptor, String file) throws Exception {
		AnalysisEngine engine = engine(descriptor);
		if (file != null) {
			// The dictionary is set in the "en" language group, and its path is relative to
			// "desc/pos/".
			engine.setConfigParameterValue("en", "PartOfSpeechDict", "desc/pos/" + file);
			engine.reconfigure();
		}
		return engine;
	}

	/** The tokens as "text/lemma/posTag/takmiPOS". */
	private static List<String> tagged(CAS cas) {
		List<String> out = new ArrayList<String>();
		Type token = cas.getTypeSystem().getType("uima.tt.TokenAnnotation");
		FSIterator<AnnotationFS> it = cas.getAnnotationIndex(token).iterator();
		while (it.hasNext()) {
			AnnotationFS a = it.next();
			FeatureStructure lemma = a.getFeatureValue(token.getFeatureByBaseName("lemma"));
			// A token without a lemma prints an empty field, as in ".//./PUNCTUATION" for the
			// period.
			out.add(a.getCoveredText() + "/" + (lemma == null ? "" : lemma.getStringValue(lemma.getType().getFeatureByBaseName("key")))
					+ "/" + a.getStringValue(token.getFeatureByBaseName("posTag")) + "/"
					+ a.getStringValue(token.getFeatureByBaseName("takmiPOS")));
		}
		return out;
	}

	private static List<String> tag(String file) throws Exception {
		AnalysisEngine engine = withPartOfSpeech("jFrostLexAnnotator", file);
		CAS cas = cas(engine, TEXT, "en");
		engine.process(cas);
		return tagged(cas);
	}

	@Test
	public void mappingBasedTagsByTheFirstLemma() throws Exception {
		// The mapping tags both "running" tokens alike, VB/VERB with the lemma "run", whatever
		// comes before them.
		assertEquals(List.of("It/it/PRP/PRONOUN", "is/be/MD/AUXILIARY_VERB", "running/run/VB/VERB", ".//./PUNCTUATION",
				"The/the/DT/DETERMINER", "running/run/VB/VERB", "cat/cat/NN/NOUN", ".//./PUNCTUATION"), tag("en-pos.map"));
	}

	@Test
	public void ruleBasedChoosesAmongThePartsOfSpeech() throws Exception {
		// The rules tag the second "running", after "The", as NOUN and keep "running" as its
		// lemma.
		assertEquals(List.of("It/it/PRONOUN/PRONOUN", "is/be/AUXILIARY/AUXILIARY_VERB", "running/run/VERB/VERB",
				".//PUNCTUATION/PUNCTUATION", "The/the/DETERMINER/DETERMINER", "running/running/NOUN/NOUN", "cat/cat/NOUN/NOUN",
				".//PUNCTUATION/PUNCTUATION"), tag("en-pos.rules"));
	}

	@Test
	public void crfTagsByTheWordAndTheOneBefore() throws Exception {
		// The CRF model is expected to give the same result as the rules on this text.
		assertEquals(List.of("It/it/PRONOUN/PRONOUN", "is/be/AUXILIARY/AUXILIARY_VERB", "running/run/VERB/VERB",
				".//PUNCTUATION/PUNCTUATION", "The/the/DETERMINER/DETERMINER", "running/running/NOUN/NOUN", "cat/cat/NOUN/NOUN",
				".//PUNCTUATION/PUNCTUATION"), tag("en-pos.crf"));
	}

	@Test
	public void pretokenizedTokensGetLemmasTagsAndMultiWordUnits() throws Exception {
		AnalysisEngine engine = withPartOfSpeech("jFrostLexAnnotatorPretokenized", "en-pos.rules");
		String text = "They run to New York City. The running cat.";
		CAS cas = cas(engine, text, "en");
		int begin = 0;
		// The regex splits at zero width before and after each space and period. So "run to."
		// becomes "run", " ", "to", ".".
		for (String word : text.split("(?=[ .])|(?<=[ .])")) {
			if (!word.isBlank()) {
				annotate(cas, "uima.tt.TokenAnnotation", begin, begin + word.length());
			}
			// begin advances over the skipped blanks too, so "They" gets 0 and "run" gets 5,
			// matching the text's offsets.
			begin += word.length();
		}
		engine.process(cas);
		// On this path takmiPOS stays null. The multi-word unit "New York City" becomes a token of
		// its own with a lemma and no tag, while "New" and "City" have no lemma.
		assertEquals(List.of("They/they/PRONOUN/null", "run/run/VERB/null", "to/to/PREPOSITION/null", "New York City/New York City/null/null", "New//PROPER_NOUN/null",
				"York/York/PROPER_NOUN/null", "City//PROPER_NOUN/null", ".//PUNCTUATION/null", "The/the/DETERMINER/null",
				"running/running/NOUN/null", "cat/cat/NOUN/null", ".//PUNCTUATION/null"), tagged(cas));
		// "They run to " is 12 characters long, so the unit starts at 12.
		assertEquals(List.of("New York City@12"), spans(cas, "com.ibm.dlt.uimatypes.MWU"));
		// The periods get no WordToken.
		assertEquals(List.of("They@0", "run@5", "to@9", "New@12", "York@16", "City@21", "The@27", "running@31", "cat@39"),
				spans(cas, "uima.tt.WordToken"));
	}
}
