/*
 * Holds what every per-language entity method shares: the context, a configuration helper, the
 * language and the logger, fixed at construction. typeSystemInit caches the type system and the
 * begin and end feature codes, and setResultSpecification stores the result specification, both
 * for subclasses to read when process runs. Subclasses implement process and may override
 * collectionProcessComplete.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelTypeSystem;
import org.apache.uima.cas.text.Language;
import org.apache.uima.util.Logger;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.uima_annotator.util.ConfigurationParameterUtil;

/**
 * An entity method of one language: learns from, or annotates, the CASes of that language.
 */
abstract class Method {

	protected final UimaContext _context;
	protected final ConfigurationParameterUtil _cfg;
	protected final Language _language;
	protected final Logger _logger;
	protected TypeSystem _typeSystem;
	protected LowLevelTypeSystem _llTypeSystem;
	protected int _featureCodeBegin;
	protected int _featureCodeEnd;
	protected ResultSpecification _resultSpecification;

	/**
	 * Builds the Language from the name once; the logger and configuration helper come from the
	 * same context.
	 */
	Method(UimaContext context, String languageName) {
		_context = context;
		_cfg = new ConfigurationParameterUtil(context);
		_language = new Language(languageName);
		_logger = context.getLogger();
	}

	void typeSystemInit(TypeSystem typeSystem) throws DLTException {
		_typeSystem = typeSystem;
		_llTypeSystem = typeSystem.getLowLevelTypeSystem();
		// The codes are looked up again on each call, so they follow a changed type system.
		_featureCodeBegin = _llTypeSystem.ll_getCodeForFeatureName(CAS.FEATURE_FULL_NAME_BEGIN);
		_featureCodeEnd = _llTypeSystem.ll_getCodeForFeatureName(CAS.FEATURE_FULL_NAME_END);
	}

	void setResultSpecification(ResultSpecification resultSpecification) {
		_resultSpecification = resultSpecification;
	}

	abstract void process(CAS cas) throws DLTException;

	/** Ends a collection; nothing to do by default. */
	void collectionProcessComplete() throws DLTException {
	}
}
