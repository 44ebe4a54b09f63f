package com.ibm.dltj.uima_annotator.util;

import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.text.Language;

/**
 * Answers whether the result specification asks for a type in a language.
 */
public class ResultSpecificationUtil {

	private TypeSystem _typeSystem;
	private ResultSpecification _resultSpecification;

	public void setTypeSystem(TypeSystem typeSystem) {
		_typeSystem = typeSystem;
	}

	public void setResultSpecification(ResultSpecification resultSpecification) {
		_resultSpecification = resultSpecification;
	}

	/**
	 * @return whether the type exists and the result specification asks for it in the language
	 *         (null for unspecified); false with no result specification
	 */
	public boolean isRequiredType(String language, String typeName) {
		if (_resultSpecification == null || (_typeSystem != null && _typeSystem.getType(typeName) == null)) {
			return false;
		}
		return _resultSpecification.containsType(typeName, Language.normalize(language));
	}
}
