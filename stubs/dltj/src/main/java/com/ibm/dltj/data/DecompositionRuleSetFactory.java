/*
 * Stand-in for the engine's loader of decomposition rules.
 */
package com.ibm.dltj.data;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.decomposition.DecompositionRuleSet;

public final class DecompositionRuleSetFactory {

	private DecompositionRuleSetFactory() {
	}

	/** Reads the linking elements, one a line; '#' starts a comment. */
	public static DecompositionRuleSet getDecompositionRulesByURI(URI uri) throws DLTException {
		try {
			List<String> elements = new ArrayList<String>();
			for (String line : Files.readAllLines(Paths.get(uri), StandardCharsets.UTF_8)) {
				if (!line.isEmpty() && !line.startsWith("#")) {
					elements.add(line.trim());
				}
			}
			return new DecompositionRuleSet(elements);
		} catch (IOException e) {
			throw new DLTException("Cannot read decomposition rules " + uri, e);
		}
	}
}
