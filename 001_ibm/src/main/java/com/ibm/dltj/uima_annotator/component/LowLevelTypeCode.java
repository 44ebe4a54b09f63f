package com.ibm.dltj.uima_annotator.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An int field that CasAnnotator_ImplBase sets to the low-level code of the type named by value()
 * whenever the type system changes; a missing optional type gives 0, a missing mandatory one an
 * error.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LowLevelTypeCode {
	String value();

	boolean optional() default false;
}
