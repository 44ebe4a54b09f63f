package com.ibm.dltj.uima_annotator.lex_analysis;

import java.util.Locale;

/**
 * How far a multi-word unit may reach, as the "MWBoundary" parameter names it.
 */
public enum MWBoundary {
	SENTENCE(1), PARAGRAPH(2), DOCUMENT(4);

	private final int _spanFlag;

	MWBoundary(int spanFlag) {
		_spanFlag = spanFlag;
	}

	/** The engine's multi-word boundary flag. */
	public int getSpanFlag() {
		return _spanFlag;
	}

	/** The boundary of a name, ignoring case; SENTENCE for null or an unknown name. */
	public static MWBoundary parse(String name) {
		try {
			return name == null ? SENTENCE : valueOf(name.trim().toUpperCase(Locale.ENGLISH));
		} catch (IllegalArgumentException e) {
			return SENTENCE;
		}
	}
}
