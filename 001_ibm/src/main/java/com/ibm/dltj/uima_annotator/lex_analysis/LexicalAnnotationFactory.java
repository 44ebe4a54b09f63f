/*
 * Builds UIMA feature structures for lexical analysis results (paragraphs, sentences, tokens,
 * multi-word units, lemmas, synonyms and generic annotations) through the low-level CAS API,
 * treating address 0 as no structure. A run begins with reset, which records whether a lemma index
 * exists, builds the generic annotation context when enabled and, for long texts, a lemma pool;
 * close clears that state again. Callers create a token FS first and then attach POS, TAKMI and
 * lemma features to its address. Lemma structures go through internLemmaFS, so an entry already
 * turned into a Lemma FS is reused rather than created again.
 */
package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.annotate.Annotate;
import com.ibm.dltj.annotate.AnnotateException;
import com.ibm.dltj.annotate.Validate;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.dltj.gloss.AbstractCharVectorGloss;
import com.ibm.dltj.gloss.AbstractGlossVectorGloss;
import com.ibm.dltj.gloss.PhoneticSpellingGloss;
import com.ibm.dltj.gloss.SynonymGloss;
import com.ibm.dltj.uima_annotator.cas.FSFactory;
import com.ibm.dltj.uima_annotator.component.ConfigurationParameter;
import com.ibm.dltj.uima_annotator.component.LowLevelFeatureCode;
import com.ibm.dltj.uima_annotator.component.LowLevelTypeCode;
import com.ibm.dltj.uima_annotator.component.OutputCapability;
import com.ibm.dltj.uima_annotator.lex_analysis.generic.AnnotateContextImpl;
import com.ibm.dltj.uima_annotator.util.takmi.TakmiPosFeature;
import com.ibm.dltj.um.TAKMIPOS;
import com.ibm.dltj.util.PooledListHandler;
import com.ibm.langware.annotator.Messages;
import com.ibm.langware.annotator.TokenProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.uima.cas.CAS;
import org.apache.uima.util.Level;

/**
 * Takes the CAS handles, text, logger and helpers such as createAnnotationFS from FSFactory, and
 * adds per-run state that reset and close manage.
 */
public class LexicalAnnotationFactory extends FSFactory {

    /* ------------- DATA STRUCTURES ------------------------------------------------------------- */
    private final LexicalAnalysisConfiguration _configuration;
    private final LowLevelTokenTypeCode _llTokenTypeCodes;
    /**
     * Scratch object shared by createLexicalTokenFS and createMWUTokenFS; it is reinitialised from
     * the token span before each getInt, so no state carries between tokens.
     */
    private final TokenProperties _tokenProperties = new TokenProperties();
    
    
    /* ------------- TYPE CODES ------------------------------------------------------------------ */
    @LowLevelTypeCode("uima.tt.ParagraphAnnotation")
    public int _tParagraphAnnotation;
    
    @LowLevelTypeCode("uima.tt.SentenceAnnotation")
    public int _tSentenceAnnotation;
    
    @LowLevelTypeCode(value = "com.ibm.dlt.uimatypes.MWU", optional = true)
    public int _tMWU;
    
    @LowLevelTypeCode("uima.tt.Lemma")
    public int _tLemma;
    
    @LowLevelTypeCode("uima.tt.CompPartAnnotation")
    public int _tCompPartAnnotation;
    
    @LowLevelTypeCode("uima.tt.TokenAnnotation")
    public int _tTokenAnnotation;
    
    @LowLevelTypeCode(value="uima.tt.Synonym", optional = true)
    public int _tSynonym;
    
    
    /* ------------- FEATURE CODES --------------------------------------------------------------- */
    @LowLevelFeatureCode(value="uima.tt.ParagraphAnnotation:paragraphNumber", optional = true)
    public int _fParagraphNumber;
    
    @LowLevelFeatureCode(value="uima.tt.SentenceAnnotation:sentenceNumber", optional = true)
    public int _fSentenceNumber;
    
