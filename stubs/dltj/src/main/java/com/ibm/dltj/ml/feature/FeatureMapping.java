/*
 * Stand-in for the engine's feature mapping: a persistent id for each feature string.
 */
package com.ibm.dltj.ml.feature;

import java.util.Iterator;

public interface FeatureMapping {

	/** The id of a feature, given a new one the first time. */
	int addFeature(String feature);

	/** The id of a set of indexes, as the feature "i,j,k" of the indexes in order. */
	int addFeature(Iterator<Integer> indexes);

	/** The feature of an id, or null. */
	String getFeature(int id);

	/** The number of features. */
	int size();
}
