/*
 * Stand-in for the engine's annotation error.
 */
package com.ibm.dltj.annotate;

public class AnnotateException extends Exception {

	private static final long serialVersionUID = 1L;

	public AnnotateException(String message) {
		super(message);
	}
}
