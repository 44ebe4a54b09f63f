/*
 * Tests query-term marking through stopword, boost and synonym annotations. These are written
 * either by the lexical engine in its OF configuration, or by a separate QueryTermAnnotator run
 * over a CAS that the plain lexical engine has already tokenized. Both routes must give the same
 * strings for the same query. queryAnnotations flattens the three types into one list, stop words
 * first, then boosts, then synonyms, each in index order.
 */
package com.ibm.langware.annotator;

import static com.ibm.dltj.uima_annotator.UimaTestSupport.cas;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.engine;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.spans;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.StringArrayFS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.resource.ResourceManager;
import org.apache.uima.util.XMLInputSource;
import org.junit.BeforeClass;
import org.junit.Test;

public class QueryProcessingTest {

	private static final String STOPWORD = "uima.tt.StopwordAnnotation";
	private static final String BOOST = "com.ibm.es.tt.BoostTermAnnotation";
	private static final String SYNONYM = "uima.tt.SynonymAnnotation";

	/**
	 * Built once in produce and shared by all tests; tokenized gives it a fresh CAS on each call.
	 */
	private static AnalysisEngine lexical;

	@BeforeClass
	public static void produce() throws Exception {
		lexical = engine("jFrostLexAnnotator");
	}

	/** The query term annotator, with the descriptors' folder as its data path. */
	private static AnalysisEngine queryTerms() throws Exception {
		ResourceManager resources = UIMAFramework.newDefaultResourceManager();
		// Resources named in the descriptor resolve against the /desc folder. Converting the
		// resource URI to a File requires /desc to be a directory on disk, because File rejects
		// non-file URIs such as jar entries.
		resources.setDataPath(new File(QueryProcessingTest.class.getResource("/desc").toURI()).getPath());
		// A new engine is produced on every call to queryTerms.
		return UIMAFramework.produceAnalysisEngine(UIMAFramework.getXMLParser().parseResourceSpecifier(
				new XMLInputSource(QueryProcessingTest.class.getResource("/desc/QueryTermAnnotator.xml"))), resources, null);
	}

	/** The query annotations as "text" for stop words, "text=weight" and "text:synonyms". */
	private static List<String> queryAnnotations(CAS cas) {
		List<String> out = new ArrayList<String>();
		out.addAll(spans(cas, STOPWORD));
		Type boost = cas.getTypeSystem().getType(BOOST);
		FSIterator<AnnotationFS> it = cas.getAnnotationIndex(boost).iterator();
		while (it.hasNext()) {
			AnnotationFS a = it.next();
			out.add(a.getCoveredText() + "=" + a.getIntValue(boost.getFeatureByBaseName("value")));
		}
		Type synonym = cas.getTypeSystem().getType(SYNONYM);
		it = cas.getAnnotationIndex(synonym).iterator();
		while (it.hasNext()) {
			AnnotationFS a = it.next();
			// The synonyms feature is a string array, joined with commas, so "car" gives
			// "car:automobile,auto".
			out.add(a.getCoveredText() + ":" + String.join(",",
					((StringArrayFS) a.getFeatureValue(synonym.getFeatureByBaseName("synonyms"))).toArray()));
		}
		return out;
	}

	@Test
	public void lexicalAnnotatorMarksQueryTerms() throws Exception {
		AnalysisEngine engine = engine("jFrostLexAnnotatorOF");
		CAS cas = cas(engine, "The IBM search engine for a cheap car.", "en");
		engine.process(cas);
		// "The IBM search engine " is 22 characters, so "for" is at 22 and "a" at 26.
		assertEquals(List.of("The@0", "for@22", "a@26", "IBM=5", "search engine=3", "cheap:inexpensive", "car:automobile,auto"),
				queryAnnotations(cas));
	}

	@Test
	public void compoundsOfAQueryGetTheirBoost() throws Exception {
		AnalysisEngine engine = engine("jFrostLexAnnotatorOF");
		CAS cas = cas(engine, "Play football.", "en");
		engine.process(cas);
		// "football" begins at 5, right after "Play ".
		assertEquals(List.of("football@5"), spans(cas, "uima.tt.CompoundAnnotation"));
		// The compound's own lookup and the boost pass over the text both mark it.
		assertEquals(List.of("football=2", "football=2"), queryAnnotations(cas));
	}

	private static CAS tokenized(String text) throws Exception {
		CAS cas = cas(lexical, text, "en");
		lexical.process(cas);
		return cas;
	}

	@Test
	public void queryTermAnnotatorMarksTermsOnTokens() throws Exception {
		CAS cas = tokenized("The IBM search engine for a cheap car.");
		queryTerms().process(cas);
		// The expected list is identical to the one the lexical engine produces in
		// lexicalAnnotatorMarksQueryTerms.
		assertEquals(List.of("The@0", "for@22", "a@26", "IBM=5", "search engine=3", "cheap:inexpensive", "car:automobile,auto"),
				queryAnnotations(cas));
	}

	@Test
	public void matchesMustEndOnATokenEnd() throws Exception {
		CAS cas = tokenized("Cheap cars.");
		queryTerms().process(cas);
		// "car" would end inside the token "cars", so it is not marked, and only "Cheap" gets its
		// synonym.
		assertEquals(List.of("Cheap:inexpensive"), queryAnnotations(cas));
	}

	@Test
	public void typesOutsideTheResultSpecificationAreNotWritten() throws Exception {
		CAS cas = tokenized("A cheap car.");
		AnalysisEngine queryTerms = queryTerms();
		ResultSpecification spec = queryTerms.createResultSpecification();
		// Only the stopword type is requested, so the annotator writes "A" but none of the
		// synonyms of "cheap" and "car".
		spec.addResultType(STOPWORD, false);
		queryTerms.process(cas, spec);
		assertEquals(List.of("A@0"), queryAnnotations(cas));
	}
}
