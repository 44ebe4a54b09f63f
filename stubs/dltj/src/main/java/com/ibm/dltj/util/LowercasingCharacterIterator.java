/*
 * Stand-in for the engine's character iterator that reads another one in lower case.
 */
package com.ibm.dltj.util;

import java.text.CharacterIterator;

public class LowercasingCharacterIterator extends StringBufferCharacterIterator {

	/** Reads the text of it, from its begin to its end, in lower case, at its index. */
	public LowercasingCharacterIterator(CharacterIterator it) {
		super(lowerCase(it));
		setIndex(it.getIndex());
	}

	private static String lowerCase(CharacterIterator it) {
		int index = it.getIndex();
		StringBuilder text = new StringBuilder();
		for (char c = it.first(); c != DONE; c = it.next()) {
			text.append(Character.toLowerCase(c));
		}
		it.setIndex(index);
		return text.toString();
	}
}
