package com.ibm.dltj.uima_annotator.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A URI or URI[] field that CasAnnotator_ImplBase fills, at each language initialization and in
 * bind, with the resources named by the configuration parameter of that name in the group of the
 * language (or of the group named by language()), resolved as CasAnnotator_ImplBase says; null
 * when the parameter is absent.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LanguageSpecificResource {
	String name();

	/** The group to read instead of the current language, e.g. "default". */
	String language() default "";

	/** The external resource whose URI is the base of relative names. */
	String externalResourceKey() default "";

	/** Whether an unresolvable name gives null rather than a URI of the name as a file. */
	boolean checkExist() default false;
}