    @LowLevelFeatureCode(value="uima.tt.TokenAnnotation:tokenNumber", optional = true)
    public int _fTokenNumber;
    
    @LowLevelFeatureCode(value="uima.tt.TokenAnnotation:lemma", optional = true)
    public int _fLemma;
    
    @LowLevelFeatureCode(value="uima.tt.TokenAnnotation:dictionaryMatch", optional = true)
    public int _fDictionaryMatch;
    
    @LowLevelFeatureCode(value="uima.tt.TokenAnnotation:lemmaEntries", optional = true)
    public int _fLemmaEntries;
    
    @LowLevelFeatureCode(value="uima.tt.TokenAnnotation:posTag", optional = true)
    public int _fPosTag;

    @LowLevelFeatureCode(value="uima.tt.Lemma:partOfSpeech", optional = true)
    public int _fPartOfSpeech;
    
    @LowLevelFeatureCode(value="uima.tt.Lemma:isStopword", optional = true)
    public int _fIsStopword;
    
    @LowLevelFeatureCode(value="uima.tt.Lemma:frost_Constraints", optional = true)
    public int _fFrostConstraints;
    
    @LowLevelFeatureCode(value="uima.tt.Lemma:frost_MorphBitMasks", optional = true)
    public int _fFrostMorphBitMasks;
    
    @LowLevelFeatureCode(value="uima.tt.Lemma:frost_ExtendedPOS", optional = true)
    public int _fFrostExtendedPos;

    @LowLevelFeatureCode(value="uima.tt.Lemma:frost_JKom", optional = true)
    public int _fFrostJKom;
    
    @LowLevelFeatureCode(value="uima.tt.Lemma:frost_JPStart", optional = true)
    public int _fFrostJPStart;

    @LowLevelFeatureCode(value="uima.tt.TokenAnnotation:tokenProperties", optional = true)
    public int _fTokenProperties;
    
    @LowLevelFeatureCode(value="uima.tt.TokenAnnotation:frost_TokenType", optional = true)
    public int _fFrostTokenType;

    @LowLevelFeatureCode(value="uima.tt.TokenAnnotation:synonymEntries", optional = true)
    public int _fSynonymEntries;

    @LowLevelFeatureCode(value="uima.tt.TokenAnnotation:takmiPOS", optional = true)
    public int _fTakmiPos;

    @LowLevelFeatureCode(value="uima.tt.TokenAnnotation:ftrs", optional = true)
    public int _fTakmiFtrs;

    /**
     * Shared key feature: createLemmaFS and createSynonymFS both write their string through it.
     */
    @LowLevelFeatureCode("uima.tt.KeyStringEntry:key")
    public int _fKey;
    
    /**
     * True only between reset and close, and only when the CAS has an index named Lemma Index;
     * createLemmaFS adds non-compound lemmas to that index.
     */
    boolean _hasLemmaIndex;

    
    /* ------------- FACTORY PARAMETERS ---------------------------------------------------------- */
    @OutputCapability("uima.tt.ParagraphAnnotation")
    boolean _requireParagraphAnnotation;
    
    @OutputCapability("uima.tt.SentenceAnnotation")
    boolean _requireSentenceAnnotation;
    
    @OutputCapability("uima.tt.TokenAnnotation")
    boolean _requireTokenAnnotation;
    
    @OutputCapability("com.ibm.dlt.uimatypes.MWU")
    boolean _requireMWUAnnotation;
    
    @OutputCapability("uima.tt.ParagraphAnnotation:paragraphNumber")
    boolean _requireParagraphNumber;
    
    @OutputCapability("uima.tt.SentenceAnnotation:sentenceNumber")
    boolean _requireSentenceNumber;
    
    @OutputCapability("uima.tt.TokenAnnotation:tokenNumber")
    boolean _requireTokenNumber;

    @OutputCapability("uima.tt.TokenAnnotation:tokenProperties")
    boolean _requireTokenProperties;
    
    @OutputCapability("uima.tt.TokenAnnotation:lemma")
    boolean _requireLemma;
    
