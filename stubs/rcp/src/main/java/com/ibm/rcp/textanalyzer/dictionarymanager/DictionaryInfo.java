/*
 * Stand-in for the desktop host's dictionary manager API, which cannot be had: a dictionary file.
 */
package com.ibm.rcp.textanalyzer.dictionarymanager;

public class DictionaryInfo {

	private final String filePath;

	public DictionaryInfo(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}
}
