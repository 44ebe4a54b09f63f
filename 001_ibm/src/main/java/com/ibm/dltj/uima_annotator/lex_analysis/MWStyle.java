package com.ibm.dltj.uima_annotator.lex_analysis;

import java.util.Locale;

/**
 * How multi-word units are written, as the "MWStyle" parameter names it.
 */
public enum MWStyle {
	NOT_SPECIFIED(0),
	/** The unit only; its constituent words are not annotated. */
	MWU_ONLY(2),
	/** The unit and its constituent words. */
	MWU_AND_CONSTITUENTS(4);

	private final int _styleFlag;

	MWStyle(int styleFlag) {
		_styleFlag = styleFlag;
	}

	/** The engine's multi-word output style flag. */
	public int getStyleFlag() {
		return _styleFlag;
	}

	/** The style of a name, ignoring case; NOT_SPECIFIED for null, empty or unknown names. */
	public static MWStyle parse(String name) {
		try {
			return name == null || name.trim().isEmpty() ? NOT_SPECIFIED : valueOf(name.trim().toUpperCase(Locale.ENGLISH));
		} catch (IllegalArgumentException e) {
			return NOT_SPECIFIED;
		}
	}
}
