/*
 * Adapts a native spell-check library, reached through an RMI client, to the SpellCheckerEngine
 * interface. The first openSession runs the static init, which starts a helper process, finds the
 * platform's native library in a host plug-in fragment and obtains a wrapper shared by all
 * instances. openSession then opens a per-instance lexicon over the dictionaries' file paths, and
 * checkSpelling and getSuggestions query it. Misspellings are filtered through the ignore set and
 * the ignorePrefs flags set by setBooleanPreference. fixChinese re-encodes suggestions for two
 * language codes, and closeSession drops the ignore set and closes the lexicon.
 */
package com.ibm.langware.v27.engine;

import com.ibm.langware.v27.wrapper.Java8ProcessForSpellCheck;
import com.ibm.langware.v27.wrapper.JlwDefinitions;
import com.ibm.langware.v27.wrapper.JlwJNI;
import com.ibm.langware.v27.wrapper.JlwLexi;
import com.ibm.langware.v27.wrapper.JlwText;
import com.ibm.langware.v27.wrapper.JlwWord;
import com.ibm.langware.v27.wrapper.RMIClient;
import com.ibm.rcp.textanalyzer.dictionarymanager.DictionaryInfo;
import com.ibm.rcp.textanalyzer.spellchecker.MisspelledWord;
import com.ibm.rcp.textanalyzer.spellchecker.SpellCheckerEngine;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * @see SpellCheckerEngine 
 * The supported dictionary types: <code>Poe27Engine.POE27</code>
 */
public class Poe27Engine implements SpellCheckerEngine {
	/**
	 * Symbolic name of the bundle whose fragments getNativeLibraryFragmentPath searches.
	 */
	private static String hostPluginName = "com.ibm.langware.v27";
	/** @see SpellCheckerEngine#openSession(String, com.ibm.rcp.textanalyzer.dictionarymanager.DictionaryInfo[])  */
	public static final String POE27 = "POE";
	/**
	 * Static, so once init succeeds every instance skips it; it stays false after a failed
	 * attempt, so a later openSession tries again.
	 */
	static boolean init = false;
	private static JlwJNI wrapper = null;
	/**
	 * Per-instance lexicon created by openSession; while null, checkSpelling and getSuggestions
	 * log a warning and return empty results.
	 */
	private JlwLexi lexi = null;
	/**
	 * Words from addIgnoreWord, matched exactly and case-sensitively; each openSession replaces it
	 * with an empty set and closeSession sets it to null.
	 */
	private Set/*<String>*/ ignoredWords = null;
	private static final String CLAZZ_NAME = Poe27Engine.class.getName();
	private static final String PKG = Poe27Engine.class.getPackage().getName();
	private static Logger _logger = Logger.getLogger(PKG);
	/*<br/>bit flags */ static final int OPTION_IGNORE_NUMBERS = 0x1;
	/*<br/>bit flags */ private static final int OPTION_IGNORE_UPPERCASE = 0x2;
	/*<br/>bit flags */ static final int OPTION_IGNORE_MIXED = 0x4;
	/*<br/>bit flags */ static final int OPTION_IGNORE_BACKSLASH = 0x8;
	/*<br/>bit flags */ private int ignorePrefs = 0;
	
	/**
	 * Result of starting the helper process; it is only printed and does not stop initialization.
	 */
	private static boolean status;
	/** static constant for empty spell check result */
	private static final MisspelledWord[] emptySpellCheckResult = new MisspelledWord[]{};
	
