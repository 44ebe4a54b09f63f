/*
 * Pairs a TAKMI part of speech with its feature list; getFeatures returns the very list given to
 * the constructor, which TakmiPosMap makes read-only.
 */
package com.ibm.dltj.uima_annotator.util.takmi;

import java.util.List;

import com.ibm.dltj.um.TAKMIPOS;

/**
 * A TAKMI part of speech with its features.
 */
public class TakmiPosFeature {

	private final TAKMIPOS _pos;
	private final List<String> _features;

	public TakmiPosFeature(TAKMIPOS pos, List<String> features) {
		_pos = pos;
		_features = features;
	}

	public TAKMIPOS getPos() {
		return _pos;
	}

	public List<String> getFeatures() {
		return _features;
	}
}
