package com.ibm.dltj.uima_annotator.entity_analysis;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.cas.FeaturePath;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.LowLevelCAS;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.ml.feature.FeatureHandler;
import com.ibm.dltj.ml.feature.FeatureMapping;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalToken;

/**
 * A feature path of a token type, as a feature table column: the value of the path on a token,
 * normalized by the column's handler and mapped to a feature id. Besides UIMA's feature paths
 * (e.g. "/lemma/key", "/:coveredText()"), "/:coveredType()" is a column the caller fills, so its
 * value here is "__nil__". A path that can never be valid for the type gives the value "__null__".
 */
public class CASFeaturePath {

	static final String COVERED_TYPE = "/:coveredType()";
	static final String NIL = "__nil__";
	static final String NULL = "__null__";

	private final LowLevelCAS _llCas;
	private final FeaturePath _path;
	private final boolean _coveredText;
	private final boolean _coveredType;
	private final int _fBegin;
	private final int _fEnd;
	private final FeatureMapping _mapping;
	private final FeatureHandler _handler;

	private CASFeaturePath(CAS cas, FeaturePath path, boolean coveredText, boolean coveredType, FeatureMapping mapping,
			FeatureHandler handler) {
		_llCas = cas.getLowLevelCAS();
		_path = path;
		_coveredText = coveredText;
		_coveredType = coveredType;
		_fBegin = _llCas.ll_getTypeSystem().ll_getCodeForFeatureName(CAS.FEATURE_FULL_NAME_BEGIN);
		_fEnd = _llCas.ll_getTypeSystem().ll_getCodeForFeatureName(CAS.FEATURE_FULL_NAME_END);
		_mapping = mapping;
		_handler = handler;
	}

	public static CASFeaturePath newInstance(CAS cas, Type type, String path, FeatureMapping mapping, FeatureHandler handler)
			throws DLTException {
		if (COVERED_TYPE.equals(path)) {
			return new CASFeaturePath(cas, null, false, true, mapping, handler);
		}
		if ("/:coveredText()".equals(path)) {
			return new CASFeaturePath(cas, null, true, false, mapping, handler);
		}
		FeaturePath featurePath = cas.createFeaturePath();
		try {
			featurePath.initialize(path);
		} catch (CASException e) {
			throw new DLTException("Bad feature path " + path, e);
		}
		try {
			featurePath.typeInit(type);
		} catch (CASException e) {
			featurePath = null;
		}
		return new CASFeaturePath(cas, featurePath, false, false, mapping, handler);
	}

	public String getValueString(int fsRef, String text, int tail) {
		if (_coveredText) {
			return text.substring(_llCas.ll_getIntValue(fsRef, _fBegin), _llCas.ll_getIntValue(fsRef, _fEnd));
		}
		if (_path == null) {
			return _coveredType ? NIL : NULL;
		}
		String value = _path.ll_getValueAsString(fsRef, _llCas);
		return value == null ? NULL : value;
	}

	public String getValueString(LexicalToken token, String text, int tail) {
		if (_coveredText) {
			return text.substring(token._begin, token._end);
		}
		return getValueString(token._aToken, text, tail);
	}

	public int getValue(int fsRef, String text, int tail) throws DLTException {
		return map(getValueString(fsRef, text, tail));
	}

	public int getValue(LexicalToken token, String text, int tail) throws DLTException {
		return map(getValueString(token, text, tail));
	}

	private int map(String value) {
		return _mapping.addFeature(_handler == null ? value : _handler.handle(value));
	}
}