    @OutputCapability("uima.tt.TokenAnnotation:lemmaEntries")
    boolean _requireLemmaEntries;
    
    @OutputCapability("uima.tt.Lemma:isStopword")
    boolean _requireIsStopword;

    @OutputCapability("uima.tt.Lemma:frost_Constraints")
    boolean _requireFrostConstraints;

    @OutputCapability("uima.tt.Lemma:frost_MorphBitMasks")
    boolean _requireFrostMorphBitMasks;

    @OutputCapability("uima.tt.Lemma:frost_ExtendedPOS")
    boolean _requireFrostExtendedPos;
    
    @OutputCapability("uima.tt.Lemma:frost_JPStart")
    boolean _requireFrostJPStart;
    
    @OutputCapability("uima.tt.Lemma:frost_JKom")
    boolean _requireFrostJKom;

    @OutputCapability("uima.tt.TokenAnnotation:dictionaryMatch")
    boolean _requireDictionaryMatch;
    
    @OutputCapability("uima.tt.TokenAnnotation:frost_TokenType")
    boolean _requireFrostTokenType;
    
    @OutputCapability("uima.tt.TokenAnnotation:takmiPOS")
    boolean _requireTakmiPos;
    
    @OutputCapability("uima.tt.Synonym")
    boolean _requireSynonym;
    
    @ConfigurationParameter(name = "IgnorePunctuationTokens", defaultValue = "false")
    boolean _skipPunctuation;
    
    /**
     * When false, createGenericAnnotateFS returns 0 at once and reset leaves the generic context
     * null, so the null context is never reached there.
     */
    @ConfigurationParameter(name = "CreateGenericAnnotations", defaultValue = "true")
    boolean _requireGenericAnnotation;
    
    /**
     * OR-ed with the superclass type-check flag when reset builds the generic context.
     */
    @ConfigurationParameter(name = "CheckGenericTypes", defaultValue = "false")
    private boolean _checkGenericTypes;

    private AnnotateContextImpl _genericAnnotationContext;
    
    /**
     * Pooling is active only if 0 <= threshold < text length: with the default 10000, a
     * 12000-character text gets a pool, a 10000-character text does not, and any negative value
     * disables pooling.
     */
    @ConfigurationParameter(name = "LemmaPoolingThreshold", defaultValue = "10000")
    private int _lemmaPoolingThreshold;
    
    /**
     * Maps an entry to a stored copy from which internLemmaFS reads the Lemma FS address, so equal
     * entries from different tokens share one Lemma FS; null when pooling is off.
     */
    private Map<LemmaEntry, LemmaEntry> _lemmaEntryPool;
    
    /* ------------------------------------------------------------------------------------------- */
    
    
    public LexicalAnnotationFactory(
        @NonNull LexicalAnalysisConfiguration configuration,
        @NonNull LowLevelTokenTypeCode llTokenTypeCodes,
        boolean enableTypeCheck) {

        super(enableTypeCheck);

        _configuration = configuration;
        _llTokenTypeCodes = llTokenTypeCodes;
    }
    
    @Override
    public void reset(@NonNull CAS cas, @NonNull String text) { 

        super.reset(cas, text);
        
        // Looked up per CAS, because the null check allows for a type system that does not define
        // this index.
        _hasLemmaIndex = _llIndexRepository.ll_getIndex("Lemma Index") != null;
        _genericAnnotationContext = _requireGenericAnnotation ? new AnnotateContextImpl(cas, _enableTypeCheck | _checkGenericTypes) : null;
        // pool lemma entries only for texts longer than the threshold
        if (0 <= _lemmaPoolingThreshold && _lemmaPoolingThreshold < _text.length()) {
            _lemmaEntryPool = new HashMap<>();
        }
    }
    
    @Override
    public void close() {
        
        super.close();
        
        // Drops all per-run state; the pool is discarded only here, since reset only ever creates
        // it.
        _hasLemmaIndex = false;
        _genericAnnotationContext = null;
        _lemmaEntryPool = null;
    }
    
    
    /* ------------- ANNOTATION CREATION --------------------------------------------------------- */
    
