/*
 * Stand-in for the desktop host's spell-checker API, which cannot be had: only what Poe27Engine
 * implements.
 */
package com.ibm.rcp.textanalyzer.spellchecker;

import com.ibm.rcp.textanalyzer.dictionarymanager.DictionaryInfo;

public interface SpellCheckerEngine {

	boolean openSession(String language, DictionaryInfo[] dictionaries);

	MisspelledWord[] checkSpelling(String text, int termLimit, boolean searchUserDict);

	MisspelledWord[] checkSpelling(String text, int startOffset, int endOffset, int termLimit, boolean searchUserDict);

	String[] getSuggestions(String misspelledWord, int termLimit, int searchUserDict);

	boolean addIgnoreWord(String word);

	boolean setBooleanPreference(int iProperty, boolean bValue);

	boolean closeSession();
}
