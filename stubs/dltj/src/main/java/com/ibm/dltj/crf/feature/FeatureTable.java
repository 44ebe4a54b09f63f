/*
 * Stand-in for the engine's feature table: rows of feature ids, one column per feature path, each
 * row with its label.
 */
package com.ibm.dltj.crf.feature;

public interface FeatureTable {

	int getRowSize();

	int getColSize();

	/** The feature id at a row and column. */
	int getFeature(int row, int col);

	CharSequence getLabel(int row);

	void setLabel(int row, CharSequence label);
}
