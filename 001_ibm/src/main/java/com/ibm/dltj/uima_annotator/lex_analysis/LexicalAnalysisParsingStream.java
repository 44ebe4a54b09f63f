package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.dltj.gloss.JkomCollectionGloss;
import com.ibm.dltj.gloss.PhoneticSpellingGloss;
import com.ibm.dltj.uima_annotator.component.ConfigurationParameter;
import com.ibm.dltj.uima_annotator.component.LanguageSpecificConfigurationParameter;
import com.ibm.dltj.uima_annotator.lex_analysis.pos.Method;
import com.ibm.dltj.util.PooledItemAllocator;
import com.ibm.dltj.util.PooledList;
import com.ibm.langware.annotator.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.CAS;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Turns lexical analyzer callbacks into CAS annotations through the factory. Holds at most one
 * pending token, or a sentence's worth of tokens when part-of-speech tagging is configured. Call
 * reset before any callback; close ends the document.
 */
public class LexicalAnalysisParsingStream <F extends LexicalAnnotationFactory> implements CASParsingStream {
    private CAS _cas;
    protected String _text;
    protected final LexicalAnalysisConfiguration _configuration;
    private PooledItemAllocator<LexicalToken> _lexicalTokens;
    private Method<?> _posTagMethod;
    protected final F _f;
    protected int _compoundType;
    protected int _forkNumber;

    // -- Text offset markers
    private int _paragraphBegin;
    private int _sentenceBegin;
    private int _prevParagraphEnd;
    private int _prevSentenceEnd;
    private int _prevGenericMWUBegin;
    private int _prevGenericMWUEnd;

    // -- Accumulating markers
    protected int _wclass;
    protected int _paragraphNumber;
    protected int _sentenceNumber;
    protected int _tokenNumber;

    // -- UIMA defaults
    @ConfigurationParameter(name="UseRelativeTokenAndSentenceNumbers", defaultValue="false")
    private boolean _isRelativeNumber;
    private static final int FIRST_NUMBER = 1;

    @LanguageSpecificConfigurationParameter(name="MaxCharNumPerSentence", defaultValue="1000")
    private int _maxCharNumPerSentence;

    // -- Logging facility
    protected final Logger _logger = UIMAFramework.getLogger(LexicalAnalysisParsingStream.class);

    public LexicalAnalysisParsingStream(@NonNull LexicalAnalysisConfiguration configuration, @NonNull F f) {
        _configuration = configuration;
        _f = f;
    }

    public void reset(UniLexAnalyzer analyzer) {
    }

    @Override
    public void reset(@NonNull CAS cas, @NonNull String text) {
        // Every marker and counter below is reinitialised here, so one instance can be reused
        // across documents.
        _cas = cas;
        _text = text;
        _f.reset(cas, text);

        // -- Reset indicators
        _compoundType = 0;
        _forkNumber = 0;

        // -- Reset markers
        _paragraphBegin = -1;
        // A begin marker of -1 means no sentence or paragraph has started yet; markBreakpoint sets
        // the first one.
        _sentenceBegin = -1;
        _prevParagraphEnd = 0;
        _prevSentenceEnd = 0;
        _prevGenericMWUBegin = 0;
        _prevGenericMWUEnd = 0;

        // -- Reset accumulators
        _wclass = 0;
        _paragraphNumber = FIRST_NUMBER;
        _sentenceNumber = FIRST_NUMBER;
        _tokenNumber = FIRST_NUMBER;

        // -- Set up part of speech tagging
        // (Part of speech tagging may or may not be done.)
        _posTagMethod = _configuration.posTagMethod();
        // With tagging, committed tokens accumulate in a PooledList until the sentence ends.
        // Without it, a single reusable slot is enough, and flushSentence relies on this pairing
        // when it casts.
        if (_posTagMethod != null) {
            _posTagMethod.setCas(_cas, _text);
            _lexicalTokens = new PooledList<LexicalToken>(new LexicalToken());
        } else {
            _lexicalTokens = new PooledItemAllocator.Singleton<LexicalToken>(new LexicalToken());
        }
    }

