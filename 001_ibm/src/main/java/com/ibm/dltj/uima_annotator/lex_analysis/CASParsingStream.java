package com.ibm.dltj.uima_annotator.lex_analysis;

import org.apache.uima.cas.CAS;

import com.ibm.dltj.parser.ParsingStream;

/**
 * A parsing stream that writes what the analyzer reports into a CAS, one document at a time.
 */
public interface CASParsingStream extends ParsingStream {

	/** Starts a document. */
	void reset(CAS cas, String text);

	/** Ends the document, writing what is still pending. */
	void close();
}