    int createParagraphFS(int begin, int end, int paragraphNumber) {
        
        // Rejects negative or empty spans: begin 5 and end 5 yields 0 without touching the CAS.
        if (begin >= 0 && end >= 0 && end > begin) {

            int aParagraph = 0;
            
            if (_requireParagraphAnnotation) {
                
                aParagraph = createAnnotationFS(_tParagraphAnnotation, begin, end);
                if (aParagraph != 0) {

                    if (_requireParagraphNumber) {
                        _llCas.ll_setIntValue(aParagraph, _fParagraphNumber, paragraphNumber, _enableTypeCheck);
                    }

                    _llIndexRepository.ll_addFS(aParagraph, _enableTypeCheck);
                }
            }
            
            // Also 0 when paragraph annotations are not required, so the result 0 covers both that
            // case and an invalid span.
            return aParagraph;
        }
        
        return 0;
    }
    
    /**
     * Same span check and return convention as createParagraphFS.
     */
    int createSentenceFS(int begin, int end, int sentenceNumber) {
        
        if (begin >= 0 && end >= 0 && end > begin) {
            
            int aSentence = 0;
            
            if (_requireSentenceAnnotation) {
                
                aSentence = createAnnotationFS(_tSentenceAnnotation, begin, end);
                if (aSentence != 0) {

                    if (_requireSentenceNumber) {
                        _llCas.ll_setIntValue(aSentence, _fSentenceNumber, sentenceNumber, _enableTypeCheck);
                    }

                    _llIndexRepository.ll_addFS(aSentence, _enableTypeCheck);
                }
            }
            
            return aSentence;
        }
        
        return 0;
    }
    
    int createLexicalTokenFS(@NonNull LexicalToken token, int tokenNumber) {
        
        // A token that already has an FS keeps it; only its features are refreshed below, and it
        // is not indexed again.
        int aToken = token._aToken;
        if (aToken == 0) {
            
            // Compound parts get CompPartAnnotation only when the configuration enables it;
            // otherwise the subtype is chosen from the covered text by the token type codes.
            final int tToken = isCompPartAnnotation(token)
                ? _tCompPartAnnotation // Use CompPartAnnotation for compound parts 
                : _llTokenTypeCodes.valueOf(_text, token._begin, token._end);
                
            aToken = createAnnotationFS(tToken, token._begin, token._end);
        }
        
        if (aToken != 0) { // validate

            if (_requireDictionaryMatch) {
                _llCas.ll_setBooleanValue(aToken, _fDictionaryMatch, token._type._isDictionaryMatch, _enableTypeCheck);
            }

            if (_requireFrostTokenType) {
                // A nonzero token type already on a reused FS is kept, so it wins over
                // token._wclass.
                if (_llCas.ll_getIntValue(aToken, _fFrostTokenType, _enableTypeCheck) == 0) {
                    _llCas.ll_setIntValue(aToken, _fFrostTokenType, token._wclass, _enableTypeCheck);
                }
            }

            if (_requireTokenProperties) {
                // Properties are computed over the covered characters only, passing the span
                // length end minus begin.
                _tokenProperties.initFromCharSequence(_text, token._begin, token._end - token._begin);
                _llCas.ll_setIntValue(aToken, _fTokenProperties, _tokenProperties.getInt(), _enableTypeCheck);
            }

            if (_requireTokenNumber) {
                _llCas.ll_setIntValue(aToken, _fTokenNumber, tokenNumber, _enableTypeCheck);
            }
            
            if (_requireSynonym) {
                // Each call builds a fresh synonym list from the covered text.
                _llCas.ll_setRefValue(aToken, _fSynonymEntries, createSynonymEntriesFS(_text.substring(token._begin, token._end)), _enableTypeCheck);
            }
            
            // Tested on the token field rather than aToken, so only a newly created FS is indexed
            // and recorded on the token; a second call for the same token skips this step.
            if (token._aToken == 0) {
                
                _llIndexRepository.ll_addFS(token._aToken = aToken, _enableTypeCheck);
            }
        }
        
        return aToken;
    }
    
