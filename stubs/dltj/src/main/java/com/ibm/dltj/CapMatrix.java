/*
 * Stand-in for the engine's dictionary catalogue: finds dictionary files by name in the folders of
 * a data specification (folders separated by the path separator) and activates each one once.
 */
package com.ibm.dltj;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CapMatrix {

	private String[] folders;
	private final Map<File, Entry> entries = new HashMap<File, Entry>();

	public CapMatrix(String dataSpec) throws DLTException {
		setDataSpec(dataSpec);
	}

	public void setDataSpec(String dataSpec) {
		folders = dataSpec == null || dataSpec.isEmpty() ? new String[0] : dataSpec.split(File.pathSeparator);
	}

	/** The entry of a dictionary file. */
	public synchronized Entry getEntryByFile(File file) {
		return entries.computeIfAbsent(file.getAbsoluteFile(), Entry::new);
	}

	/** The entry of the first file of that name in the data folders, or null. */
	public Entry getEntryByFilename(String name) {
		for (String folder : folders) {
			File file = new File(folder, name);
			if (file.isFile()) {
				return getEntryByFile(file);
			}
		}
		return null;
	}

	/** Drops the loaded dictionaries. */
	public synchronized void deactivateAll() throws DLTException {
		for (Entry entry : entries.values()) {
			entry.dictionary = null;
		}
	}

	/** A dictionary file of the catalogue. */
	public static class Entry {
		private final File file;
		private Dictionary dictionary;

		Entry(File file) {
			this.file = file;
		}

		/** The dictionary, loaded the first time. */
		public synchronized Dictionary activate() throws DLTException {
			if (dictionary == null) {
				dictionary = new Dictionary(file);
			}
			return dictionary;
		}
	}
}
