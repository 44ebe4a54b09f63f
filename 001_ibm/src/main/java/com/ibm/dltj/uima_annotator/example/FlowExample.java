/*
 * A command-line driver that parses the descriptor, builds the engine and one CAS, and loads the
 * input either by XMI deserialization or as UTF-8 text. It then sets the language and runs
 * processAndOutputNewCASes. Each output CAS is summarized on standard output, written into the
 * output folder as <input name>.<n>.xmi and then released.
 */
package com.ibm.dltj.uima_annotator.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.analysis_engine.CasIterator;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.impl.XmiCasDeserializer;
import org.apache.uima.cas.impl.XmiCasSerializer;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.util.XMLInputSource;

/**
 * Does the host's part for an analysis engine whose results are new output CASes: produces the
 * engine from its descriptor, runs processAndOutputNewCASes on one document and writes each output
 * CAS as XMI. Arguments: descriptor, input (.xmi, or plain text), language, output folder.
 */
public class FlowExample {

	public static void main(String[] args) throws Exception {
		AnalysisEngine engine = UIMAFramework.produceAnalysisEngine(
				UIMAFramework.getXMLParser().parseResourceSpecifier(new XMLInputSource(new File(args[0]))));
		CAS cas = engine.newCAS();
		File input = new File(args[1]);
		if (input.getName().endsWith(".xmi")) {
			try (InputStream in = new FileInputStream(input)) {
				XmiCasDeserializer.deserialize(in, cas);
			}
		} else {
			cas.setDocumentText(new String(Files.readAllBytes(input.toPath()), StandardCharsets.UTF_8));
		}
		// The language is set after loading, so it replaces any language the XMI carried.
		cas.setDocumentLanguage(args[2]);
		File out = new File(args[3]);
		out.mkdirs();
		CasIterator outputs = engine.processAndOutputNewCASes(cas);
		for (int n = 0; outputs.hasNext(); n++) {
			CAS output = outputs.next();
			System.out.println("output " + n + ": " + output.getDocumentText().length() + " characters, language "
					+ output.getDocumentLanguage() + ", " + count(output));
			try (OutputStream os = new FileOutputStream(new File(out, input.getName() + "." + n + ".xmi"))) {
				XmiCasSerializer.serialize(output, os);
			}
			// Releasing returns the output CAS to the engine before the next one is requested.
			output.release();
		}
		engine.destroy();
	}

	/**
	 * Counts the annotations in the annotation index by short type name; merge starts each name at
	 * 1, and the TreeMap prints names sorted, e.g. {Sentence=3, Token=42}.
	 */
	static Map<String, Integer> count(CAS cas) throws CASException {
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		FSIterator<AnnotationFS> it = cas.getAnnotationIndex().iterator();
		while (it.hasNext()) {
			counts.merge(it.next().getType().getShortName(), 1, Integer::sum);
		}
		return counts;
	}
}
