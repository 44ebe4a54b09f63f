package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.util.PooledListHandler;

/**
 * A token being built from the analyzer's callbacks for one span, with its lemma entries.
 */
public class LexicalToken extends PooledListHandler<LemmaEntry, LexicalToken> {

	/** The kinds of token, lowest first, with what they carry; any known type replaces UNKNOWN. */
	public enum Type {
		UNKNOWN(true, false),
		STD(true, true),
		STD_GENERIC(true, false),
		PUNCTUATION(true, false),
		MWU(false, true),
		MWU_ANNOTATED(false, true),
		COMPOUND(true, false),
		COMPOUND_MATCHED(true, true),
		COMPOUND_ANNOTATED(true, false);

		/** Whether a part-of-speech tag is given to tokens of this type. */
		public final boolean _hasPosTag;
		/** Whether tokens of this type are dictionary matches. */
		public final boolean _isDictionaryMatch;

		Type(boolean hasPosTag, boolean isDictionaryMatch) {
			_hasPosTag = hasPosTag;
			_isDictionaryMatch = isDictionaryMatch;
		}
	}

	public int _begin;
	/** 0 when the token is empty. */
	public int _end;
	public int _wclass;
	public Type _type;
	/** The address of the token annotation, 0 before it is created. */
	public int _aToken;
	public boolean _isInCompound;
	public String _posTag;
	public boolean _isSkipped;

	public LexicalToken() {
		super(new LemmaEntry());
	}

	@Override
	public LexicalToken createNew() {
		return new LexicalToken();
	}

	/** Empties the token. */
	public void reset() {
		_begin = 0;
		_end = 0;
		_wclass = 0;
		_type = null;
		_aToken = 0;
		_isInCompound = false;
		_posTag = null;
		_isSkipped = false;
		clearItems();
	}

	/** Starts the token over a span. */
	public void reset(int begin, int end, int wclass, Type type) {
		reset();
		_begin = begin;
		_end = end;
		_wclass = wclass;
		_type = type;
	}

	/**
	 * Merges another callback for the same span: STD and STD_GENERIC make STD, a word reported in
	 * a compound makes COMPOUND_MATCHED, an UNKNOWN never lowers the type, and any other type
	 * raises it. The word class is taken when there is none yet or the type rises.
	 */
	public void accommodate(int wclass, Type type) {
		Type merged;
		if ((_type == Type.STD && type == Type.STD_GENERIC) || (_type == Type.STD_GENERIC && type == Type.STD)) {
			merged = Type.STD;
		} else if (_type == Type.COMPOUND && (type == Type.STD || type == Type.STD_GENERIC)) {
			merged = Type.COMPOUND_MATCHED;
		} else if (type == Type.UNKNOWN || _type.compareTo(type) >= 0) {
			merged = _type;
		} else {
			merged = type;
		}
		if (_wclass <= 0 || merged != _type) {
			_wclass = wclass;
		}
		_type = merged;
	}

	/** Gives the token the type, as a token annotation makes it STD whatever it was before. */
	public void promoteType(Type type) {
		_type = type;
	}

	@Override
	public String toString() {
		return _type + "[" + _begin + "," + _end + ")";
	}
}