    @Override
    public void close() {
        // -- Ensure graceful closedown, even if this method is called twice
        if (_cas == null) return;

        try {
            // -- Output last token held in buffer
            flushLexicalToken();
            // -- Output last incomplete sentence and paragraph
            createSentence(_sentenceBegin, _text.length());
            // The sentence comes before the paragraph because createParagraph may restart sentence
            // numbering.
            createParagraph(_paragraphBegin, _text.length());
        } finally {
            // -- Release references to analyzed context
            _cas = null;
            _text = null;
            _lexicalTokens = null;
            _posTagMethod = null;

            // The factory is closed and references dropped even when flushing throws.
            _f.close();
        }

        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, Messages.getFormattedMessage(
                    "ResultHandler__Lexical_Analyzer_Callback_Close__FINEST"));
        }
    }








    public void createStd(int priority, int begin, int end, GlossCollection gc) {
        // Negative offsets and empty or reversed spans are ignored, here and in the other create
        // methods.
        if (begin < 0 || end < 0 || end <= begin) return;

        // -- Handle morphemes inside compound words
        if (isInCompound(1)) {
            // -- Apply the fork policy for this position
            switch (_configuration.forkPolicy(0, _compoundType, _forkNumber)) {
            // Fork policy results other than these two fall through to the word class check.
            case ACCEPT_NONE:
                return;
            case ACCEPT_GENERIC:
                createGenericAnnotate(begin, end, gc);
                return;
            }

            // -- Emit sub-tokens of selected word classes on the second fork
            switch (_forkNumber == 2? _wclass : 0) {
            default:
                // -- Ignore these cases, and output the token anyway
                break;

            case 0x0069:
            case 0x006a:
            case 0x006d:
            case 0x01a4:
            case 0x01a5:
            case 0x01a9:
            case 0x01aa:
            case 0x01ab:
                // -- Output known subword tokens
                createLexicalToken(begin, end, _wclass, LexicalToken.Type.STD_GENERIC, gc);
                return;
        //-- end of switch(wclass)
            }
        }

        createLexicalToken(begin, end, 0, gc.isGeneric()? LexicalToken.Type.STD_GENERIC : LexicalToken.Type.STD, gc);
    //-- end of createStd(...)
    }


    public void createUnknown(int priority, int begin, int end, int wclass) {
        if (begin < 0 || end < 0 || end <= begin) return;
        // The word class is stored before the fork policy runs, so createStd on a later fork sees
        // it even when this unknown word is dropped.
        _wclass = wclass;

        if (isInCompound(1)) {
            switch (_configuration.forkPolicy(6, _compoundType, _forkNumber)) {
            case ACCEPT_NONE:
                return;
            default:
                break;
            }
        }

        LexicalToken token = createLexicalToken(begin, end, wclass, LexicalToken.Type.UNKNOWN);

        // Unknown words get a lemma only from a variant dictionary, and only when lemmas are
        // requested.
        if (_f._requireLemma || _f._requireLemmaEntries) {
            // -- Create annotations for LanguageMaterialChunks with variants
            String variant = variant(_text.substring(begin, end));
            if (variant != null && !variant.isEmpty()) {
                // -- Copy variant to token
                LemmaEntry lemmaEntry = createLemmaEntry(token, variant);
                if (lemmaEntry != null) {
                    // -- Keep this proposed entry
                    token.commitItem();
                }
            }
        }
    }


    public void createMWU(int priority, int begin, int end, Gloss gloss) {
        if (begin < 0 || end < 0 || end <= begin) return;

        // Without MWU annotations, the match yields only a generic annotation and no lexical
        // token.
        if (_f._requireMWUAnnotation) {
            createLexicalToken(begin, end, 0, LexicalToken.Type.MWU, gloss);
        } else {
            createGenericAnnotate(begin, end, gloss);
        }
    }


    public void createPunctuation(int priority, int begin, int end, int flags) {
        if (begin < 0 || end < 0 || end <= begin) return;
        if (_f._skipPunctuation) return;

        // -- Ignore JLM table entries with too low priority
        if (priority < 32768) return;

        createLexicalToken(begin, end, flags, LexicalToken.Type.PUNCTUATION);
    }


    public void createBreakpoint(int p, int breakPoint, int breakType) {
        //-- flush lexical analyzer
        flushLexicalToken();

        switch (breakType) {
        //-- end of current sentence and paragraph
        case 1:
            createSentence(_sentenceBegin, breakPoint);
            createParagraph(_paragraphBegin, breakPoint);
            break;
        //-- end of current sentence
        case 2:
            createSentence(_sentenceBegin, breakPoint);
            break;
        // Other break types close nothing, but the pending token has still been flushed.
        default:
            break;
        }
    }

    public int startGroup(int begin, int end, int compoundType) {
        // An empty group span gets no compound placeholder token.
        if (begin != end) {
            // -- Create a placeholder annotation for the compound word,
            // when compound part annotation is enabled
            if (_configuration.enableCompPartAnnotation()) {
                createLexicalToken(begin, end, 0, LexicalToken.Type.COMPOUND);
            }
        }

        _compoundType = compoundType;
        _forkNumber = 0;
        // Always returns 0, after clearing the word class.
        return _wclass = 0;
    }

    public void closeGroup(int decompGroupN) {
        // -- flush lexical analyzer
        flushLexicalToken();

        _compoundType = 0;
        _forkNumber = 0;
        _wclass = 0;
    }

    public void fork() {
        // fork and addToFork both just advance the counter that the fork policy and createStd
        // consult.
        ++_forkNumber;
    }

    public void addToFork() {
        ++_forkNumber;
    }

    public void mergeRoutes(int num_routes) {
        _forkNumber = 0;
    }










    protected boolean isInCompound(int compundType) {
        return _compoundType == compundType;
    }


    /**
     * Track the beginning of sentence and paragraph annotations on the input.
     *
     * @param tokenBegin  the beginning of an output span
     */
    private void markBreakpoint(int tokenBegin) {
        assert 0 <= tokenBegin && tokenBegin <= _text.length();

        if (_sentenceBegin < 0) {
            _sentenceBegin = tokenBegin;
        } else {
            // A running begin moves back to an earlier token, but never before the previous
            // sentence's end. Example: previous end 50, begin 60, token at 55 gives 55; a token at
            // 40 gives 50.
            _sentenceBegin = Math.max(_prevSentenceEnd, Math.min(_sentenceBegin, tokenBegin));
        }
        if (_paragraphBegin < 0) {
            _paragraphBegin = _sentenceBegin;
        } else {
            // The paragraph begin is clamped the same way, against the previous paragraph end.
            _paragraphBegin = Math.max(_prevParagraphEnd, Math.min(_paragraphBegin, _sentenceBegin));
        }
    }

    /**
     * Reserve a lexical token to hold a part-of-speech "disambiguation set".
     */
    @NonNull
    protected LexicalToken createLexicalToken(int begin, int end, int wclass, @NonNull LexicalToken.Type type) {
        LexicalToken token = _lexicalTokens.getCurItem();
        // A second match on the same span merges into the pending token instead of emitting a
        // duplicate.
        if (token._begin == begin && token._end == end) {
            // -- Ignore the difference between STD and STD_GENERIC
            token.accommodate(wclass, type);
        } else {
            // A new span first emits the pending token. The current item is fetched again because
            // committing may have advanced the pool to a fresh one.
            flushLexicalToken();
            token = _lexicalTokens.getCurItem();
            token.reset(begin, end, wclass, type);
            // Compound membership is captured when the token is created, not when it is flushed.
            token._isInCompound = isInCompound(1);
        }

        return token;
    }

    @NonNull
    private LexicalToken createLexicalToken(int begin, int end, int wclass, @NonNull LexicalToken.Type type,
            @Nullable Gloss gloss) {
        LexicalToken token = createLexicalToken(begin, end, wclass, type);
        LemmaEntry lemmaEntry = createLemmaEntry(token._begin, token._end, gloss);
        if (lemmaEntry != null) {
            // -- Keep this proposed entry
            token.commitItem();
        }
        // -- Upgrade token with dictionary match information
        createGenericAnnotate(token, gloss, lemmaEntry);

        return token;
    }

    /**
     * Create "lemma" entries within lexical token, one per gloss.
     */
    @NonNull
    private LexicalToken createLexicalToken(int begin, int end, int wclass, @NonNull LexicalToken.Type type,
            @NonNull List<Gloss> gc) {
        LexicalToken token = createLexicalToken(begin, end, wclass, type);

        // -- Sort glosses by priority, if enabled
        List<Gloss> gc1 = gc;
        // Sorting works on a copy, so the caller's list keeps its order. One gloss, or no
        // comparator, skips it.
        if (_configuration.glossComparator() != null  &&  gc.size() > 1) {
            try {
                Gloss[] garray = gc.toArray(new Gloss[gc.size()]);
                Arrays.sort(garray, _configuration.glossComparator());
                // Arrays.sort may throw IllegalArgumentException when the comparator breaks its
                // contract. On either failure gc1 still refers to the unsorted list.
                gc1 = Arrays.asList(garray);
            } catch (ClassCastException e1) {
                // This comparator cannot sort this glossary collection.
                // Ignore the failure and order the collection as before.
                if (_logger.isLoggable(Level.FINEST)) {
                    _logger.log(Level.FINEST, Messages.getMessage("AnnotationsCreator__GC_Sorting_Failed__FINEST"));
                }
            } catch (IllegalArgumentException e2) {
                // This comparator cannot sort this glossary collection.
                // Ignore the failure and order the collection as before.
                if (_logger.isLoggable(Level.FINEST)) {
                    _logger.log(Level.FINEST, Messages.getMessage("AnnotationsCreator__GC_Sorting_Failed__FINEST"));
                }
            }
        }

        // -- Loop over glosses
        for (Gloss gloss : gc1) {
            LemmaEntry lemmaEntry = createLemmaEntry(token._begin, token._end, gloss);
            if (lemmaEntry != null) {
                // -- Keep this proposed entry
                token.commitItem();
            }
            createGenericAnnotate(token, gloss, lemmaEntry);
        }

        return token;
    }

    @Nullable
    private LemmaEntry createLemmaEntry(int begin, int end, @Nullable Gloss gloss) {
        if (begin < 0 || end < 0 || end <= begin) return null;
        if (gloss == null) return null;

        // -- Prepare to propose a lemma entry
        LexicalToken token = _lexicalTokens.getCurItem();
        // The proposed entry lives in the current token's pool slot and stays tentative until the
        // caller commits it.
        LemmaEntry lemmaEntry = token.getCurItem();
        boolean hasValue = lemmaEntry.reset(gloss, _configuration.glossHandlers());
        if (hasValue) {
            // -- Copy surface to token
            lemmaEntry._surface = _text.substring(begin, end);
            // -- Copy variant, when it exists, to token
            String variant = variant(lemmaEntry._surface);
            if (variant != null && !variant.isEmpty()) {
                // A non-empty variant replaces whatever lemma the gloss handlers set.
                lemmaEntry._lemma = variant;
            }

            return lemmaEntry;
        } else {
            return null;
        }
    }

    @Nullable
    private LemmaEntry createLemmaEntry(@NonNull LexicalToken token, @Nullable String variant) {
        if (variant != null && !variant.isEmpty()) {
            // -- Copy variant to token
            LemmaEntry lemmaEntry = token.getCurItem();
            lemmaEntry.reset();
            lemmaEntry._lemma = variant;
            // A variant-only entry has no gloss, so its part of speech is 0.
            lemmaEntry._pos = 0;

            return lemmaEntry;
        } else {
            return null;
        }
    }

    /**
     * Compute token number, correctly in the presence of a part-of-speech disambiguation set.
     *
     * @param token
     */
    protected void incrementTokenNumber(@NonNull LexicalToken token) {
        // Only the counter advances; the token argument is unused here.
        ++_tokenNumber;
    }




    /**
     * Create any annotations related to the text that is marked by offsets.
     * (There may have been several dictionary matches into that range in the course
     * of lexical analysis.)
     */
    protected void flushLexicalToken() {
        LexicalToken token = _lexicalTokens.getCurItem();
        // An end of 0 marks an empty slot: accepted spans always end at 1 or later.
        if (token._end == 0) return;

        switch (token._type) {
        default:
            // A token is held back for tagging only when its type carries a tag, a tag method is
            // configured, and its sentence fits the limit. Example: sentence begin 100, limit
            // 1000, token end 1101 gives 1001 chars, so it is emitted without tagging.
            if (token._type._hasPosTag && _configuration.hasPosTagMethod()
                    && (_sentenceBegin < 0 || (token._end - _sentenceBegin) <= _maxCharNumPerSentence)
                    && ! _f.isCompPartAnnotation(token)) {
                // -- Keep token for later part-of-speech tagging
                _lexicalTokens.commitItem();
                int aToken = _f.createLexicalTokenFS(token, _tokenNumber);
                if (aToken != 0) {
                    incrementTokenNumber(token);
                }
            } else {
                int aToken = _f.createLexicalTokenFS(token, _tokenNumber);
                if (aToken != 0) {
                    // Untagged tokens get their lemma immediately, with the generic flag false.
                    _f.setLemmaFS(aToken, token, token._isInCompound, false);

                    incrementTokenNumber(token);
                }
            }
            break;
        case COMPOUND:
        case COMPOUND_MATCHED:
        case COMPOUND_ANNOTATED:
            if (token._type._hasPosTag && _configuration.hasPosTagMethod()
                    && (_sentenceBegin < 0 || (token._end - _sentenceBegin) <= _maxCharNumPerSentence)
                    && ! _f.isCompPartAnnotation(token)) {
                // -- Keep token for later part-of-speech tagging
                _lexicalTokens.commitItem();
                int aCompoundToken = _f.createCompoundTokenFS(token, _tokenNumber);
                if (aCompoundToken != 0) {
                    incrementTokenNumber(token);
                }
            } else {
                // -- Output lemma information right away
                int aCompoundToken = _f.createCompoundTokenFS(token, _tokenNumber);
                if (aCompoundToken != 0) {
                    _f.setLemmaFS(aCompoundToken, token, token._isInCompound, false);

                    incrementTokenNumber(token);
                }
            }
            break;
        case MWU:
            int aMWU = _f.createMWUTokenFS(token);
            if (aMWU != 0) {
                // -- Copy disambiguation set to annotation
                _f.setLemmaFS(aMWU, token, token._isInCompound, false);
            }
            break;
        // A generic annotation already stands for this MWU, so no MWU token is created.
        case MWU_ANNOTATED:
            break;
        }
        // Only tokens carrying an annotation open or extend the current sentence and paragraph.
        if (token._aToken != 0) markBreakpoint(token._begin);

        // -- Truncate record so that nothing is output twice
        LexicalToken nextToken = _lexicalTokens.getCurItem();
        nextToken.reset();
    }

    /**
     * Perform any needed part-of-speech disambiguation on the buffered tokens.
     */
    private void flushSentence(int breakPoint) {
        // Nothing is tagged when no sentence has started or the break lies before its begin.
        if (_sentenceBegin < 0 || breakPoint < _sentenceBegin) return;

        // -- Output part-of-speech even when no sentence annotations are declared.
        if (_posTagMethod != null) {
            // The cast holds because a non-null tag method is only set in reset alongside a
            // PooledList, and close clears both.
            PooledList<LexicalToken> lexicalTokens = (PooledList<LexicalToken>)(Object)_lexicalTokens;
            try {
                // -- Invoke part-of-speech method
                if (!lexicalTokens.isEmpty()) {
                    // A tagging failure is logged and the document analysis goes on; the finally
                    // block still empties the buffer.
                    _posTagMethod.invoke(_sentenceBegin, breakPoint, lexicalTokens);
                    // -- Iterate again over the output to finish off processing
                    for (LexicalToken token : lexicalTokens) {
                        _f.setLemmaFS(token._aToken, token,
                                token._isInCompound,            // -- from morphological split
                                token._type == LexicalToken.Type.STD_GENERIC
                                );
                        _f.setPosTagFS(token._aToken, token._posTag);
                        _f.setTakmiPosFS(token._aToken, token._posTag, token._type._isDictionaryMatch);
                    }
                }
            } catch (DLTException e) {
                // -- Report exception to analytics debugging log
                //
                // (This part of speech error does not halt the current document analysis.)
                if (_logger.isLoggable(Level.WARNING)) {
                    _logger.log(Level.WARNING, Messages.getFormattedMessage(
                            "ResultHandler__Exception_In_CreateBreakpoint__FINEST", breakPoint), e);
                }
            } finally {
                // -- Whether the operation was a success, or whether it raised a part of speech exception,
                // toss out old contents of token buffer.
                lexicalTokens.clear();
                // -- Reset the current token of the buffer
                LexicalToken curToken = lexicalTokens.getCurItem();
                curToken.reset();
            }
        } else {
            // Discard unneeded token buffer components
            _lexicalTokens.reset();
        }
    }

    private int createParagraph(int begin, int end) {
        // -- Output paragraph annotations
        int aParagraph = 0;
        // The paragraph number advances only when an annotation is actually created.
        if (_f._requireParagraphAnnotation
                && (aParagraph = _f.createParagraphFS(begin, end, _paragraphNumber)) != 0) {
            // -- Successfully emitted paragraph annotation
            ++_paragraphNumber;
        }
        // -- Optionally reset sentence numbers
        if (_isRelativeNumber) {
            // With relative numbering, sentence numbers restart in each paragraph.
            _sentenceNumber = FIRST_NUMBER;
        }

        // -- Adjust marker tracking for document preprocessing
        _prevParagraphEnd = end;
        // The end becomes the lower bound for the next paragraph begin, and -1 lets the next token
        // start one.
        _paragraphBegin = -1;

        return aParagraph;
    }

    private int createSentence(int begin, int end) {
        // -- Output part of speech, where needed, and close the buffer.
        flushSentence(end);

        // -- uima sentence annotation
        int aSentence = 0;
        if (_f._requireSentenceAnnotation
                && (aSentence = _f.createSentenceFS(begin, end, _sentenceNumber)) != 0) {
            // -- Successfully emitted sentence annotation
            ++_sentenceNumber;
        }
        // -- Optionally reset token numbers
        if (_isRelativeNumber) {
            // With relative numbering, token numbers restart in each sentence.
            _tokenNumber = FIRST_NUMBER;
        }

        // -- Adjust marker tracking for document preprocessing
        _prevSentenceEnd = end;
        _sentenceBegin = -1;

        return aSentence;
    }

    /**
     * Create an annotation of type "MatchEntry" and of its dependent feature structures.
     *
     * @param begin
     * @param end
     * @param gloss
     */
    private int createGenericAnnotate(int begin, int end, @Nullable Gloss gloss) {
        // A null gloss yields no annotation and no lemma entry.
        if (gloss == null) return 0;

        // -- Prepare to propose a lemma entry
        LemmaEntry lemmaEntry = createLemmaEntry(begin, end, gloss);

        return createGenericAnnotate(begin, end, gloss, lemmaEntry);
    }


    /**
     * Create an annotation of type "MatchEntry" and of its dependent feature structures
     * for each member of the glossary collection.
     *
     * @param begin
     * @param end
     * @param gc
     */
    private void createGenericAnnotate(int begin, int end, @Nullable ArrayList<Gloss> gc) {
        if (gc == null  ||  gc.isEmpty()) return;

        for (Gloss gloss : gc) {
            LemmaEntry lemmaEntry = createLemmaEntry(begin, end, gloss);
            createGenericAnnotate(begin, end, gloss, lemmaEntry);
        }
    }


    /**
     * Create an annotation of type "MatchEntry" and of its dependent feature structures.
     * Upgrade corresponding lexical token with the type MatchEntry when relevant.
     *
     * @param token         lexical token to be upgraded
     * @param gloss         dictionary gloss object
     * @param lemmaEntry    output buffer item (for use by caller)
     */
    private int createGenericAnnotate(@NonNull LexicalToken token, @Nullable Gloss gloss,
            @Nullable LemmaEntry lemmaEntry) {
        // -- Create annotations
        int aGenericAnnotate = createGenericAnnotate(token._begin, token._end, gloss, lemmaEntry);

        // -- Find and note special annotations that may be attached to lexical tokens
        if (aGenericAnnotate != 0) {
            if (_f.isTokenAnnotationFS(aGenericAnnotate)) {
                // A token annotation makes the token STD. Only the first one is kept as its
                // annotation; later ones are only logged.
                token.promoteType(LexicalToken.Type.STD);

                // -- Warn when a lexical token receives multiple token annotations.
                if (token._aToken == 0) {
                    token._aToken = aGenericAnnotate;
                } else {
                    if (_logger.isLoggable(Level.WARNING)) {
                        _logger.log(Level.WARNING, Messages.getFormattedMessage(
                                "ResultHandler__multiple_token_annos__WARNING", gloss));
                    }
                }
            } else if (token._type == LexicalToken.Type.MWU) {
                // Marking the MWU as annotated keeps flushLexicalToken from emitting a second MWU
                // token for it.
                token._type = LexicalToken.Type.MWU_ANNOTATED;
            }
        }

        return aGenericAnnotate;
    }

    /**
     * Create a generic annotation unless the span lies strictly inside the previous one.
     */
    private int createGenericAnnotate(int begin, int end, @Nullable Gloss gloss, @Nullable LemmaEntry lemmaEntry) {
        // -- Prevent duplicate annotations that are subsumed by an existing annotation
        if (_prevGenericMWUBegin <= begin
                && end <= _prevGenericMWUEnd
                && (begin != _prevGenericMWUBegin || end != _prevGenericMWUEnd)) {
            // Example: after [10,20), [12,18) is skipped, while [10,20) again or [8,15) is
            // annotated.
            return 0;
        }

        // -- Annotate spans reaching outside the previous one, or equal to it
        int aGenericAnnotate = 0;
        if (begin < _prevGenericMWUBegin || _prevGenericMWUEnd < end
                || begin == _prevGenericMWUBegin && end == _prevGenericMWUEnd) {
            aGenericAnnotate = _f.createGenericAnnotateFS(begin, end, gloss, lemmaEntry,
                    isInCompound(1));
        }

        // -- Adjust marker tracking for document preprocessing
        if (aGenericAnnotate != 0) {
            // The markers move only when an annotation was created, so a rejected span never
            // narrows later checks.
            markBreakpoint(begin);
            _prevGenericMWUBegin = begin;
            _prevGenericMWUEnd = end;
        }

        return aGenericAnnotate;
    }

    @Nullable
    private String variant(@Nullable String surface) {
        if (surface == null  ||  surface.isEmpty()) return null;

        final Dictionary[] variantDicts = _configuration.variantDicts();
        if (variantDicts == null  ||  variantDicts.length == 0) return null;

        // -- Wonder whether it is OK simply to look in the first single-word dictionary which reports an entry
        for (Dictionary variantDict : variantDicts) {
            GlossCollection gc = variantDict.get(surface);
            if (gc == null  ||  gc.isEmpty()) continue;

            for (Gloss gloss_ : gc) {
                if (gloss_ instanceof JkomCollectionGloss) {
                    JkomCollectionGloss coll = (JkomCollectionGloss)gloss_;
                    for (Gloss element : coll.element) {
                        if (element instanceof PhoneticSpellingGloss) {
                            PhoneticSpellingGloss gloss = (PhoneticSpellingGloss)element;
                            return gloss.value;
                        }
                    }
                }
            }
        }

        return null;
    }

}
