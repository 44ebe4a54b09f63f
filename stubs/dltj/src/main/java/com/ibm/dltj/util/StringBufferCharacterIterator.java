/*
 * Stand-in for the engine's character iterator over a string.
 */
package com.ibm.dltj.util;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public class StringBufferCharacterIterator implements CharacterIterator {

	private final StringCharacterIterator it;

	public StringBufferCharacterIterator(String text) {
		it = new StringCharacterIterator(text);
	}

	private StringBufferCharacterIterator(StringCharacterIterator it) {
		this.it = it;
	}

	@Override
	public char first() {
		return it.first();
	}

	@Override
	public char last() {
		return it.last();
	}

	@Override
	public char current() {
		return it.current();
	}

	@Override
	public char next() {
		return it.next();
	}

	@Override
	public char previous() {
		return it.previous();
	}

	@Override
	public char setIndex(int position) {
		return it.setIndex(position);
	}

	@Override
	public int getBeginIndex() {
		return it.getBeginIndex();
	}

	@Override
	public int getEndIndex() {
		return it.getEndIndex();
	}

	@Override
	public int getIndex() {
		return it.getIndex();
	}

	@Override
	public Object clone() {
		return new StringBufferCharacterIterator((StringCharacterIterator) it.clone());
	}
}
