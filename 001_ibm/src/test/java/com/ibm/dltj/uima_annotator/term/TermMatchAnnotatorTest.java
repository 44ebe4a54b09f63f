/*
 * Tests the term matcher placed after the lexical engine. terms runs both engines over an English
 * text and lists the concepts as text=name[parts]. It skips the "city" and "company" concepts that
 * the lexical engine writes. termMatch sets SpacePadding and MaxCharNumPerSentence in the
 * "default" group before each run.
 */
package com.ibm.dltj.uima_annotator.term;

import static com.ibm.dltj.uima_annotator.UimaTestSupport.cas;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.engine;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.cas.ArrayFS;
import org.junit.BeforeClass;
import org.junit.Test;

public class TermMatchAnnotatorTest {

	private static AnalysisEngine lexical;

	@BeforeClass
	public static void produce() throws Exception {
		lexical = engine("jFrostLexAnnotator");
	}

	private static AnalysisEngine termMatch(String spacePadding, int maxCharNumPerSentence) throws Exception {
		AnalysisEngine engine = engine("TermMatchAnnotator");
		engine.setConfigParameterValue("default", "SpacePadding", spacePadding);
		// In these tests -1 is the value under which no sentence is skipped.
		engine.setConfigParameterValue("default", "MaxCharNumPerSentence", maxCharNumPerSentence);
		engine.reconfigure();
		return engine;
	}

	/** The concepts the term matcher writes, as "text=name[parts]". */
	private static List<String> terms(AnalysisEngine termMatch, String text) throws Exception {
		CAS cas = cas(lexical, text, "en");
		lexical.process(cas);
		Type concept = cas.getTypeSystem().getType("com.ibm.dltj.uima.Concept");
		termMatch.process(cas);
		List<String> out = new ArrayList<String>();
		FSIterator<AnnotationFS> it = cas.getAnnotationIndex(concept).iterator();
		while (it.hasNext()) {
			AnnotationFS a = it.next();
			String name = a.getStringValue(concept.getFeatureByBaseName("name"));
			if (name.equals("city") || name.equals("company")) {
				continue; // written by the lexical annotator's own dictionaries
			}
			StringBuilder parts = new StringBuilder();
			FeatureStructure array = a.getFeatureValue(concept.getFeatureByBaseName("parts"));
			if (array != null) {
				// The part values are joined with spaces and the trailing space is trimmed, which
				// gives for example "[topic computing]".
				for (FeatureStructure part : ((ArrayFS) array).toArray()) {
					parts.append(part.getStringValue(part.getType().getFeatureByBaseName("value"))).append(' ');
				}
			}
			out.add(a.getCoveredText() + "=" + name + (parts.length() > 0 ? "[" + parts.toString().trim() + "]" : ""));
		}
		return out;
	}

	@Test
	public void matchesSurfaceLemmaAndCharacterTerms() throws Exception {
		// "dogs ran" matches the lemma term "dog-running". "zorb" matches as a character term
		// inside the word "zorblax", so the covered text is only part of a token.
		assertEquals(List.of("dogs ran=dog-running", "New York=place", "machine learning=field[topic computing]", "zorb=zorb"),
				terms(termMatch("all", -1), "The dogs ran to New York. They study machine learning. A zorblax."));
	}

	@Test
	public void spacePaddingJoinsTheTokensOfASentence() throws Exception {
		String text = "Send e-mail to New York.";
		// With "all" the hyphenated "e-mail" is not matched. With "normal" it is. With "none",
		// "New York" matches a different entry, "joined".
		assertEquals(List.of("New York=place"), terms(termMatch("all", -1), text));
		assertEquals(List.of("e-mail=message", "New York=place"), terms(termMatch("normal", -1), text));
		assertEquals(List.of("e-mail=message", "New York=joined"), terms(termMatch("none", -1), text));
	}

	@Test
	public void sentencesOverTheMaximumAreSkipped() throws Exception {
		String text = "Hi New York. We all went to New York today.";
		assertEquals(List.of("New York=place", "New York=place"), terms(termMatch("all", -1), text));
		// The second sentence is over 20 characters long, so only the "New York" in "Hi New York."
		// is matched.
		assertEquals(List.of("New York=place"), terms(termMatch("all", 20), text));
	}

	@Test
	public void glossNamingAnUnknownTypeIsSkipped() throws Exception {
		// A gloss that names an unknown type gives no concept and does not stop the other matches.
		assertEquals(List.of("New York=place"), terms(termMatch("all", -1), "A widget in New York."));
	}
}
