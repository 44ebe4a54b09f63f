package com.ibm.dltj.uima_annotator.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An int field that CasAnnotator_ImplBase sets to the low-level code of the feature ("Type:feature")
 * named by value() whenever the type system changes; a missing optional feature gives 0, a missing
 * mandatory one an error.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LowLevelFeatureCode {
	String value();

	boolean optional() default false;
}
