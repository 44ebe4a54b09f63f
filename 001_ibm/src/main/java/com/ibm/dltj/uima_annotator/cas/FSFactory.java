package com.ibm.dltj.uima_annotator.cas;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.cas.impl.LowLevelTypeSystem;
import org.apache.uima.util.Logger;

/**
 * Creates feature structures in the CAS of one document at a time, through the low-level CAS.
 */
public class FSFactory {

	public boolean _enableTypeCheck;

	protected CAS _cas;
	protected LowLevelCAS _llCas;
	protected LowLevelIndexRepository _llIndexRepository;
	protected LowLevelTypeSystem _llTypeSystem;
	protected String _text;
	/** The address of the view's sofa, or 0. */
	protected int _aSofaFS;
	/** One empty list shared by the lists of the document. */
	protected int _aEmptyFSList;

	protected int _tStringArray;
	protected int _tIntegerArray;
	protected int _tFSArray;
	protected int _tEmptyFSList;
	protected int _tNonEmptyFSList;
	protected int _fHead;
	protected int _fTail;
	protected int _fSofa;
	public int _fBegin;
	public int _fEnd;

	protected final Logger _logger = UIMAFramework.getLogger(getClass());

	public FSFactory(boolean enableTypeCheck) {
		_enableTypeCheck = enableTypeCheck;
	}

	/** Starts a document. */
	public void reset(CAS cas, String text) {
		_cas = cas;
		_llCas = cas.getLowLevelCAS();
		_llIndexRepository = _llCas.ll_getIndexRepository();
		_llTypeSystem = _llCas.ll_getTypeSystem();
		_text = text;
		_aSofaFS = cas.getSofa() != null ? _llCas.ll_getFSRef(cas.getSofa()) : 0;
		_tStringArray = _llTypeSystem.ll_getCodeForTypeName(CAS.TYPE_NAME_STRING_ARRAY);
		_tIntegerArray = _llTypeSystem.ll_getCodeForTypeName(CAS.TYPE_NAME_INTEGER_ARRAY);
		_tFSArray = _llTypeSystem.ll_getCodeForTypeName(CAS.TYPE_NAME_FS_ARRAY);
		_tEmptyFSList = _llTypeSystem.ll_getCodeForTypeName(CAS.TYPE_NAME_EMPTY_FS_LIST);
		_tNonEmptyFSList = _llTypeSystem.ll_getCodeForTypeName(CAS.TYPE_NAME_NON_EMPTY_FS_LIST);
		_fHead = _llTypeSystem.ll_getCodeForFeatureName(CAS.TYPE_NAME_NON_EMPTY_FS_LIST + ":" + CAS.FEATURE_BASE_NAME_HEAD);
		_fTail = _llTypeSystem.ll_getCodeForFeatureName(CAS.TYPE_NAME_NON_EMPTY_FS_LIST + ":" + CAS.FEATURE_BASE_NAME_TAIL);
		_fBegin = _llTypeSystem.ll_getCodeForFeatureName(CAS.FEATURE_FULL_NAME_BEGIN);
		_fEnd = _llTypeSystem.ll_getCodeForFeatureName(CAS.FEATURE_FULL_NAME_END);
		_fSofa = _llTypeSystem.ll_getCodeForFeatureName(CAS.FEATURE_FULL_NAME_SOFA);
		_aEmptyFSList = _llCas.ll_createFS(_tEmptyFSList, _enableTypeCheck);
	}

	/** Ends the document. */
	public void close() {
		_cas = null;
		_llCas = null;
		_llIndexRepository = null;
		_llTypeSystem = null;
		_text = null;
		_aSofaFS = 0;
		_aEmptyFSList = 0;
	}

	/**
	 * Creates an annotation of a type over a span, not indexed.
	 *
	 * @return its address, or 0 when the type code is not a type
	 */
	protected int createAnnotationFS(int typeCode, int begin, int end) {
		if (typeCode <= 0) {
			return 0;
		}
		int a = _llCas.ll_createFS(typeCode, _enableTypeCheck);
		if (_aSofaFS > 0) {
			_llCas.ll_setRefValue(a, _fSofa, _aSofaFS, _enableTypeCheck);
		}
		_llCas.ll_setIntValue(a, _fBegin, begin, _enableTypeCheck);
		_llCas.ll_setIntValue(a, _fEnd, end, _enableTypeCheck);
		return a;
	}
}
