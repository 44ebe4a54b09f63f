/*
 * Stand-in for the engine's token types: the UIMA token type of a span by its characters. Parents
 * come before their children.
 */
package com.ibm.dltj.token;

public enum TokenType {
	TOKEN(0, "uima.tt.TokenAnnotation", 0),
	WORD(1, "uima.tt.WordToken", 0),
	NUMBER(2, "uima.tt.NumberToken", 0),
	PUNCTUATION(3, "uima.tt.PunctuationToken", 0),
	SYMBOL(4, "uima.tt.SymbolToken", 0);

	private final int code;
	private final String typeName;
	private final int parent;

	TokenType(int code, String typeName, int parent) {
		this.code = code;
		this.typeName = typeName;
		this.parent = parent;
	}

	public int getRegexCode() {
		return code;
	}

	public String getTokenTypeName() {
		return typeName;
	}

	public int getParentRegexCode() {
		return parent;
	}

	/** PUNCTUATION for punctuation, WORD for letters, NUMBER for digits, SYMBOL for another sign, else TOKEN. */
	public static TokenType valueOf(String text, int begin, int end) {
		int letters = 0, digits = 0, punctuation = 0;
		for (int i = begin; i < end; i++) {
			char c = text.charAt(i);
			int type = Character.getType(c);
			if (Character.isLetter(c)) {
				letters++;
			} else if (Character.isDigit(c)) {
				digits++;
			} else if (type >= Character.DASH_PUNCTUATION && type <= Character.OTHER_PUNCTUATION
					|| type == Character.INITIAL_QUOTE_PUNCTUATION || type == Character.FINAL_QUOTE_PUNCTUATION) {
				punctuation++;
			}
		}
		int length = end - begin;
		if (length == 0) {
			return TOKEN;
		}
		if (punctuation == length) {
			return PUNCTUATION;
		}
		if (letters + punctuation == length && letters > 0 && Character.isLetter(text.charAt(begin))) {
			return WORD;
		}
		if (digits + punctuation == length && digits > 0 && Character.isDigit(text.charAt(begin))) {
			return NUMBER;
		}
		return letters + digits == 0 ? SYMBOL : TOKEN;
	}
}
