/*
 * Stand-in for the engine's annotating gloss: a gloss that writes feature structures.
 */
package com.ibm.dltj.annotate;

public interface Annotate {

	void annotate(AnnotateContext context) throws AnnotateException;
}
