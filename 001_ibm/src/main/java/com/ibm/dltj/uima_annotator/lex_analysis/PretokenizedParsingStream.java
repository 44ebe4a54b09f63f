package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.dltj.uima_annotator.component.ConfigurationParameter;
import com.ibm.dltj.uima_annotator.component.LanguageSpecificConfigurationParameter;
import com.ibm.dltj.uima_annotator.lex_analysis.pos.Method;
import com.ibm.dltj.util.PooledItemAllocator;
import com.ibm.dltj.util.PooledList;
import com.ibm.langware.annotator.Messages;

import java.util.Arrays;
import java.util.NoSuchElementException;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.cas.impl.LowLevelIterator;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Turns parser callbacks over pre-existing token annotations into lemma, token and
 * sentence-bounded POS annotations in one CAS. It holds per-document state between reset(CAS,
 * String) and close().
 */
public class PretokenizedParsingStream implements CASParsingStream, com.ibm.dltj.parser.PretokenizedParsingStream {
	private CAS _cas;
	protected LowLevelCAS _llCas;
	protected LowLevelIndexRepository _llIndexRepository;
	private String _text;

	protected final LexicalAnalysisConfiguration _configuration;
	protected PooledItemAllocator<LexicalToken> _lexicalTokens;
	private Method<?> _posTagMethod;
	protected final LexicalAnnotationFactory _f;

	/**
	 * The _sentenceBegin might be negative if no break point was marked.
	 */
	private int _sentenceBegin;
	/**
	 * The _prevSentenceEnd is used to prevent two sentences from overlapping
	 * because of breakpoints that are set by different tokens.
	 */
	private int _prevSentenceEnd;
	
	/**
	 * Span of the last created generic annotation, used to suppress annotations nested inside it.
	 */
	private int _prevGenericMWUBegin;
	
	private int _prevGenericMWUEnd;

	private int _tokenNumber;

	/**
	 * Should the token numbers restart with every sentence?
	 */
	@ConfigurationParameter(name="UseRelativeTokenAndSentenceNumbers", defaultValue="false")
	private boolean _isRelativeNumber;

	private static final int FIRST_NUMBER = 1;
	
	/**
	 * a max number of chars for the sentence.
	 * Larger sentences are not analyzed with a tagger.
	 */
	@LanguageSpecificConfigurationParameter(name="MaxCharNumPerSentence",defaultValue="1000")
	private int _maxCharNumPerSentence;
	
	@ConfigurationParameter(name="AdjustToSpecialTokenTypes",defaultValue="true")
	protected boolean _adjustToSpecialTokenTypes;

	private final Logger _logger = UIMAFramework.getLogger(PretokenizedParsingStream.class);
	
