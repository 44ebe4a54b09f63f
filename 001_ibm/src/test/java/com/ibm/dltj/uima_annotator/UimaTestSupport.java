/*
 * Helpers for the UIMA tests, used in a fixed order: engine builds an analysis engine from a
 * descriptor on the classpath and applies any parameters, and cas makes an empty CAS with text and
 * language. annotate adds input annotations, and after processing spans and outputs read the
 * results back as plain values that tests compare with lists. None of the helpers keeps state
 * between calls.
 */
package com.ibm.dltj.uima_annotator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.CasIterator;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.util.XMLInputSource;

/** Produces engines from the shipped descriptors and reads and writes annotations. */
public final class UimaTestSupport {

	private UimaTestSupport() {
	}

	/**
	 * Descriptors are loaded from "/desc/<descriptor>.xml" on the classpath. The parameters must
	 * alternate between a String name and its value, as in ("DiscardTypes", array). An odd count
	 * makes the loop read past the end of the array.
	 */
	public static AnalysisEngine engine(String descriptor, Object... parameters) throws Exception {
		AnalysisEngine engine = UIMAFramework.produceAnalysisEngine(UIMAFramework.getXMLParser()
				.parseResourceSpecifier(new XMLInputSource(UimaTestSupport.class.getResource("/desc/" + descriptor + ".xml"))));
		for (int i = 0; i < parameters.length; i += 2) {
			engine.setConfigParameterValue((String) parameters[i], parameters[i + 1]);
		}
		// reconfigure is called only when a value was set, so that new values take effect before
		// the caller's first process call.
		if (parameters.length > 0) {
			engine.reconfigure();
		}
		return engine;
	}

	public static CAS cas(AnalysisEngine engine, String text, String language) throws Exception {
		CAS cas = engine.newCAS();
		cas.setDocumentText(text);
		cas.setDocumentLanguage(language);
		return cas;
	}

	public static void annotate(CAS cas, String type, int begin, int end) {
		// The annotation is added to the indexes because an annotation that is only created never
		// shows up in the index iterators that spans and the engines use.
		cas.addFsToIndexes(cas.createAnnotation(cas.getTypeSystem().getType(type), begin, end));
	}

	/** The annotations of a type as "covered text@begin". */
	public static List<String> spans(CAS cas, String type) {
		List<String> out = new ArrayList<String>();
		Type t = cas.getTypeSystem().getType(type);
		FSIterator<AnnotationFS> it = cas.getAnnotationIndex(t).iterator();
		while (it.hasNext()) {
			AnnotationFS a = it.next();
			// For example, a token over 0..5 of "Hello world." gives "Hello@0".
			out.add(a.getCoveredText() + "@" + a.getBegin());
		}
		return out;
	}

	/** Runs processAndOutputNewCASes and reads each output CAS before releasing it. */
	public static <T> List<T> outputs(AnalysisEngine engine, CAS cas, Function<CAS, T> read) throws Exception {
		List<T> out = new ArrayList<T>();
		CasIterator it = engine.processAndOutputNewCASes(cas);
		while (it.hasNext()) {
			CAS output = it.next();
			out.add(read.apply(output));
			// The output CAS goes back to the engine when released, so read must extract the
			// values it needs and must not rely on the CAS afterwards.
			output.release();
		}
		return out;
	}
}
