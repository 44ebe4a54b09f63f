package com.ibm.dltj.uima_annotator.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field that CasAnnotator_ImplBase fills, at each language initialization and in bind, from
 * the configuration parameter of that name in the group of the language, else from defaultValue,
 * else with null, 0 or false.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LanguageSpecificConfigurationParameter {
	String name();

	String defaultValue() default ConfigurationParameter.NO_DEFAULT;
}
