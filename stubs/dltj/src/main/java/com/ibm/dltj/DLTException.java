/*
 * Stand-in for the dictionary and lexical engine com.ibm.dltj, which cannot be had: the engine's
 * checked exception.
 */
package com.ibm.dltj;

public class DLTException extends Exception {

	private static final long serialVersionUID = 1L;

	public DLTException(String message) {
		super(message);
	}

	public DLTException(Throwable cause) {
		super(cause);
	}

	public DLTException(String message, Throwable cause) {
		super(message, cause);
	}
}