    /**
     * Protected hook whose default treats compound tokens exactly like lexical tokens.
     */
    protected int createCompoundTokenFS(@NonNull LexicalToken token, int tokenNumber) {
        return createLexicalTokenFS(token, tokenNumber);
    }
    
    int createMWUTokenFS(@NonNull LexicalToken token) {
        
        int aMWU = token._aToken;
        // Each MWU token is expected to be created once, with no FS recorded on it yet.
        assert aMWU == 0;

        aMWU = createAnnotationFS(_tMWU, token._begin, token._end);
        if (aMWU != 0) {

            if (_requireFrostTokenType) {
                // Writes a fixed token type unconditionally, unlike createLexicalTokenFS, which
                // keeps a nonzero existing value.
                _llCas.ll_setIntValue(aMWU, _fFrostTokenType, 99, _enableTypeCheck);
            }

            if (_requireTokenProperties) {
                _tokenProperties.initFromCharSequence(_text, token._begin, token._end - token._begin);
                _llCas.ll_setIntValue(aMWU, _fTokenProperties, _tokenProperties.getInt(), _enableTypeCheck);
            }

            if (token._aToken == 0) {
                
                _llIndexRepository.ll_addFS(token._aToken = aMWU, _enableTypeCheck);
            }
        }
        
        return aMWU;
    }
    
    /**
     * Only glosses implementing Annotate produce output; the context passes the span, the sofa and
     * the lemma string into the gloss.
     */
    int createGenericAnnotateFS(int begin, int end, @Nullable Gloss gloss, @Nullable LemmaEntry lemmaEntry, boolean isInCompound) {
        
        // early termination when generic annotation is disabled
        if (!(_requireGenericAnnotation)) return 0;
        
        // early termination when specified gloss is null or invalid
        if (gloss == null || !(gloss instanceof Annotate)) return 0;
        
        int aGenericAnnotate = 0;
        try {
            
            if (_logger.isLoggable(Level.FINEST)) {
                _logger.log(Level.FINEST, Messages.getFormattedMessage("AnnotationsCreator__annotate__FINEST", gloss));
            }

            _genericAnnotationContext.setTokenBoundaries(begin, end, _aSofaFS, lemmaEntry != null ? lemmaEntry.lemma() : null);
            
            // A Validate gloss can veto the annotation; this return still runs the finally block,
            // so the context boundaries are reset.
            if (gloss instanceof Validate && !((Validate) gloss).validate(_genericAnnotationContext)) return 0;
            
            ((Annotate) gloss).annotate(_genericAnnotationContext);
            // The result is the address of the top FS that the gloss built in the context.
            aGenericAnnotate = _genericAnnotationContext.getTopFSAddr();
            
            if (lemmaEntry != null) {

                // Marks the entry and links the gloss's FS to the interned Lemma FS, creating that
                // Lemma FS if needed.
                lemmaEntry._hasGenericAnnotate = true;
                _genericAnnotationContext.addLemmaFS(aGenericAnnotate, internLemmaFS(lemmaEntry, isInCompound));
            }
        } catch (AnnotateException e) {
            
            // Annotation failures are logged at FINEST and swallowed; the result stays 0 unless
            // the top FS address was already read.
            if (_logger.isLoggable(Level.FINEST)) {
                _logger.log(Level.FINEST, Messages.getFormattedMessage("AnnotationsCreator__annotateException__FINEST", e));
            }
        }
        finally {
            
            // Runs on every exit path, so a later call cannot see stale boundaries.
            _genericAnnotationContext.resetTokenBoundaries();
        }
        
        return aGenericAnnotate;
    }
    
    
    /* ------------- FEATURE CREATION ------------------------------------------------------------ */
    
