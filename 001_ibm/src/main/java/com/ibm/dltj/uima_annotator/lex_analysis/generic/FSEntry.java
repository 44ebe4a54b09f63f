package com.ibm.dltj.uima_annotator.lex_analysis.generic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.LowLevelCAS;

import com.ibm.dltj.annotate.AnnotateException;

/**
 * A feature structure being built by annotating glosses, with the children waiting to be set on
 * its features.
 */
class FSEntry {

	private final String _typeName;
	private final int _fs;
	private final Map<String, List<Integer>> _pending = new LinkedHashMap<String, List<Integer>>();

	FSEntry(String typeName, int fs) {
		_typeName = typeName;
		_fs = fs;
	}

	String getTypeName() {
		return _typeName;
	}

	int getFS() {
		return _fs;
	}

	void addPendingArrayValue(String feature, int childFs) {
		_pending.computeIfAbsent(feature, f -> new ArrayList<Integer>()).add(childFs);
	}

	/**
	 * Sets the pending children on their features: an FSArray of all of them, in order, for an
	 * FSArray feature, else the last one.
	 */
	void addArrays(TypeManager tm, LowLevelCAS cas, boolean enableTypeCheck) throws AnnotateException {
		for (Map.Entry<String, List<Integer>> pending : _pending.entrySet()) {
			int feature = tm.getFeatureCode(this, pending.getKey());
			List<Integer> children = pending.getValue();
			int range = cas.ll_getTypeSystem().ll_getRangeType(feature);
			if (range == tm.getTypeCode(CAS.TYPE_NAME_FS_ARRAY)) {
				int array = cas.ll_createArray(range, children.size(), enableTypeCheck);
				for (int i = 0; i < children.size(); i++) {
					cas.ll_setRefArrayValue(array, i, children.get(i), enableTypeCheck);
				}
				cas.ll_setRefValue(_fs, feature, array, enableTypeCheck);
			} else {
				cas.ll_setRefValue(_fs, feature, children.get(children.size() - 1), enableTypeCheck);
			}
		}
		_pending.clear();
	}
}
