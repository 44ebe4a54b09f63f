/*
 * Stand-in for the engine's character iterator that reads another one in lower case.
 */
package com.ibm.dltj.util;

import java.text.CharacterIterator;

public class LowercasingCharacterIterator implements CharacterIterator {

	private final CharacterIterator it;

	public LowercasingCharacterIterator(CharacterIterator it) {
		this.it = it;
	}

	private static char lower(char c) {
		return c == DONE ? DONE : Character.toLowerCase(c);
	}

	@Override
	public char first() {
		return lower(it.first());
	}

	@Override
	public char last() {
		return lower(it.last());
	}

	@Override
	public char current() {
		return lower(it.current());
	}

	@Override
	public char next() {
		return lower(it.next());
	}

	@Override
	public char previous() {
		return lower(it.previous());
	}

	@Override
	public char setIndex(int position) {
		return lower(it.setIndex(position));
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
		return new LowercasingCharacterIterator((CharacterIterator) it.clone());
	}
}
