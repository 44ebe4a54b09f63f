/*
 * Stand-in for the engine's callbacks for text already cut into tokens: the analyzer walks the
 * stream's tokens, and looks each one up.
 */
package com.ibm.dltj.parser;

import java.util.Iterator;
import java.util.NoSuchElementException;

import com.ibm.dltj.GlossCollection;

public interface PretokenizedParsingStream extends ParsingStream {

	/** The kind of a lexical unit. */
	enum LexicalUnitType {
		Token
	}

	LUIterator<Token> getTokensIterator();

	/** An iterator that also answers its current item. */
	interface LUIterator<T> extends Iterator<T> {
		T get() throws NoSuchElementException;
	}

	/** A token of the stream, which the analyzer looks up and commits. */
	interface Token {
		LexicalUnitType getType();

		int getBegin();

		int getEnd();

		/** Called before the token is looked up. */
		void prepare();

		/** Whether the out-of-vocabulary dictionaries are to be tried when the lexical ones fail. */
		boolean doOOVLookup();

		/** The glosses of a dictionary match. */
		void processGlosses(GlossCollection gc);

		/** Ends the token as unknown, with its character class. */
		void commit(int wclass);

		/** Ends the token. */
		void commit();
	}
}