    void setPosTagFS(int aToken, String posTag) {
        
        if (aToken == 0) return;
        
        // A null or empty tag leaves the feature unset; unlike most writes here, this one has no
        // requirement flag.
        if (posTag == null || posTag.isEmpty()) return;
        _llCas.ll_setStringValue(aToken, _fPosTag, posTag, _enableTypeCheck);
    }
    
    void setTakmiPosFS(int aToken, String posTag, boolean isDictionaryMatch) {
        
        if (!(_requireTakmiPos)) return;
        
        if (aToken == 0) return;
        
        // Starts as RESIDUAL with no features; a tag found in the configured map replaces both.
        TAKMIPOS takmipos = TAKMIPOS.RESIDUAL;
        List<String> ftrs = new ArrayList<>();
        
        if (posTag != null && !posTag.isEmpty()) {
            
            Map<String, TakmiPosFeature> takmiMap = _configuration.takmiMap();
            if (takmiMap != null) {
                
                TakmiPosFeature t = takmiMap.get(posTag);
                if (t != null) {
                    takmipos = t.getPos();
                    ftrs.addAll(t.getFeatures());
                }
            }
        }

        // all tokens which are not found in the dictionary must have "unk" as a TAKMI feature.
        if (!isDictionaryMatch && !ftrs.contains("unk")) {
            ftrs.add("unk");
        }

        // Example: a tag missing from the map on a dictionary miss gives RESIDUAL with features
        // [unk]; the same tag on a dictionary hit gives RESIDUAL and no ftrs array.
        _llCas.ll_setStringValue(aToken, _fTakmiPos, takmipos.toString(), _enableTypeCheck);
        // The ftrs feature is left unset when the list is empty, rather than being given an empty
        // array.
        if (!ftrs.isEmpty()) {
            int aTakmiFtrs = _llCas.ll_createArray(_tStringArray, ftrs.size(), _enableTypeCheck);
            for (int i = 0; i < ftrs.size(); i++) {
                _llCas.ll_setStringArrayValue(aTakmiFtrs, i, ftrs.get(i), _enableTypeCheck);
            }

            _llCas.ll_setRefValue(aToken, _fTakmiFtrs, aTakmiFtrs, _enableTypeCheck);
        }
    }
    
    /**
     * The lemma feature gets only the first entry, while lemmaEntries lists all of them; both go
     * through internLemmaFS, so the first slot and the lemma feature point at the same Lemma FS.
     */
    void setLemmaFS(int aToken, @Nullable PooledListHandler<LemmaEntry,?> lemmaEntries, boolean isInCompound, boolean isIgnorableStdGeneric) {
        
        if (aToken == 0) return;

        if (lemmaEntries == null || lemmaEntries.isEmpty()) return;

        // Skipped when the configuration ignores lemmas from standard generics and the caller
        // marks this token as ignorable.
        if (_requireLemma && !(_configuration.ignoreLemmaFromStdGeneric() && isIgnorableStdGeneric)) {
            _llCas.ll_setRefValue(aToken, _fLemma, internLemmaFS(lemmaEntries.getFirst(), isInCompound), _enableTypeCheck);
        }
        
        if (_requireLemmaEntries) {
            _llCas.ll_setRefValue(aToken, _fLemmaEntries, createLemmaEntriesFS(lemmaEntries, isInCompound), _enableTypeCheck);
        }
    }
    
    /**
     * Returns the Lemma FS address for an entry, checking the address stored on the entry itself
     * first.
     */
    int internLemmaFS(@NonNull LemmaEntry lemmaEntry, boolean isInCompound) {
         
        if (lemmaEntry._aLemmaEntry != 0) return lemmaEntry._aLemmaEntry;
        
        if (_lemmaEntryPool == null) {
            
            // Without a pool, the address is cached only on this entry object.
            return lemmaEntry._aLemmaEntry = createLemmaFS(lemmaEntry, isInCompound);
        }
        else {
            
            // The lookup relies on LemmaEntry equality, so entries from different tokens that
            // compare equal resolve to one FS.
            LemmaEntry cachedLemmaEntry = _lemmaEntryPool.get(lemmaEntry);
            if(cachedLemmaEntry == null) { 
                
                lemmaEntry._aLemmaEntry = createLemmaFS(lemmaEntry, isInCompound);
                // A copy is stored as both key and value; on a later hit, the address is read from
                // the pooled copy and is not written back to the entry passed in.
                _lemmaEntryPool.put(cachedLemmaEntry = new LemmaEntry(lemmaEntry), cachedLemmaEntry);
            }
            
            return cachedLemmaEntry._aLemmaEntry;
        }
    }
    
