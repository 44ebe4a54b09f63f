/*
 * Tests the document chunker, the LrwFlowSample flow and the flow stage classes. document builds a
 * synthetic text with token, sentence and paragraph annotations. The chunker tests check that the
 * chunks join back into the input, end after sentence ends, stay within SegmentSize and each carry
 * a SegmentState mark. The sample tests check that chunks are merged back into one CAS and that
 * the conditional and switch stages depend on the document language.
 */
package com.ibm.dltj.uima_annotator.flow;

import static com.ibm.dltj.uima_annotator.UimaTestSupport.annotate;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.cas;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.engine;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.outputs;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.spans;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.util.XMLInputSource;
import org.junit.BeforeClass;
import org.junit.Test;

public class FlowJobsTest {

	private static final String TOKEN = "uima.tt.TokenAnnotation";
	private static final String SENTENCE = "uima.tt.SentenceAnnotation";
	private static final String PARAGRAPH = "uima.tt.ParagraphAnnotation";
	private static final String STATE = "com.ibm.dltj.uima.SegmentState";
	private static final String CONCEPT = "com.ibm.dltj.uima.Concept";

	private static AnalysisEngine sample;

	@BeforeClass
	public static void produce() throws Exception {
		sample = engine("LrwFlowSample");
	}

	/** Sentences "Word word ... word. " with a token per word and a sentence annotation each. */
	private static CAS document(AnalysisEngine engine, int sentences, String language) throws Exception {
		StringBuilder text = new StringBuilder();
		List<int[]> tokens = new ArrayList<int[]>();
		List<int[]> sents = new ArrayList<int[]>();
		// Each sentence has 6 words and ends with ". ". Sentence 0 is 40 characters long, and
		// sentences 10 and later are 45 characters long because "word10" is one character longer.
		// So 40 sentences give 10*40 + 30*45 = 1750 characters.
		for (int s = 0; s < sentences; s++) {
			int start = text.length();
			for (int w = 0; w < 6; w++) {
				int b = text.length();
				text.append(w == 0 ? "Sentence" : "word" + s);
				tokens.add(new int[] { b, text.length() });
				text.append(w == 5 ? ". " : " ");
			}
			// The -1 drops the trailing space, so each sentence annotation ends just after its
			// period.
			sents.add(new int[] { start, text.length() - 1 });
		}
		CAS cas = cas(engine, text.toString(), language);
		tokens.forEach(t -> annotate(cas, TOKEN, t[0], t[1]));
		sents.forEach(t -> annotate(cas, SENTENCE, t[0], t[1]));
		annotate(cas, PARAGRAPH, 0, text.length());
		return cas;
	}

	@Test
	public void chunkerCutsAtSentenceEndsAndMarksTheState() throws Exception {
		// A segment size of 500 on the 1750-character document forces at least three chunks.
		// PARAGRAPH is discarded, so it must not appear in the chunks.
		AnalysisEngine chunker = engine("ChunkerAnnotator", "SegmentSize", 500, "DiscardTypes", new String[] { PARAGRAPH });
		CAS cas = document(chunker, 40, "en");
		annotate(cas, CONCEPT, 0, cas.getDocumentText().length());
		StringBuilder joined = new StringBuilder();
		List<Integer> states = outputs(chunker, cas, chunk -> {
			String text = chunk.getDocumentText();
			// Each chunk ends with ". ", so the cuts fall after the space that follows a sentence
			// end and never inside a word.
			assertTrue(text, text.length() <= 500 && text.endsWith(". "));
			joined.append(text);
			assertEquals(List.of(), spans(chunk, PARAGRAPH));
			// The Concept over the whole input shows up in each chunk clipped to the chunk's text,
			// with offsets that start again at 0.
			assertEquals(List.of(text + "@0"), spans(chunk, CONCEPT));
			for (String token : spans(chunk, TOKEN)) {
				// Matching "Sentence@" and not only "Sentence" rejects a token that was cut off at
				// a chunk edge.
				assertTrue(token, token.startsWith("Sentence@") || token.startsWith("word"));
			}
			Type state = chunk.getTypeSystem().getType(STATE);
			AnnotationFS mark = chunk.getAnnotationIndex(state).iterator().next();
			return mark.getIntValue(state.getFeatureByBaseName("segmentState"));
		});
		assertTrue(states.size() > 2);
		assertEquals(cas.getDocumentText(), joined.toString());
		// The states form a pattern: 1 marks the first chunk, 2 the second, and 4 the last.
		assertEquals(1, (int) states.get(0));
		assertEquals(2, (int) states.get(1));
		assertEquals(4, (int) states.get(states.size() - 1));
	}

	@Test
	public void germanTextIsCutAfterSentenceEnds() throws Exception {
		AnalysisEngine chunker = engine("ChunkerAnnotator", "SegmentSize", 5000);
		// Each repeat is 39 characters long, so the 15600 characters need several chunks of at
		// most 5000. The colon after "Satz" must not count as a sentence end.
		CAS cas = cas(chunker, "Satz: Der Fuchs l\u00e4uft \u00fcber die Stra\u00dfe. ".repeat(400), "de");
		List<String> chunks = outputs(chunker, cas, CAS::getDocumentText);
		assertEquals(cas.getDocumentText(), String.join("", chunks));
		chunks.forEach(text -> assertTrue(text.endsWith(". ")));
	}

