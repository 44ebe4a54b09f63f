package com.ibm.dltj.uima_annotator.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field that CasAnnotator_ImplBase fills, at initialization and in bind, from the global
 * configuration parameter of that name, else from defaultValue; with neither, the field keeps its
 * initial value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigurationParameter {
	/** Marks that no default value is given. */
	String NO_DEFAULT = "\u0000";

	String name();

	String defaultValue() default NO_DEFAULT;
}
