/*
 * Stand-in for the engine's compound decomposition rules: the linking elements allowed between
 * compound parts (e.g. "s" in German), one a line in the rule file.
 */
package com.ibm.dltj.decomposition;

import java.util.List;

public class DecompositionRuleSet {

	private final List<String> linkingElements;

	public DecompositionRuleSet(List<String> linkingElements) {
		this.linkingElements = linkingElements;
	}

	public List<String> getLinkingElements() {
		return linkingElements;
	}
}
