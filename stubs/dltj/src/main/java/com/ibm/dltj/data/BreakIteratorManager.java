/*
 * Stand-in for the engine's loader of break rules: a dictionary of break-rule entries.
 */
package com.ibm.dltj.data;

import java.io.File;
import java.net.URI;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;

public final class BreakIteratorManager {

	private BreakIteratorManager() {
	}

	public static Dictionary constructBreakIteratorByURI(URI uri) throws DLTException {
		return new Dictionary(new File(uri));
	}
}
