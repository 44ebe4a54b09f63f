/*
 * Stand-in for the engine's language guess: a language code and its confidence.
 */
package com.ibm.dltj;

public class LanguageGuess {

	private final String language;
	private final float confidence;

	public LanguageGuess(String language, float confidence) {
		this.language = language;
		this.confidence = confidence;
	}

	public String getLanguage() {
		return language;
	}

	public float getConfidence() {
		return confidence;
	}
}