	private static final synchronized boolean init() throws Exception {
		if (init)
			return true;

		// A failure to start the helper process is printed and swallowed, and the library lookup
		// continues either way.
		try {
			status=Java8ProcessForSpellCheck.exec();
			if(status==false){
				System.out.println("Problem with starting spell check process..Please confirm if Spell Checker is installed!!");
			}else{
				System.out.println("Spell check process started successfully..!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		String os = Platform.getOS();
		String machine = Platform.getOSArch();
		String path = null;
		// The architecture from Platform is replaced by x86, so only the OS name decides: linux
		// and win32 load their x86 libraries, macosx its own, and any other OS returns false.
		machine = "x86";
		if ("AIX".equals(os) && "POWER_PC".equals(machine)) {
			// TODO: Load native library for this OS
		} 
		else if ("linux".equals(os) && "x86".equals(machine)) {
			path = getNativeLibraryFragmentPath("os/linux/x86/", "libjlwjnil.so");
		} 
		else if ("SunOS".equals(os) && "sparc".equals(machine)) {
			// TODO: Load native library for this OS
		} 
		else if ("win32".equals(os) && "x86".equals(machine)) {
			path = getNativeLibraryFragmentPath("os/win32/x86/", "langware27xpd.dll");
		} 
		else if ("macosx".equals(os)) {
			path = getNativeLibraryFragmentPath("os/macosx/", "libpoe2jfrost.jnilib");
		} 
		else {
			init = false;
			return false;
		}
		
		// The path is null when no fragment holds the library; initialization counts as successful
		// only if the RMI client returns a wrapper.
		wrapper = RMIClient.getInstance().rmi_JlwJNI(path); 
		init = wrapper != null;
		return init;
	}
	
	/**
	 * Looks up a native library in the fragments of the host plug-in.
	 * @param location folder of the library inside the fragment
	 * @param fileName file name of the library
	 * @return the absolute file path of the library, or null if not found
	 */
	private static String getNativeLibraryFragmentPath(String location, String fileName) {
		String nativeLibraryPath = null;

		// Fragments are tried in the order Platform returns them, and the first one that yields a
		// file path wins.
		Bundle definingBundle = Platform.getBundle(hostPluginName);
		Bundle [] fragments = Platform.getFragments(definingBundle);
		
		if (fragments != null && fragments.length > 0) {
			URL fileURL = null;
			int i = 0;
			URL tmp = null;
			while(i < fragments.length) {
				fileURL = FileLocator.find(fragments[i], new Path(location + fileName), null);
				if (fileURL != null) {
					try {
						// An I/O failure converting to a file URL just moves on to the next
						// fragment.
						tmp = FileLocator.toFileURL(fileURL);
					} catch (IOException e) {
						tmp = null;
					}
					if (tmp != null) {
						try {
							// The multi-argument URI constructor quotes characters such as spaces
							// in the path so File can accept it; a syntax error also moves on to
							// the next fragment.
							URI uri = new URI(tmp.getProtocol(), tmp.getPath(), null);
							nativeLibraryPath = new File(uri).getAbsolutePath();
						} catch (URISyntaxException e) {
							nativeLibraryPath = null;
						}
						if (nativeLibraryPath != null) {
							break;
						}
					}
				}
				i++;
			}
		}

		return nativeLibraryPath;
	}
	
	/** @see SpellCheckerEngine#openSession(String, com.ibm.rcp.textanalyzer.dictionarymanager.DictionaryInfo[])*/
	public synchronized boolean openSession(final String language, final DictionaryInfo[] dictionaries) {
		final String methodName = "openSession"; //$NON-NLS-1$
		try {
			// Initialization happens lazily on the first session; if it fails, no lexicon is
			// created.
			if (init == false) {
				if (init() == false) {
					_logger.logp(Level.WARNING, CLAZZ_NAME, methodName, POEMessages.error_Create_Engine);
					return false;
				}
			}
			// The language is only checked for null; the dictionaries' file paths alone decide
			// what gets opened.
			if (language == null) {
				_logger.logp(Level.WARNING, CLAZZ_NAME, methodName, POEMessages.error_Language_Not_Supported);
				return false;
			}
			if (dictionaries == null) {
				_logger.logp(Level.WARNING, CLAZZ_NAME, methodName, POEMessages.error_Unsatisfied_Dictionary);
				return false;
			}
			if (dictionaries.length == 0) {
				_logger.logp(Level.WARNING, CLAZZ_NAME, methodName, POEMessages.error_Unsatisfied_Dictionary);				
				return false;
			}
			String[] dicPaths = new String[dictionaries.length];
			for (int i = 0; i < dicPaths.length; i++) {
				dicPaths[i] = dictionaries[i].getFilePath();
			}
			lexi = new JlwLexi();
			if (lexi == null) {
				_logger.logp(Level.WARNING, CLAZZ_NAME, methodName, POEMessages.error_Create_Engine);
				return false;
			}
			// A new session discards the ignore words of an earlier one; the result is what the
			// lexicon open reports, and any exception is logged as severe and gives false.
			ignoredWords = new HashSet();
			return lexi.open(dicPaths, (short) 13488);			
		} catch (Exception e) {
			_logger.logp(Level.SEVERE, CLAZZ_NAME, methodName, POEMessages.info_Engine_Log_Message, e);
			return false;	
		}		
	}	 
			
	/**@see SpellCheckerEngine#checkSpelling(java.lang.String, int, boolean)**/
	public synchronized MisspelledWord[] checkSpelling(String text, int termLimit, boolean searchUserDict) {
		final String methodName = "checkSpelling"; //$NON-NLS-1$
		if (lexi == null) {
			_logger.logp(Level.WARNING, CLAZZ_NAME, methodName, POEMessages.error_Create_Engine);
			return emptySpellCheckResult;
		}
		Vector misspelledWords = null;
		try {
			// A RemoteException from the remote verify call is printed and gives the empty result.
			misspelledWords = new JlwText(lexi, text).doSpellVerify();
		} catch (RemoteException e) {
			e.printStackTrace();
			return emptySpellCheckResult;
		};
		// Any return code other than LX_RC_OK discards the words and logs the code.
		if (lexi.getPICB().getRC() != JlwDefinitions.LX_RC_OK) {
			_logger.logp(Level.WARNING, CLAZZ_NAME, methodName, POEMessages.error_Check_Spelling, Short.valueOf(lexi.getPICB().getRC()));
			return emptySpellCheckResult;
		}
		// The first pass counts the words that survive the filter so the array is sized exactly,
		// and the second pass fills it; both passes must apply the same tests or the array would
		// come out too short or keep null slots.
		int size = misspelledWords.size(), count = size, i;
		// count the words that are not ignored
		for (i = 0; i < size; i++) {
			String wordString = ((JlwWord)misspelledWords.elementAt(i)).asString();
			if (ignoredWords.contains(wordString)) {
				// this word is in the ignore words list
				count--;
			} 
			else if (canIgnore(wordString, ignorePrefs)) {
				count--;
			}
		}
		if (count < 0) {
			// should never happen
			_logger.logp(Level.WARNING, CLAZZ_NAME, methodName, POEMessages.error_Check_Spelling, Short.valueOf(lexi.getPICB().getRC()));
			return emptySpellCheckResult;
		}
		
		MisspelledWord[] retVal = new MisspelledWord[count];
		// the counter for actually returned words
		int retCnt = 0;
		// iterate over the found misspelled words, ignore the ones in the ignore list, and transform to proper return type
		for (i = 0; i < size; i++) {
			String wordString = ((JlwWord)misspelledWords.elementAt(i)).asString();
			if (ignoredWords.contains(wordString)) {
				// this word is in the ignore words list
				continue;
			} 
			if (canIgnore(wordString, ignorePrefs)) {
				continue;
			}
			retVal[retCnt] = new MisspelledWord();
			retVal[retCnt].setAutoCorrectReplacement(null);
			retVal[retCnt].setWord(wordString);
			// Offsets are relative to the checked text, and the end is exclusive; e.g. a
			// three-letter word at offset 4 gets begin 4 and end 7.
			retVal[retCnt].setBeginIndex((int)((JlwWord)misspelledWords.elementAt(i)).getOffset());
			retVal[retCnt].setEndIndex(retVal[retCnt].getBeginIndex() + wordString.length());
			// With termLimit 0 the suggestions stay unset; otherwise at most termLimit are kept,
			// and a negative limit yields an empty list.
			if (termLimit != 0) {
				try {
					// Any failure here is swallowed, so the word is still reported, only without
					// suggestions.
					JlwWord jlwWord = new JlwWord(lexi, wordString);
					Vector suggestionVector = jlwWord.doSpellAid();
					int suggestionCount = suggestionVector.size() < termLimit ? suggestionVector.size() : termLimit;
					ArrayList list = new ArrayList();
					for (int j = 0; j < suggestionCount; j++) {
						list.add(((JlwWord) suggestionVector.elementAt(j)).asString());
					}

					fixChinese(wordString, lexi.getPICB().getLang_Code(), list);
					retVal[retCnt].setSuggestions((String[]) list.toArray(new String[list.size()]));
				} 
				catch (Exception e) {
				}
			}
			retCnt++;
		}		
		return retVal;
	}	
		
	/**
	 * Code 4029 selects cp1381 and 4030 selects cp950, and any other code leaves the list alone.
	 * The word is encoded in that code page, its first two bytes are swapped and the result is
	 * read as UTF-16BE. Suggestions equal to that string are removed, and every other one is
	 * rebuilt by decoding its UTF-16BE bytes in the code page, changing the list in place.
	 */
	private void fixChinese(final String wordString, final short languageCode, final List suggestionList) {
		final String encoding;
		if (languageCode == 4029) {
			encoding = "cp1381";
		} 
		else if (languageCode == 4030) {
			encoding = "cp950";
		} 
		else {
			return;
		}
		
		try {
			byte[] wordInBytes = wordString.getBytes(encoding);

			// The swap needs two bytes; a shorter encoding leaves the suggestions unconverted.
			if (wordInBytes.length < 2) {
				return;
			}
			
			// Byte Swap
			byte tmp = wordInBytes[0];
			wordInBytes[0] = wordInBytes[1];
			wordInBytes[1] = tmp;

			String swappedWord = new String(wordInBytes, "UTF-16BE"); //$NON-NLS-1$
			
			for (int i = 0; i < suggestionList.size(); i ++) {
				String suggestion = (String) suggestionList.get(i);

				// remove suggest the same as word
				if (suggestion.equals(swappedWord)) {
					// Stepping i back makes the next iteration see the element that slid into this
					// index; e.g. removing index 1 of [a, b, c] checks c next.
					suggestionList.remove(i);
					i --;
				}
				else {
					wordInBytes = suggestion.getBytes("UTF-16BE");
					suggestionList.set(i, new String(wordInBytes, encoding));
				}
			}

		} catch (UnsupportedEncodingException e) {
			// should never happen as UTF-16BE is guaranteed to be supported by all compliant Java implementations
			throw new Error(UTF_16BE_NOT_SUPPORTED_BY_PLATFORM);
		}

	}
	/** error message, see {@link #fixChinese(String, short, List)} */
	private static final String UTF_16BE_NOT_SUPPORTED_BY_PLATFORM = "UTF-16BE encoding not supported by JVM";
	
	/**@see SpellCheckerEngine#checkSpelling(java.lang.String, int, int, int, boolean)*/
	public synchronized MisspelledWord[] checkSpelling(String text, int startOffset, int endOffset, int termLimit, boolean searchUserDict) {
		// Words found in the substring carry substring-relative offsets; with startOffset 10, a
		// word at 2..5 becomes 12..15 below, and the shared empty array loops zero times, so it is
		// never changed.
		MisspelledWord[] results = checkSpelling(text.substring(startOffset, endOffset), termLimit, searchUserDict);
		for (MisspelledWord misspelledWord : results) {
			misspelledWord.setBeginIndex(misspelledWord.getBeginIndex() + startOffset);
			misspelledWord.setEndIndex(misspelledWord.getEndIndex() + startOffset);
		}
		return results;
	}

	/**@see SpellCheckerEngine#getSuggestions(String, int, int )**/
	public synchronized String[] getSuggestions(String misspelledWord, int termLimit, int searchUserDict) {
		final String methodName = "getSuggestions"; //$NON-NLS-1$
		String [] tmp_words = null;
		// Only a value of 1 is served; any other value is logged as an unsupported suggestion
		// type.
		if(searchUserDict != 1) {
			_logger.logp(Level.WARNING, CLAZZ_NAME, methodName, POEMessages.error_Unsupported_SuggestionType);
			return new String[0];
		}
		if (lexi == null) {
			_logger.logp(Level.WARNING, CLAZZ_NAME, methodName, POEMessages.error_Create_Engine);
			return new String[0];
		} 	
		// termLimit caps the list before fixChinese removes or converts entries; a limit of 0, a
		// negative limit or any exception gives an empty array.
		if (termLimit != 0) {
			try {
				JlwWord jlwWord = new JlwWord(lexi, misspelledWord);
				Vector suggestionVector = jlwWord.doSpellAid();
				int suggestionCount = suggestionVector.size() < termLimit ? suggestionVector.size() : termLimit;
				ArrayList list = new ArrayList();
				for (int j = 0; j < suggestionCount; j++) {
					list.add(((JlwWord) suggestionVector.elementAt(j)).asString());
				}

				fixChinese(misspelledWord, lexi.getPICB().getLang_Code(), list);
				tmp_words=(String[]) list.toArray(new String[list.size()]);
			}
			catch (Exception e) {
			}
		}
		if(tmp_words!=null){
			return tmp_words;
		}
		return new String[]{};
	}

	/**@see SpellCheckerEngine#closeSession()*/
	public synchronized boolean closeSession() {
		// With no ignore set, addIgnoreWord returns false until the next openSession; a failing
		// remote close is printed, and the method returns true regardless.
		ignoredWords = null;
		if (lexi != null) {
			try {
				lexi.closeAll();
			} catch (RemoteException e) {
				e.printStackTrace();
			};
		}
		return true;
	}

	/**@see SpellCheckerEngine#addIgnoreWord(String)**/
	public synchronized boolean addIgnoreWord(String word) {
		// used to ignore all occurrences of a particular word
		if (ignoredWords == null) {
			// Before any session there is no set; adding a word already present changes nothing
			// and still returns true.
			return false;
		}
		ignoredWords.add(word);
		return true;
	}

	//@see SpellCheckerEngine#setBooleanPreference(int, boolean)
	public synchronized boolean setBooleanPreference(int iProperty, boolean bValue) {
		final String methodName = "setBooleanPreference"; //$NON-NLS-1$
		// iProperty may combine flags; e.g. 0x5 with true turns on both the numbers bit and the
		// mixed-case bit.
		if (bValue) {
			ignorePrefs |= iProperty;
		}
		else {
			ignorePrefs &= ~iProperty;
		}
		// The mixed-case flag is still recorded but logged as unsupported, and in canIgnore it
		// turns off every other ignore rule.
		if ((iProperty & OPTION_IGNORE_MIXED) == OPTION_IGNORE_MIXED) {
			_logger.logp(Level.WARNING, CLAZZ_NAME, methodName, POEMessages.error_Unsupported_Feature);
		}
		return true;
	}
	
	/**
	 * Rules run in a fixed order: an empty word is always ignored, the mixed-case flag then blocks
	 * every other rule, and after that the backslash, all-uppercase and digit rules can each
	 * ignore the word.
	 */
	private static boolean canIgnore(String word, int ignorePrefs) {
		if (word.length() == 0) return true;
		// mixed case words are never ignored
		if ((ignorePrefs & OPTION_IGNORE_MIXED) == OPTION_IGNORE_MIXED) return false;
		if ((ignorePrefs & OPTION_IGNORE_BACKSLASH) == OPTION_IGNORE_BACKSLASH) {
			if (word.indexOf("\\") != -1) { //$NON-NLS-1$
				return true;
			}
		}
		if ((ignorePrefs & OPTION_IGNORE_UPPERCASE) == OPTION_IGNORE_UPPERCASE){	
			int i;
			// i reaches 0 only if no lowercase character exists, so NASA is ignored but NASa is
			// not, and a word without letters such as 123 also counts as uppercase.
			for (i = word.length(); i > 0; i--) {
				if (Character.isLowerCase(word.charAt(i - 1))) {
					break;
				}
			}
			if (i == 0) return true;
		}

		if ((ignorePrefs & OPTION_IGNORE_NUMBERS) == OPTION_IGNORE_NUMBERS) {
			// One digit anywhere is enough; e.g. abc1 is ignored but abc is not.
			for (int i = word.length(); i > 0; i--)  {
				if (Character.isDigit(word.charAt(i - 1))) return true;
			}
			return false;
		}
		return false;
	}
}
