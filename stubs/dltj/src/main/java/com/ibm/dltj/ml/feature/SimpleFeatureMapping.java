/*
 * Stand-in for the engine's feature mapping held in memory: ids are given in order from 1.
 */
package com.ibm.dltj.ml.feature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SimpleFeatureMapping implements FeatureMapping {

	private final Map<String, Integer> ids = new HashMap<String, Integer>();
	private final List<String> features = new ArrayList<String>();

	@Override
	public synchronized int addFeature(String feature) {
		Integer id = ids.get(feature);
		if (id == null) {
			features.add(feature);
			ids.put(feature, id = features.size());
		}
		return id;
	}

	@Override
	public int addFeature(Iterator<Integer> indexes) {
		StringBuilder key = new StringBuilder();
		while (indexes.hasNext()) {
			key.append(key.length() == 0 ? "" : ",").append(indexes.next());
		}
		return addFeature(key.toString());
	}

	@Override
	public synchronized String getFeature(int id) {
		return id >= 1 && id <= features.size() ? features.get(id - 1) : null;
	}

	@Override
	public synchronized int size() {
		return features.size();
	}
}
