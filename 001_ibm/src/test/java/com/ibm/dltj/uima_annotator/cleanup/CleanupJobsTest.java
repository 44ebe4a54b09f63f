/*
 * Tests the type-cleanup descriptors on a small document with two tokens and one sentence.
 * TypeCleanupAnnotator deletes the discard types from the input CAS in place, subtypes included.
 * TypeCleanupMultiplier leaves the input alone and emits a copy without those types, or emits
 * nothing when the list of discard types is empty.
 */
package com.ibm.dltj.uima_annotator.cleanup;

import static com.ibm.dltj.uima_annotator.UimaTestSupport.annotate;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.cas;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.engine;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.outputs;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.spans;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;
import org.junit.Test;

public class CleanupJobsTest {

	private static final String TOKEN = "uima.tt.TokenAnnotation";
	private static final String SENTENCE = "uima.tt.SentenceAnnotation";

	/**
	 * In "Hello world." the tokens are "Hello" at 0..5 and "world" at 6..11, and the sentence
	 * covers all 12 characters, including the period.
	 */
	private static CAS annotated(AnalysisEngine engine) throws Exception {
		CAS cas = cas(engine, "Hello world.", "en");
		annotate(cas, TOKEN, 0, 5);
		annotate(cas, TOKEN, 6, 11);
		annotate(cas, SENTENCE, 0, 12);
		return cas;
	}

	@Test
	public void annotatorRemovesTheDiscardTypes() throws Exception {
		// The type name that does not exist shows that an unknown entry does not stop the removal
		// of the other listed types.
		AnalysisEngine engine = engine("TypeCleanupAnnotator", "DiscardTypes", new String[] { "no.such.Type", TOKEN });
		CAS cas = annotated(engine);
		engine.process(cas);
		assertEquals(List.of(), spans(cas, TOKEN));
		assertEquals(List.of("Hello world.@0"), spans(cas, SENTENCE));
	}

	@Test
	public void annotatorRemovesSubtypesOfADiscardType() throws Exception {
		// An empty Annotation index after processing shows that the tokens and the sentence, which
		// are subtypes of Annotation, were removed as well.
		AnalysisEngine engine = engine("TypeCleanupAnnotator", "DiscardTypes", new String[] { "uima.tcas.Annotation" });
		CAS cas = annotated(engine);
		engine.process(cas);
		assertEquals(List.of(), spans(cas, "uima.tcas.Annotation"));
	}

	@Test
	public void multiplierOutputsACleanCopy() throws Exception {
		// No DiscardTypes value is set here, so the descriptor's own setting applies. The expected
		// copy keeps the text, the language and the sentence but has no tokens.
		AnalysisEngine engine = engine("TypeCleanupMultiplier");
		List<String> out = outputs(engine, annotated(engine),
				c -> c.getDocumentText() + "|" + c.getDocumentLanguage() + spans(c, TOKEN) + spans(c, SENTENCE));
		assertEquals(List.of("Hello world.|en[][Hello world.@0]"), out);
	}

	@Test
	public void multiplierWithNothingToDiscardOutputsNothing() throws Exception {
		AnalysisEngine engine = engine("TypeCleanupMultiplier", "DiscardTypes", new String[0]);
		// An empty list leaves nothing to clean, and no output CAS is produced at all.
		assertEquals(0, outputs(engine, annotated(engine), c -> c).size());
	}
}
