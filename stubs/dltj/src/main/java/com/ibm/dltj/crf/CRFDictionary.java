/*
 * Stand-in for the engine's CRF dictionary: the model of a linear-chain CRF with its recipe.
 */
package com.ibm.dltj.crf;

import java.io.File;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.gloss.CRFLabelSet;
import com.ibm.dltj.ml.feature.FeatureHandler;
import com.ibm.dltj.ml.feature.FeatureMapping;

public class CRFDictionary {

	private final String[] featurePaths;
	private final FeatureMapping mapping;
	private final CRFLabelSet labelSet;
	private final boolean editable;

	CRFDictionary(String[] featurePaths, FeatureMapping mapping, CRFLabelSet labelSet, boolean editable) {
		this.featurePaths = featurePaths;
		this.mapping = mapping;
		this.labelSet = labelSet;
		this.editable = editable;
	}

	public static CRFDictionary newInstance(File file) throws DLTException {
		throw new DLTException("No CRF model reader: " + file);
	}

	/** The feature paths, the label path last. */
	public String[] getFeaturePathList() {
		return featurePaths;
	}

	public FeatureMapping getFeatureMapping() {
		return mapping;
	}

	/** One handler per feature path; none here. */
	public FeatureHandler[] getFeatureHandlerList() {
		return new FeatureHandler[featurePaths.length];
	}

	/** The enum of the labels, or null when they are plain strings. */
	public Class<?> getLabelClass() {
		return null;
	}

	public CRFLabelSet getLabelSet() {
		return labelSet;
	}

	/** Whether the dictionary is being trained (its rows carry labels). */
	public boolean isEditable() {
		return editable;
	}
}
