/*
 * Stand-in for the engine's validating gloss: decides whether an annotating gloss applies.
 */
package com.ibm.dltj.annotate;

public interface Validate {

	boolean validate(AnnotateContext context);
}
