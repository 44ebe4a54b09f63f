/*
 * Stand-in for the engine's CRF label set: the user labels, and the two built-in ones, "__nil__"
 * (outside) and "__state__" (sentence ends).
 */
package com.ibm.dltj.gloss;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ibm.dltj.Gloss;

public class CRFLabelSet extends Gloss {

	public static final String NIL = "__nil__";
	public static final String STATE = "__state__";

	private final List<String> labels = new ArrayList<String>();

	public CRFLabelSet(List<String> userLabels) {
		labels.add(NIL);
		labels.add(STATE);
		for (String label : userLabels) {
			if (!labels.contains(label)) {
				labels.add(label);
			}
		}
	}

	/** The labels but the two built-in ones. */
	public List<String> getUserLabels() {
		return Collections.unmodifiableList(labels.subList(2, labels.size()));
	}

	/** All labels, the built-in ones first. */
	public List<String> getLabels() {
		return Collections.unmodifiableList(labels);
	}
}