    private int createLemmaFS(@NonNull LemmaEntry lemmaEntry, boolean isInCompound) {
        
        // The Lemma FS carries the lemma string as its key.
        final int aLemma = _llCas.ll_createFS(_tLemma, _enableTypeCheck);

        final String lemma = lemmaEntry.lemma();
        _llCas.ll_setStringValue(aLemma, _fKey, lemma, _enableTypeCheck);

        // Part of speech is written whenever the feature code is positive, with no output flag
        // involved.
        if (0 < _fPartOfSpeech)
            _llCas.ll_setIntValue(aLemma, _fPartOfSpeech, lemmaEntry._pos, _enableTypeCheck);

        if (_requireIsStopword) _llCas.ll_setIntValue(aLemma, _fIsStopword, lemmaEntry._isStopword, _enableTypeCheck);

        if (_requireFrostConstraints) _llCas.ll_setIntValue(aLemma, _fFrostConstraints, lemmaEntry._constraints, _enableTypeCheck);

        // An empty mask array leaves the feature unset.
        if (_requireFrostMorphBitMasks && lemmaEntry._morphBitMaskArray.length != 0) {
            
            final int aFrostMorphBitMasks = _llCas.ll_createArray(_tIntegerArray, lemmaEntry._morphBitMaskArray.length, _enableTypeCheck);
            for (int i = 0; i < lemmaEntry._morphBitMaskArray.length; i++) {
                _llCas.ll_setIntArrayValue(aFrostMorphBitMasks, i, lemmaEntry._morphBitMaskArray[i], _enableTypeCheck);
            }
            
            _llCas.ll_setRefValue(aLemma, _fFrostMorphBitMasks, aFrostMorphBitMasks, _enableTypeCheck);
        }

        if (_requireFrostExtendedPos) _llCas.ll_setIntValue(aLemma, _fFrostExtendedPos, lemmaEntry._extPos, _enableTypeCheck);

        if (_requireFrostJPStart) _llCas.ll_setIntValue(aLemma, _fFrostJPStart, lemmaEntry._jpStart, _enableTypeCheck);

        if (_requireFrostJKom) _llCas.ll_setIntValue(aLemma, _fFrostJKom, lemmaEntry._jkom, _enableTypeCheck);

        // add Lemma annotation to index if required
        if (_hasLemmaIndex && !isInCompound) _llIndexRepository.ll_addFS(aLemma, _enableTypeCheck);
        
        return aLemma;
    }
    
    private int createLemmaEntriesFS(@NonNull PooledListHandler<LemmaEntry,?> lemmaEntries, boolean isInCompound) {
        
        // The array size equals the entry count, and each slot is filled in iteration order with
        // an interned Lemma FS.
        final int aLemmaEntries = _llCas.ll_createArray(_tFSArray, lemmaEntries.size(), _enableTypeCheck);
        
        int index = 0;
        for (LemmaEntry lemmaEntry : lemmaEntries) {
            
            _llCas.ll_setRefArrayValue(aLemmaEntries, index++, internLemmaFS(lemmaEntry, isInCompound), _enableTypeCheck);
        }
        
        return aLemmaEntries;
    }

    /**
     * The Synonym FS holds only the synonym string, under the shared key feature.
     */
    private int createSynonymFS(@NonNull String synonym) {
        
        final int aSynonym = _llCas.ll_createFS(_tSynonym, _enableTypeCheck);
        _llCas.ll_setStringValue(aSynonym, _fKey, synonym, _enableTypeCheck);
        
        return aSynonym;
    }
    
