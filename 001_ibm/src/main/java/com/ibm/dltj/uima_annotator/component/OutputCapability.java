package com.ibm.dltj.uima_annotator.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A boolean field that CasAnnotator_ImplBase sets to whether the result specification asks for the
 * type, or the "Type:feature", of value() in the current language.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OutputCapability {
	String value();
}