	@Test(timeout = 60000)
	public void chunkerWithoutBreakRulesCutsSmallSegmentsAtTheirEnd() throws Exception {
		// Removing the resource configuration and marking every key element as optional lets the
		// engine start without its break-rule resources.
		String xml = Files.readString(Path.of(getClass().getResource("/desc/ChunkerAnnotator.xml").toURI()))
				.replaceAll("(?s)<resourceManagerConfiguration>.*</resourceManagerConfiguration>", "")
				.replace("</key>", "</key><optional>true</optional>");
		AnalysisEngine chunker = UIMAFramework.produceAnalysisEngine(UIMAFramework.getXMLParser()
				.parseResourceSpecifier(new XMLInputSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null)));
		chunker.setConfigParameterValue("SegmentSize", 150);
		chunker.reconfigure();
		// The 400 characters contain no sentence end, so the cuts fall at the segment size, 150
		// and 150, and the remaining 100 form the last chunk.
		assertEquals(List.of(150, 150, 100), outputs(chunker, cas(chunker, "\u4e2d\u6587".repeat(200), "zh"), c -> c.getDocumentText().length()));
	}

	@Test
	public void switchRunsOnlyTheFirstMatchingCase() throws Exception {
		// Both cases match, so the expected ids show that only the first case runs and neither the
		// second case nor the else branch does.
		SwitchFlowStage choose = new SwitchFlowStage(List.of(matching("a"), matching("b")), matching("else"));
		choose.reset();
		List<String> ids = new ArrayList<String>();
		while (choose.hasNext(null)) {
			ids.add(choose.next());
		}
		assertEquals(List.of("a"), ids);
	}

	private static ConditionalFlowStage matching(String id) {
		// Each case is guarded by TrueFlowCondition and holds a single FixedFlowStage that yields
		// its id.
		return new ConditionalFlowStage(new TrueFlowCondition(), List.<IFlowStage>of(new FixedFlowStage(id)));
	}

	@Test
	public void shortDocumentIsNotChunked() throws Exception {
		AnalysisEngine chunker = engine("ChunkerAnnotator");
		// Three sentences make 120 characters, which fit within the default segment size, so no
		// chunk is output.
		assertEquals(0, outputs(chunker, document(chunker, 3, "en"), c -> c).size());
	}

	@Test
	public void chunkStageMergesTheWholeDocumentBack() throws Exception {
		CAS cas = document(sample, 60, "fr");
		String text = cas.getDocumentText();
		List<String> tokens = spans(cas, TOKEN);
		List<String> out = outputs(sample, cas, c -> c.getDocumentText() + "|" + c.getDocumentLanguage() + spans(c, TOKEN)
				+ spans(c, STATE));
		// A single output is expected, with the full text, the same tokens and no SegmentState
		// marks. This shows the chunks were merged and the marks removed.
		assertEquals(List.of(text + "|fr" + tokens + "[]"), out);
	}

	@Test
	public void lastChunkEndingAtASegmentBoundaryIsMerged() throws Exception {
		// The first break falls after ". " at 900, so the second chunk ends exactly at 900 + 1000.
		String text = "a".repeat(898) + ". " + "b".repeat(1000);
		CAS cas = cas(sample, text, "fr");
		// The text is 898 + 2 + 1000 = 1900 characters long, so this token covers the last ten b's
		// and ends at the end of the document.
		annotate(cas, TOKEN, 1890, 1900);
		List<String> out = outputs(sample, cas, c -> c.getDocumentText() + spans(c, TOKEN));
		// The merged token has its full-document offset 1890 again and not an offset relative to
		// its chunk.
		assertEquals(List.of(text + "[bbbbbbbbbb@1890]"), out);
	}

	@Test
	public void conditionalAndSwitchStagesFollowTheLanguage() throws Exception {
		// fixed: paragraphs always go; "en": the conditional removes tokens, then the switch's else
		// removes sentences; "de" (and "DE", ignoring case, and "de-CH") takes the switch's case and removes tokens.
		String[][] expected = { { "en", "0", "0" }, { "DE", "0", "3" }, { "de", "0", "3" }, { "de-CH", "0", "3" },
				{ "fr", "18", "0" } };
		for (String[] e : expected) {
			List<String> out = outputs(sample, document(sample, 3, e[0]),
					c -> spans(c, PARAGRAPH).size() + " " + spans(c, TOKEN).size() + " " + spans(c, SENTENCE).size());
			// Each expected row gives the language, the token count and the sentence count, and
			// paragraphs are always 0. The "fr" row's 18 tokens are 3 sentences of 6 words. The
			// language is the assertion message, so a failure names its case.
			assertEquals(e[0], List.of("0 " + e[1] + " " + e[2]), out);
		}
	}
}