    /**
     * Builds a linked FS list of synonyms for the surface string, returning the shared empty list
     * when nothing is found.
     */
    private int createSynonymEntriesFS(@NonNull String surface) {

        // create an empty FSList
        int aSynonymEntries = _aEmptyFSList;
        if (surface == null || surface.isEmpty()) return aSynonymEntries;
        
        final Dictionary[] synonymDicts = _configuration.synonymDicts();
        if (synonymDicts == null || synonymDicts.length == 0) return aSynonymEntries;

        for (Dictionary synonymDict : synonymDicts) {

            // Every dictionary is consulted and the results accumulate in one list; only the first
            // gloss of each collection is examined.
            GlossCollection gc = synonymDict.get(surface);
            if (gc == null || gc.isEmpty()) continue;

            Gloss gloss = gc.get(0);
            // only gloss types 2 and 4 carry a vector of synonym glosses
            switch (gloss.getType()) {

                case 2:
                case 4:{

                    for (Gloss synonymGloss : ((AbstractGlossVectorGloss) gloss).element) {

                        // Other element types are skipped; synonym and phonetic-spelling glosses
                        // are both read as character-vector glosses.
                        if (!(synonymGloss instanceof SynonymGloss || synonymGloss instanceof PhoneticSpellingGloss)) continue;

                        final String synonym = ((AbstractCharVectorGloss) synonymGloss).value;
                        if (_logger.isLoggable(Level.FINEST)) {
                            _logger.log(Level.FINEST, Messages.getFormattedMessage("AnnotationsCreator__Creating_synonym_for_token__FINEST", ((AbstractCharVectorGloss) synonymGloss).value, surface));
                        }

                        // Prepends each synonym: with A found and then B, the list reads B, A,
                        // ending in the empty list.
                        final int aNewSynonymEntries = _llCas.ll_createFS(_tNonEmptyFSList, _enableTypeCheck);
                        _llCas.ll_setRefValue(aNewSynonymEntries, _fHead, createSynonymFS(synonym), _enableTypeCheck);
                        _llCas.ll_setRefValue(aNewSynonymEntries, _fTail, aSynonymEntries, _enableTypeCheck);

                        aSynonymEntries = aNewSynonymEntries;
                    }
                }
            }
        }
        
        return aSynonymEntries;
    }
    

    /* ------------- FACTORY LOGIC --------------------------------------------------------------- */
    
    boolean isCompPartAnnotation(@NonNull LexicalToken token) {
        // Needs both the token's compound flag and the configuration switch.
        return token._isInCompound && _configuration.enableCompPartAnnotation();
    }

    boolean isTokenAnnotationFS(int aAnnotation) {
        // Uses subsumption, so any subtype of TokenAnnotation also counts.
        return _llTypeSystem.ll_subsumes(_tTokenAnnotation, _llCas.ll_getFSRefType(aAnnotation, _enableTypeCheck));        
    }
    
    int setTokenFSType(int aAnnotation) {
        
        int begin = _llCas.ll_getIntValue(aAnnotation, _fBegin, _enableTypeCheck);
        int end   = _llCas.ll_getIntValue(aAnnotation, _fEnd, _enableTypeCheck);
        // Recomputes the subtype from the covered text, the same way createLexicalTokenFS picks a
        // type for new tokens.
        int tokenSubType = _llTokenTypeCodes.valueOf(_text, begin, end);
        
        if (_llCas.ll_getFSRefType(aAnnotation, _enableTypeCheck) != tokenSubType) {
            
            // overwrite the type code stored in the first slot of the feature structure, out of the
            // indexes so that it is indexed again under its new type
            _llIndexRepository.ll_removeFS(aAnnotation);
            _llCas.ll_setIntValue(aAnnotation, 0, tokenSubType, false);
            _llIndexRepository.ll_addFS(aAnnotation);
        }
        
        // Returns the subtype whether or not the FS was changed.
        return tokenSubType;
    }
}
