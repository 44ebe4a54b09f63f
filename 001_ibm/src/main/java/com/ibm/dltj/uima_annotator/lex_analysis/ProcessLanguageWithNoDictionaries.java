package com.ibm.dltj.uima_annotator.lex_analysis;

import java.util.Locale;

/**
 * What the lexical annotator does with a language that has no lexical dictionary, as the
 * "ProcessLanguagesWithNoDictionaries" parameter names it.
 */
public enum ProcessLanguageWithNoDictionaries {
	/** Leave the document alone. */
	SKIP,
	/** Tokenize it with no dictionary. */
	TOKENIZE,
	/** Fail. */
	ERROR;

	/** The value of a name, ignoring case; SKIP for null or an unknown name. */
	public static ProcessLanguageWithNoDictionaries parse(String name) {
		try {
			return name == null ? SKIP : valueOf(name.trim().toUpperCase(Locale.ENGLISH));
		} catch (IllegalArgumentException e) {
			return SKIP;
		}
	}
}
