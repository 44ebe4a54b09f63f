package com.ibm.dltj.uima_annotator.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A URI, File or File[] field that CasAnnotator_ImplBase fills at initialization and in bind
 * with the resources named by the global configuration parameter of that name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Resource {
	String name();
}
