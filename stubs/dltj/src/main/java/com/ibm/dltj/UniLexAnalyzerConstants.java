/*
 * Stand-in for the engine's constants.
 */
package com.ibm.dltj;

import com.ibm.icu.util.ULocale;

public final class UniLexAnalyzerConstants {

	/** The locale that selects the legacy Korean analyzer. */
	public static final ULocale KOREAN_LEGACY = new ULocale("ko__LEGACY");

	private UniLexAnalyzerConstants() {
	}
}
