package com.ibm.dltj.uima_annotator.lex_analysis.generic;

import com.ibm.dltj.annotate.AnnotateException;
import com.ibm.langware.annotator.Messages;

import java.util.ArrayList;

/**
 * Represents a stack of FSEntries that are created but not yet added to the CAS index.
 *
 */

class FSStack extends ArrayList<FSEntry> {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The end of the list is the top of the stack.
	 */
	void push(final FSEntry entry) { add(entry); }
	
	FSEntry pop() throws AnnotateException {
		// An empty stack throws AnnotateException instead of an index error; top behaves the same
		// way.
		if (isEmpty()) {
			throw new AnnotateException(Messages.getMessage("FSStack__stackempty__SEVERE"));
		}
		return remove(size() - 1);
	}
	
	FSEntry top() throws AnnotateException {
		if (isEmpty()) {
			throw new AnnotateException(Messages.getMessage("FSStack__stackempty__SEVERE"));
		}
		return get(size() - 1);
	}

}
