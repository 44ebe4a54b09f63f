/*
 * Turns type names and full feature names into codes of one low-level type system. It throws
 * AnnotateException when a name resolves to 0 or less and caches each code that resolves.
 */
package com.ibm.dltj.uima_annotator.lex_analysis.generic;

import java.util.HashMap;
import java.util.Map;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.LowLevelTypeSystem;

import com.ibm.dltj.annotate.AnnotateException;
import com.ibm.langware.annotator.Messages;

/**
 * Resolves, and remembers, the type and feature codes that annotating glosses name.
 */
class TypeManager {

	private final LowLevelTypeSystem _ts;
	/**
	 * One map holds both type names and type:feature names. Failed lookups are not stored, so an
	 * unknown name is looked up again on each call.
	 */
	private final Map<String, Integer> _codes = new HashMap<String, Integer>();

	TypeManager(LowLevelTypeSystem ts) {
		_ts = ts;
	}

	int getTypeCode(String typeName) throws AnnotateException {
		Integer code = _codes.get(typeName);
		if (code == null) {
			code = _ts.ll_getCodeForTypeName(typeName);
			if (code <= 0) {
				throw new AnnotateException(Messages.getFormattedMessage("error.notfound.uima.type", typeName));
			}
			_codes.put(typeName, code);
		}
		return code;
	}

	/**
	 * The begin, end and sofa codes skip both the cache and the check, returning whatever the type
	 * system gives.
	 */
	int getBeginFeatureCode() {
		return _ts.ll_getCodeForFeatureName(CAS.FEATURE_FULL_NAME_BEGIN);
	}

	int getEndFeatureCode() {
		return _ts.ll_getCodeForFeatureName(CAS.FEATURE_FULL_NAME_END);
	}

	int getSofaFeatureCode() {
		return _ts.ll_getCodeForFeatureName(CAS.FEATURE_FULL_NAME_SOFA);
	}

	/**
	 * Builds the full name from the type's name, so the type code of uima.tt.SynonymAnnotation
	 * with synonyms looks up uima.tt.SynonymAnnotation:synonyms.
	 */
	int getFeatureCode(int typeCode, String shortFeature) throws AnnotateException {
		return featureCode(_ts.ll_getTypeForCode(typeCode).getName(), shortFeature);
	}

	int getFeatureCode(FSEntry entry, String shortFeature) throws AnnotateException {
		return featureCode(entry.getTypeName(), shortFeature);
	}

	private int featureCode(String typeName, String shortFeature) throws AnnotateException {
		String name = typeName + ":" + shortFeature;
		Integer code = _codes.get(name);
		if (code == null) {
			code = _ts.ll_getCodeForFeatureName(name);
			if (code <= 0) {
				throw new AnnotateException(Messages.getFormattedMessage("error.notfound.uima.feature", name));
			}
			_codes.put(name, code);
		}
		return code;
	}
}