	/**
	 * Constructor.
	 * 
	 * @param configuration the configuration for this analyzer.
	 * @param f lexical annotation factory.
	 */
	public PretokenizedParsingStream(@NonNull LexicalAnalysisConfiguration configuration, @NonNull LexicalAnnotationFactory f) {
		_configuration = configuration;
		_f = f;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.parser.ParsingStream#reset(com.ibm.dltj.UniLexAnalyzer)
	 */
	@Override
	public void reset(UniLexAnalyzer analyzer) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.dltj.uima_annotator.lex_analysis.CASParsingStream#reset(org
	 * .apache.uima.cas.CAS, java.lang.String)
	 */
	@Override
	public void reset(@NonNull CAS cas, @NonNull String text) {
		_cas = cas;
		_llCas = cas.getLowLevelCAS();
		_llIndexRepository = _llCas.ll_getIndexRepository();
		_text = text;

		_f.reset(cas, text);

		// -1 means no sentence is open.
		_sentenceBegin = -1;
		_prevSentenceEnd = 0;
		_prevGenericMWUBegin = 0;
		_prevGenericMWUEnd = 0;
		_tokenNumber = FIRST_NUMBER;

		_posTagMethod = _configuration.posTagMethod();
		if (null != _posTagMethod) {
			_posTagMethod.setCas(_cas, _text);
			// With a tagger, every token of a sentence is kept until the breakpoint. Without one,
			// a single item is reused per token.
			_lexicalTokens = new PooledList<LexicalToken>(new LexicalToken());
		} else {
			_lexicalTokens = new PooledItemAllocator.Singleton<LexicalToken>(new LexicalToken());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.dltj.uima_annotator.lex_analysis.CASParsingStream#close()
	 */
	@Override
	public void close() {
		if (_cas == null)
			return;
		try {
			// The pending token must be flushed first: flushing commits it to the tagger list and
			// may open the sentence through markBreakpoint. With the order reversed, flushSentence
			// could return early or run the tagger without the last token.
			flushLexicalToken(); /* NB: flush order matters! */
			flushSentence(_text.length());
		} finally {
			_cas = null;
			_llCas = null;
			_text = null;
			_lexicalTokens = null;
			_posTagMethod = null;
			_f.close();
		}

		if (_logger.isLoggable(Level.FINEST)) {
			_logger.log(Level.FINEST, Messages.getMessage("ResultHandler__Lexical_Analyzer_Callback_Close__FINEST"));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.parser.ParsingStream#createStd(int, int, int,
	 * com.ibm.dltj.GlossCollection)
	 */
	@Override
	public void createStd(int p, int begin, int end, GlossCollection gc) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.parser.ParsingStream#createMWU(int, int, int,
	 * com.ibm.dltj.Gloss)
	 */
	@Override
	public void createMWU(int p, int begin, int end, Gloss gloss) {
		// Empty, reversed or negative spans are ignored.
		if (begin < 0 || end < 0 || end <= begin) {
			return;
		}
		// A gloss becomes either a MWU lexical token or a generic annotation, depending on the
		// factory's requirement.
		if (_f._requireMWUAnnotation) {
			createLexicalToken(begin, end, 0, LexicalToken.Type.MWU, gloss);
		} else {
			createGenericAnnotateFS(begin, end, gloss);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.parser.ParsingStream#createUnknown(int, int, int, int)
	 */
	@Override
	public void createUnknown(int p, int begin, int end, int wclass) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.parser.ParsingStream#createPunctuation(int, int, int,
	 * int)
	 */
	@Override
	public void createPunctuation(int p, int begin, int end, int flags) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.dltj.parser.ParsingStream#createBreakpoint(int, int, int)
	 */
	@Override
	public void createBreakpoint(int p, int breakPoint, int breakType) {
		// The token is flushed first so that it belongs to the sentence ending at this breakpoint.
		flushLexicalToken();
		flushSentence(breakPoint);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.parser.ParsingStream#startGroup(int, int, int)
	 */
	@Override
	public int startGroup(int begin, int end, int compoundType) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.parser.ParsingStream#closeGroup(int)
	 */
	@Override
	public void closeGroup(int decompGroupN) {
	}

	/**
	 * Alternative parses are not supported; does nothing.
	 */
	public void fork() {
	}

	/**
	 * Alternative parses are not supported; does nothing.
	 */
	public void addToFork() {
	}

	/**
	 * Alternative parses are not supported; does nothing.
	 */
	public void mergeRoutes(int num_routes) {
	}

	/**
	 * Keeps the first breakpoint within the sentence
	 * 
	 * @param tokenBegin
	 */
	private void markBreakpoint(int tokenBegin) {
		assert 0 <= tokenBegin && tokenBegin <= _text.length();
		if (_sentenceBegin < 0) {
			_sentenceBegin = tokenBegin;
		} else {
			// Keeps the earliest token start, but never before the end of the previous sentence.
			// For example, with _prevSentenceEnd 10, _sentenceBegin 15 and tokenBegin 8, the
			// result is max(10, min(15, 8)) = 10.
			_sentenceBegin = Math.max(_prevSentenceEnd, Math.min(_sentenceBegin, tokenBegin));
		}
	}

	/**
	 * Creates a token.
	 * 
	 * @param begin
	 * @param end
	 * @param wclass
	 * @param type
	 * @return lattice annotation for the token.
	 */
	private @NonNull LexicalToken createLexicalToken(int begin, int end, int wclass, @NonNull LexicalToken.Type type) {
		final LexicalToken token = _lexicalTokens.getCurItem();
		// The same span merges into the pending token. A different span first writes the pending
		// token, then reuses the now current item.
		if (token._begin != begin || token._end != end) {
			flushLexicalToken();
			final LexicalToken nextToken = _lexicalTokens.getCurItem();
			nextToken.reset(begin, end, wclass, type);
			return nextToken;
		} else {
			token.accommodate(wclass, type);
			return token;
		}
	}

	/**
	 * Creates a token.
	 * 
	 * @param begin
	 * @param end
	 * @param wclass
	 * @param type
	 * @param gloss
	 * @return lattice annotation for the token.
	 */
	private @NonNull LexicalToken createLexicalToken(int begin, int end, int wclass, @NonNull LexicalToken.Type type, @Nullable Gloss gloss) {
		final LexicalToken token = createLexicalToken(begin, end, wclass, type);
		final LemmaEntry lemmaEntry = createLemmaEntry(token._begin, token._end, gloss);

		// Committed only when the gloss gave a value; otherwise the same entry slot is overwritten
		// by the next gloss.
		if (null != lemmaEntry) {
			token.commitItem();
		}

		createGenericAnnotateFS(token, gloss, lemmaEntry);
		return token;
	}

	/**
	 * Fills the current lemma entry of the current token from the gloss.
	 */
	protected @Nullable LemmaEntry createLemmaEntry(int begin, int end, @Nullable Gloss gloss) {
		if (begin < 0 || end < 0 || end <= begin) {
			return null;
		}
		
		if (null == gloss) {
			/* Lemma lookup did not return a result/gloss. */
			return null;
		}

		final LexicalToken token = _lexicalTokens.getCurItem();
		final LemmaEntry lemmaEntry = token.getCurItem();
		// reset reports whether the gloss produced any value through the configured handlers. The
		// surface is set only then.
		final boolean hasValue = lemmaEntry.reset(gloss, _configuration.glossHandlers());

		if (hasValue) {
			lemmaEntry._surface = _text.substring(begin, end);
			
			return lemmaEntry;
		} else {
			return null;
		}
		
	}

	/**
	 * Flushes the current LexicalToken to the CAS.
	 */
	protected void flushLexicalToken() {
		final LexicalToken token = _lexicalTokens.getCurItem();
		// A reset token is recognized by _end == 0 and is not written.
		if (token._end == 0) { // Empty token.
			return;
		}

		switch (token._type) {
		case MWU_ANNOTATED:
			// Do nothing since it has been created already.
			break;
		case MWU: {
			final int aMWU = _f.createMWUTokenFS(token);
			if (aMWU != 0) {
				_f.setLemmaFS(aMWU, token, token._isInCompound, false);
			}
			break;
		}
		case COMPOUND:
		case COMPOUND_MATCHED: {

			/*
			 * Sentence length check 
			 */
			if( false == token._type._hasPosTag ||
				false == _configuration.hasPosTagMethod() ||
				(0 <= _sentenceBegin && token._end - _sentenceBegin > _maxCharNumPerSentence) ||
				_f.isCompPartAnnotation(token)) 
			{
				// The token number advances only when an annotation was actually created.
				final int aCompoundToken = _f.createCompoundTokenFS(token, _tokenNumber);
				if (aCompoundToken != 0) {
					_f.setLemmaFS(aCompoundToken, token, token._isInCompound, false);
					++_tokenNumber;
				}
				break;
			}

			// Keeps the token in the pooled list, so flushSentence can tag it and set its lemma
			// and postag later.
			_lexicalTokens.commitItem();

			/*
			 * This token has a postag and is not a compound part. It is kept for the pos tagger, which runs in
			 * flushSentence() and sets the lemma and postag there.
			 */
			final int aCompoundToken = _f.createCompoundTokenFS(token, _tokenNumber);
			if (aCompoundToken != 0) {
				++_tokenNumber;
			}

			break;
		}
		default: {
			/*
			 * Sentence length check 
			 */
			if( false == token._type._hasPosTag ||
				false == _configuration.hasPosTagMethod() ||
				(0 <= _sentenceBegin && token._end - _sentenceBegin > _maxCharNumPerSentence) ||
				_f.isCompPartAnnotation(token)) 
			{
				final int aToken = _f.createLexicalTokenFS(token, _tokenNumber);
				if (aToken != 0) {
					_f.setLemmaFS(aToken, token, token._isInCompound, false);
					++_tokenNumber;
				}
				break;
			}

			_lexicalTokens.commitItem();

			/*
			 * This token has a postag and is not a compound part. It is kept for the pos tagger, which runs in
			 * flushSentence() and sets the lemma and postag there.
			 */
			final int aToken = _f.createLexicalTokenFS(token, _tokenNumber);
			if (aToken != 0) {
				++_tokenNumber;
			}

			break;
		}
		}

		// Only a token that has a CAS annotation can open a sentence.
		if (token._aToken != 0)
		{
			markBreakpoint(token._begin);
		}

		/*
		 * Make sure to reset the token before it's used again.
		 */
		final LexicalToken nextToken = _lexicalTokens.getCurItem();
		nextToken.reset();
	}

	/**
	 * Flushes the current sentence up to breakpoint, if a sentence was started.
	 * 
	 * @param breakPoint
	 */
	private void flushSentence(int breakPoint) {
		// No open sentence, or a breakpoint before its start: nothing is flushed, and
		// _prevSentenceEnd and the pooled tokens stay as they are.
		if (_sentenceBegin < 0 || breakPoint < _sentenceBegin) {
			return;
		}
		if (_posTagMethod != null) {
			// This cast holds because reset() allocates a PooledList whenever _posTagMethod is
			// non-null.
			final PooledList<LexicalToken> lexicalTokens = (PooledList<LexicalToken>) _lexicalTokens;
			try {
				if (!lexicalTokens.isEmpty()) {
					_posTagMethod.invoke(_sentenceBegin, breakPoint, lexicalTokens);

					// Now flush postags
					for (final LexicalToken token : lexicalTokens) {
						_f.setLemmaFS(token._aToken, token, token._isInCompound, false);
						_f.setPosTagFS(token._aToken, token._posTag);
					}
				}
			} catch (DLTException e) {
				if (_logger.isLoggable(Level.WARNING)) {
					_logger.log(Level.WARNING, Messages.getFormattedMessage("ResultHandler__Exception_In_CreateBreakpoint__FINEST", breakPoint), e);
				}
			} finally {
				// Cleared in finally so that tokens of a sentence whose tagging failed never leak
				// into the next sentence.
				lexicalTokens.clear();
				lexicalTokens.getCurItem().reset();
			}
		} else {
			_lexicalTokens.reset();
		}
		// With relative numbering, token numbers restart at FIRST_NUMBER for each sentence.
		if (_isRelativeNumber) {
			_tokenNumber = FIRST_NUMBER;
		}
		// Read by markBreakpoint so that the next sentence cannot start before this point.
		_prevSentenceEnd = breakPoint;
		_sentenceBegin = -1;
	}

	private int createGenericAnnotateFS(int begin, int end, @Nullable Gloss gloss) {
		if(null == gloss) {
			return 0;
		}
		LemmaEntry lemmaEntry = createLemmaEntry(begin, end, gloss);
		return createGenericAnnotateFS(begin, end, gloss, lemmaEntry);
	}

	protected int createGenericAnnotateFS(@NonNull LexicalToken token, @Nullable Gloss gloss, @Nullable LemmaEntry lemmaEntry) {
		final int aGenericAnnotate = createGenericAnnotateFS(token._begin, token._end, gloss, lemmaEntry);
		if (aGenericAnnotate != 0) {
			if (_f.isTokenAnnotationFS(aGenericAnnotate)) {
				/*
				 * Since we have a token annotation now, the type of the lexical token must be STD. If not, change the
				 * type right away.
				 */
				token.promoteType(LexicalToken.Type.STD);
				// The first token annotation becomes the anchor. Later ones are only logged, and
				// the anchor is kept.
				if (0 == token._aToken) {
					/* This is the first token annotation for this token. */
					token._aToken = aGenericAnnotate;
				} else {
					/* There is already an anchor for this token, hence give a warning. */
					if (_logger.isLoggable(Level.WARNING)) {
						_logger.log(Level.WARNING, Messages.getFormattedMessage(
								"ResultHandler__multiple_token_annos__WARNING", gloss));
					}
				}
			} else {
				/*
				 * Generic annotation: an MWU is marked as already annotated
				 */
				if (token._type == LexicalToken.Type.MWU) {
					// MWU_ANNOTATED makes flushLexicalToken skip creating a second MWU annotation
					// for this token.
					token._type = LexicalToken.Type.MWU_ANNOTATED;
				}
			}
		}
		return aGenericAnnotate;
	}

	private int createGenericAnnotateFS(int begin, int end, @Nullable Gloss gloss, @Nullable LemmaEntry lemmaEntry) {
		// do not create an annotation if the current MWU is included in a previous one, because they are probably
		// related
		if(_prevGenericMWUBegin <= begin && end <= _prevGenericMWUEnd 
				&& !(begin == _prevGenericMWUBegin && end == _prevGenericMWUEnd)) {
				return 0;	
		}
		
		int aGenericAnnotate = 0;
		// create an annotation if the current MWU reaches beyond the previous one or has the same span
		if(begin < _prevGenericMWUBegin || _prevGenericMWUEnd < end 
				|| (begin == _prevGenericMWUBegin && end == _prevGenericMWUEnd)) {
			aGenericAnnotate = _f.createGenericAnnotateFS(begin, end, gloss, lemmaEntry, false);
		}
		// The remembered span and the sentence start change only when an annotation was created.
		if(aGenericAnnotate != 0) {
			markBreakpoint(begin);
			_prevGenericMWUBegin = begin;
			_prevGenericMWUEnd = end;
		}
		return aGenericAnnotate;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.parser.PretokenizedParsingStream#getTokensIterator()
	 */
	@Override
	public com.ibm.dltj.parser.PretokenizedParsingStream.LUIterator< com.ibm.dltj.parser.PretokenizedParsingStream.Token > getTokensIterator() {
		return new LUIteratorImpl();
	}

	final class LUIteratorImpl implements com.ibm.dltj.parser.PretokenizedParsingStream.LUIterator< com.ibm.dltj.parser.PretokenizedParsingStream.Token > {
        private final LowLevelIterator _llItr;

		LUIteratorImpl() {
			// Walks token annotations in AnnotationIndex order, using the repository of the
			// current CAS. It is therefore valid only after reset(CAS, String).
			_llItr = _llIndexRepository.ll_getIndex("AnnotationIndex", _f._tTokenAnnotation).ll_iterator();
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.dltj.parser.PretokenizedParsingStream.LUIterator#get()
		 */
		@Override
		public com.ibm.dltj.parser.PretokenizedParsingStream.Token get() throws NoSuchElementException {
			return new TokenImpl(_llItr.ll_get());
		}

		/* (non-Javadoc)
		 * @see org.apache.uima.cas.impl.LowLevelIterator#isValid()
		 */
		public boolean isValid() {
			return _llItr.isValid();
		}

		/* (non-Javadoc)
		 * @see org.apache.uima.cas.impl.LowLevelIterator#moveToFirst()
		 */
		public void moveToFirst() {
			_llItr.moveToFirst();
		}

		/* (non-Javadoc)
		 * @see org.apache.uima.cas.impl.LowLevelIterator#moveToLast()
		 */
		public void moveToLast() {
			_llItr.moveToLast();
		}

		/* (non-Javadoc)
		 * @see org.apache.uima.cas.impl.LowLevelIterator#moveToNext()
		 */
		public void moveToNext() {
			_llItr.moveToNext();
		}

		/* (non-Javadoc)
		 * @see org.apache.uima.cas.impl.LowLevelIterator#moveToPrevious()
		 */
		public void moveToPrevious() {
			_llItr.moveToPrevious();
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#hasNext()
		 */
		@Override
		public boolean hasNext() {
			return isValid();
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#next()
		 */
		@Override
		public com.ibm.dltj.parser.PretokenizedParsingStream.Token next() {
			// The current token is read before advancing, so next() returns the element hasNext()
			// reported.
			final com.ibm.dltj.parser.PretokenizedParsingStream.Token token = get();
			moveToNext();
			return token;
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#remove()
		 */
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	final class TokenImpl implements com.ibm.dltj.parser.PretokenizedParsingStream.Token {
		private final int _aToken;
		private final int _begin;
		private final int _end;
		private LexicalToken _token;
		private boolean _hasLemmaEntries;

		/**
		 * @param aToken address for this token
		 */
		TokenImpl(int aToken) {
			// CAS address 0 denotes no feature structure, so a token needs a real address.
			assert aToken != 0;

			_aToken = aToken;
			_begin = _llCas.ll_getIntValue(aToken, _f._fBegin, _f._enableTypeCheck);
			_end = _llCas.ll_getIntValue(aToken, _f._fEnd, _f._enableTypeCheck);
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.parser.PretokenizedParsingStream.LUAnnotation#getType()
		 */
		@Override
		public LexicalUnitType getType() {
			return LexicalUnitType.Token;
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.parser.PretokenizedParsingStream.Token#getBegin()
		 */
		@Override
		public int getBegin() {
			return _begin;
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.parser.PretokenizedParsingStream.Token#getEnd()
		 */
		@Override
		public int getEnd() {
			return _end;
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.parser.PretokenizedParsingStream.Token#prepare()
		 */
		@Override
		public void prepare() {
			_token = getToken(_aToken, _begin, _end);
			_hasLemmaEntries = getLemmaEntries(_aToken, _token);
			// A feature handle of 0 means the feature is absent, so no value is read.
			final boolean isDictionaryMatch = (_f._fDictionaryMatch != 0) && _llCas.ll_getBooleanValue(_aToken, _f._fDictionaryMatch, _f._enableTypeCheck);
			// A dictionary match gives wclass 0 and STD. CAS lemma entries without a match give
			// STD_GENERIC. Otherwise the token stays UNKNOWN with -1.
			_token.accommodate(
					isDictionaryMatch || _hasLemmaEntries ? 0 : -1,
					isDictionaryMatch ? LexicalToken.Type.STD : _hasLemmaEntries ? LexicalToken.Type.STD_GENERIC : LexicalToken.Type.UNKNOWN);
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.parser.PretokenizedParsingStream.Token#doOOVLookup()
		 */
		@Override
		public boolean doOOVLookup() {
			// Out-of-vocabulary lookup is wanted only when no lemma entry was read from the CAS.
			return !_hasLemmaEntries;
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.parser.LUAnnotation#processGlosses(com.ibm.dltj.GlossCollection)
		 */
		@Override
		public void processGlosses(GlossCollection gc) {
			// The type is adjusted before the glosses are turned into lemma entries.
			final LexicalToken.Type bType = gc.isGeneric() ? LexicalToken.Type.STD_GENERIC : LexicalToken.Type.STD;
			/*
			 * Glosses are processed next, so this is a good time to adjust the type.
			 */
			_token.accommodate(0, bType);

			final Gloss gc1[] = gc.toArray(new Gloss[gc.size()]);
			/* Sort glosses, if possible. */
			if (null != _configuration.glossComparator() && gc.size() > 1) {
				try {
					Arrays.sort(gc1, _configuration.glossComparator());
				} catch (ClassCastException e) {
					if (_logger.isLoggable(Level.FINEST)) {
						_logger.log(Level.FINEST, Messages.getMessage("AnnotationsCreator__GC_Sorting_Failed__FINEST"));
					}
				} catch (IllegalArgumentException e) {
					if (_logger.isLoggable(Level.FINEST)) {
						_logger.log(Level.FINEST, Messages.getMessage("AnnotationsCreator__GC_Sorting_Failed__FINEST"));
					}
				}
			}
			for (final Gloss gloss : gc1) {
				final LemmaEntry lemmaEntry = createLemmaEntry(_token._begin, _token._end, gloss);
				if (null != lemmaEntry) {
					_token.commitItem();
				}

				createGenericAnnotateFS(_token, gloss, lemmaEntry);
			}
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.parser.PretokenizedParsingStream.Token#commit(int)
		 */
		@Override
		public void commit(int wclass) {
			// An explicit word class with UNKNOWN merges into whatever type the token already has.
			_token.accommodate(wclass, LexicalToken.Type.UNKNOWN);
			commit();
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.parser.PretokenizedParsingStream.Token#commit()
		 */
		@Override
		public void commit() {
			flushLexicalToken();
		}

		private @NonNull LexicalToken getToken(int aToken, int begin, int end) {
			final LexicalToken token = _lexicalTokens.getCurItem();
			// The token is anchored to the existing CAS annotation and starts as UNKNOWN with
			// wclass -1.
			token.reset(begin, end, -1, LexicalToken.Type.UNKNOWN);
			token._aToken = aToken;

			if (_adjustToSpecialTokenTypes) {
				_f.setTokenFSType(aToken);
			}

			return token;
		}
		
		@SuppressWarnings("null")
		private @Nullable LemmaEntry getLemmaEntry(int aLemmaEntry, @NonNull LemmaEntry lemmaEntry) 
		{
			/*
			 * no need to keep these in annotations if we don't
			 * actually require them (later).
			 */
			if (false == _f._requireLemma && 
				false == _f._requireLemmaEntries && 
				false == _configuration.hasPosTagMethod()) 
			{
				return null;
			}

			if (0 == aLemmaEntry) {
				return null;
			}
			
			// Only references of the lemma type are accepted; any other reference is ignored.
			if (_llCas.ll_getFSRefType(aLemmaEntry, _f._enableTypeCheck ) != _f._tLemma) {
				return null;
			}

			lemmaEntry.reset();
			lemmaEntry._aLemmaEntry = aLemmaEntry;
			lemmaEntry._lemma = _llCas.ll_getStringValue(aLemmaEntry, _f._fKey, _f._enableTypeCheck);

			if (_f._fPartOfSpeech != 0) {
				lemmaEntry._pos = _llCas.ll_getIntValue(aLemmaEntry, _f._fPartOfSpeech, _f._enableTypeCheck);
			}
			if (_f._fIsStopword != 0) {
				lemmaEntry._isStopword = _llCas.ll_getIntValue(aLemmaEntry, _f._fIsStopword, _f._enableTypeCheck);
			}
			if (_f._fFrostConstraints != 0) {
				lemmaEntry._constraints = _llCas.ll_getIntValue(aLemmaEntry, _f._fFrostConstraints, _f._enableTypeCheck);
			}
			if (_f._fFrostMorphBitMasks != 0) {
				final int aMorphBitMaskArray = _llCas.ll_getRefValue(aLemmaEntry, _f._fFrostMorphBitMasks, _f._enableTypeCheck);

				if (0 != aMorphBitMaskArray) {
					final int arrayLength = _llCas.ll_getArraySize(aMorphBitMaskArray);

					// An empty array leaves _morphBitMaskArray as reset() left it.
					if (arrayLength > 0) {
						lemmaEntry._morphBitMaskArray = new int[arrayLength];

						for (int index = 0; index < arrayLength; ++index) {
							lemmaEntry._morphBitMaskArray[index] = _llCas.ll_getIntArrayValue(aMorphBitMaskArray, index, _f._enableTypeCheck);
						}
					}
				}
			}
			if (_f._fFrostExtendedPos != 0) {
				lemmaEntry._extPos = _llCas.ll_getIntValue(aLemmaEntry, _f._fFrostExtendedPos, _f._enableTypeCheck);
			}
			if (_f._fFrostJKom != 0) {
				lemmaEntry._jkom = _llCas.ll_getIntValue(aLemmaEntry, _f._fFrostJKom, _f._enableTypeCheck);
			}
			if (_f._fFrostJPStart != 0) {
				lemmaEntry._jpStart = _llCas.ll_getIntValue(aLemmaEntry, _f._fFrostJPStart, _f._enableTypeCheck);
			}

			return lemmaEntry;
		}

		private boolean getLemmaEntries(int aToken, @NonNull LexicalToken token) {
			if (0 == aToken) {
				return false;
			}

			// The lemma-entries array takes precedence over the single lemma. It returns true once
			// the array exists, even if it is empty or every entry was skipped.
			if (_f._fLemmaEntries != 0) {
				/* Read each lemma entry of the token. */
				final int aLemmaEntries = _llCas.ll_getRefValue(aToken, _f._fLemmaEntries, _f._enableTypeCheck);

				if (0 != aLemmaEntries) {
					final int arraySize = _llCas.ll_getArraySize(aLemmaEntries);

					for (int index = 0; index < arraySize; ++index) {
						final int aLemma = _llCas.ll_getRefArrayValue(aLemmaEntries, index, _f._enableTypeCheck);

						if (0 != aLemma) {
							if (null != getLemmaEntry(aLemma, token.getCurItem())) {
								token.commitItem();
							}
						}
					}

					return true;
				}
			}

			if (_f._fLemma != 0) {
				/* Read the single lemma. */
				final int aLemma = _llCas.ll_getRefValue(aToken, _f._fLemma, _f._enableTypeCheck);

				if (0 != aLemma) {
					if (null != getLemmaEntry(aLemma, token.getCurItem())) {
						token.commitItem();
					}

					// This returns true even when getLemmaEntry declined the entry.
					return true;
				}
			}

			return false;
		}
	}
}
