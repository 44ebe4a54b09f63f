/*
 * Stand-in for the desktop host's spell-checker API, which cannot be had: a misspelled word with
 * its range in the text, its suggestions and its auto-correct replacement.
 */
package com.ibm.rcp.textanalyzer.spellchecker;

public class MisspelledWord {

	private String word;
	private int beginIndex;
	private int endIndex;
	private String[] suggestions;
	private String autoCorrectReplacement;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public int getBeginIndex() {
		return beginIndex;
	}

	public void setBeginIndex(int beginIndex) {
		this.beginIndex = beginIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public String[] getSuggestions() {
		return suggestions;
	}

	public void setSuggestions(String[] suggestions) {
		this.suggestions = suggestions;
	}

	public String getAutoCorrectReplacement() {
		return autoCorrectReplacement;
	}

	public void setAutoCorrectReplacement(String autoCorrectReplacement) {
		this.autoCorrectReplacement = autoCorrectReplacement;
	}
}
