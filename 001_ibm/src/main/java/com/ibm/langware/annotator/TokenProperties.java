package com.ibm.langware.annotator;

/**
 * The shape of a token's characters as bit flags: which kinds of character it holds, and its
 * case pattern.
 */
public class TokenProperties {

	public static final int HAS_UPPER = 0x1;
	public static final int HAS_LOWER = 0x2;
	public static final int HAS_DIGIT = 0x4;
	public static final int HAS_OTHER = 0x8;
	/** All letters upper case. */
	public static final int ALL_UPPER = 0x10;
	/** All letters lower case. */
	public static final int ALL_LOWER = 0x20;
	/** An upper-case letter first, then only lower-case letters. */
	public static final int TITLE = 0x40;
	/** Upper- and lower-case letters, not in title case. */
	public static final int MIXED = 0x80;

	private int _flags;

	public void initFromCharSequence(CharSequence text, int offset, int length) {
		int flags = 0;
		boolean title = length > 0 && Character.isUpperCase(text.charAt(offset));
		for (int i = offset; i < offset + length; i++) {
			char c = text.charAt(i);
			if (Character.isUpperCase(c)) {
				flags |= HAS_UPPER;
				title &= i == offset;
			} else if (Character.isLowerCase(c)) {
				flags |= HAS_LOWER;
			} else if (Character.isDigit(c)) {
				flags |= HAS_DIGIT;
			} else {
				flags |= HAS_OTHER;
			}
		}
		if ((flags & (HAS_UPPER | HAS_LOWER)) == HAS_UPPER) {
			flags |= ALL_UPPER;
		} else if ((flags & (HAS_UPPER | HAS_LOWER)) == HAS_LOWER) {
			flags |= ALL_LOWER;
		} else if ((flags & HAS_UPPER) != 0) {
			flags |= title ? TITLE : MIXED;
		}
		_flags = flags;
	}

	public int getInt() {
		return _flags;
	}
}
