/*
 * Stand-in for the engine's language identification session. The scoring is handed to the
 * language-detector package and its built-in n-gram profiles, for the languages that the opened
 * LangID dictionaries list (their keys are language codes).
 */
package com.ibm.dltj;

import java.io.IOException;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;

public class LangIDSession {

	private int tieDelta;
	private int maxCharsToExamine;
	private boolean unknownProcessing = true;
	private List<String> languages;
	private LanguageDetector detector;

	/** Guesses whose confidences differ by less than tieDelta percent are ranked in dictionary order. */
	public void setTieDelta(int tieDelta) {
		this.tieDelta = tieDelta;
	}

	/** The number of characters examined from the start of the text, 0 for all. */
	public void setMaxCharsToExamine(int maxCharsToExamine) {
		this.maxCharsToExamine = maxCharsToExamine;
	}

	/**
	 * With unknown processing, only languages the detector is confident in are guessed, and text
	 * with no letter gets no guess; without it, every listed language is ranked.
	 */
	public void unknownProcessing(boolean unknownProcessing) {
		this.unknownProcessing = unknownProcessing;
	}

	public void open(Dictionary[] dictionaries) throws DLTException {
		Set<String> listed = new LinkedHashSet<String>();
		for (Dictionary dictionary : dictionaries) {
			listed.addAll(dictionary.keys());
		}
		languages = new ArrayList<String>(listed);
		List<LdLocale> locales = new ArrayList<LdLocale>();
		for (String language : languages) {
			locales.add(LdLocale.fromString(language));
		}
		try {
			LanguageDetectorBuilder builder = LanguageDetectorBuilder.create(NgramExtractors.standard()).seed(1L)
					.withProfiles(new LanguageProfileReader().readBuiltIn(locales));
			detector = (unknownProcessing ? builder : builder.minimalConfidence(0).probabilityThreshold(0)).build();
		} catch (IOException | RuntimeException e) {
			throw new DLTException("No language profile for " + languages, e);
		}
	}

	public LanguageGuess[] identifyLanguage(CharacterIterator text) throws DLTException {
		if (detector == null) {
			throw new DLTException("The session is not open");
		}
		StringBuilder chars = new StringBuilder();
		boolean letter = false;
		for (char c = text.first(); c != CharacterIterator.DONE
				&& (maxCharsToExamine <= 0 || chars.length() < maxCharsToExamine); c = text.next()) {
			chars.append(c);
			letter |= Character.isLetter(c);
		}
		List<LanguageGuess> guesses = new ArrayList<LanguageGuess>();
		if (letter || !unknownProcessing) {
			for (DetectedLanguage detected : detector.getProbabilities(chars)) {
				guesses.add(new LanguageGuess(detected.getLocale().getLanguage(), (float) detected.getProbability()));
			}
		}
		guesses.sort((a, b) -> Math.abs(a.getConfidence() - b.getConfidence()) * 100 < tieDelta
				? languages.indexOf(a.getLanguage()) - languages.indexOf(b.getLanguage())
				: Float.compare(b.getConfidence(), a.getConfidence()));
		return guesses.toArray(new LanguageGuess[guesses.size()]);
	}

	/** Closes the session; safe to call when it is not open. */
	public void close() {
		detector = null;
	}
}
