/*
 * Stand-in for the engine's feature table held in memory, with a handler per column.
 */
package com.ibm.dltj.crf.feature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.ml.feature.FeatureHandler;
import com.ibm.dltj.ml.feature.FeatureMapping;

public class CSVFeatureTable implements FeatureTable {

	protected final int _colSize;
	protected final FeatureMapping _mapping;
	protected FeatureHandler[] _handler;
	private final List<int[]> _rows = new ArrayList<int[]>();
	private final List<CharSequence> _labels = new ArrayList<CharSequence>();

	public CSVFeatureTable(int colSize, FeatureMapping mapping) throws DLTException {
		_colSize = colSize;
		_mapping = mapping;
		_handler = new FeatureHandler[colSize];
	}

	/** The handlers of the columns, in order; missing ones are none. */
	public void setHandler(FeatureHandler[] handlers) {
		_handler = Arrays.copyOf(handlers == null ? new FeatureHandler[0] : handlers, _colSize);
	}

	private int[] row(int row) {
		while (_rows.size() <= row) {
			_rows.add(new int[_colSize]);
			_labels.add(null);
		}
		return _rows.get(row);
	}

	public void setFeature(int row, int col, int feature) {
		row(row)[col] = feature;
	}

	@Override
	public int getFeature(int row, int col) {
		return _rows.get(row)[col];
	}

	@Override
	public void setLabel(int row, CharSequence label) {
		row(row);
		_labels.set(row, label);
	}

	@Override
	public CharSequence getLabel(int row) {
		return _labels.get(row);
	}

	@Override
	public int getRowSize() {
		return _rows.size();
	}

	@Override
	public int getColSize() {
		return _colSize;
	}

	public boolean isEmpty() {
		return _rows.isEmpty();
	}

	public void clear() {
		_rows.clear();
		_labels.clear();
	}
}
