/*
 * LemmaEntry holds one morphological analysis result for a token: surface text, lemma, part of
 * speech, stopword and constraint values, plus the extended POS, phrase-start and morph fields.
 * reset(Gloss, GlossHandler[]) first clears every field, then locates a MidGloss, runs each
 * handler to copy the fields it cares about, and keeps a LemmaGenerator for later use. lemma()
 * builds the lemma lazily from the surface through that generator. hashCode and equals compare the
 * filled fields, so entries are usually hashed only after reset has populated them.
 */
package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MWGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.util.ArrayUtils;
import com.ibm.dltj.util.ListBase;
import com.ibm.dltj.util.StringBufferCharacterIterator;

import java.util.Arrays;

/**
 * A container of the results of morph analysis; there are many handlers that
 * will take an instance of either {@link Gloss} or {@link MidGloss} and copy
 * the parts of interest into an {@link LemmaEntry}.
 *
 */
public class LemmaEntry extends ListBase<LemmaEntry> {
  String _surface;
  String _lemma;
  LemmaGenerator _lemmaGloss;
  public int _pos;
  int _isStopword;
  int _constraints;

   /*
    * Frost extensions
    */
  public int[] _morphBitMaskArray;
  public int _extPos;
  int _jkom;
  int _jpStart;

  /*
   * Assorted flags
   */
  int _aLemmaEntry;
  public boolean _hasGenericAnnotate;
  public Object _posTag;

  private int _hashCode;
  
  LemmaEntry() {
    // An empty array rather than null keeps Arrays.hashCode and Arrays.equals consistent between
    // fresh and reset entries.
    _morphBitMaskArray = ArrayUtils.EMPTY_INT_ARRAY;
    _aLemmaEntry = 0;
    _hasGenericAnnotate = false;
    _posTag = null;
    _hashCode = 0;
  }

  /**
   * The copy shares the same bit mask array object and leaves _hasGenericAnnotate, _posTag and the
   * cached hash at their field defaults.
   */
  LemmaEntry(@NonNull LemmaEntry obj) {
    _surface = obj._surface;
    _lemma = obj._lemma;
    _lemmaGloss = obj._lemmaGloss;
    _pos = obj._pos;
    _isStopword = obj._isStopword;
    _constraints = obj._constraints;
    _morphBitMaskArray = obj._morphBitMaskArray;
    _extPos = obj._extPos;
    _jkom = obj._jkom;
    _jpStart = obj._jpStart;
    _aLemmaEntry = obj._aLemmaEntry;
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.util.ListBase#createNew()
   */
  @Override
  public LemmaEntry createNew() {
    return new LemmaEntry();
  }

   public void reset() {
    _surface = null;
    _lemma = null;
    _lemmaGloss = null;
    _pos = 0;
    _isStopword = 0;
    _constraints = 0;

    // Frost extensions
    _morphBitMaskArray = ArrayUtils.EMPTY_INT_ARRAY;
    _extPos = 0;
    _jkom = 0;
    _jpStart = 0;
    _aLemmaEntry = 0;

    _hasGenericAnnotate = false;
    _posTag = null;
    _hashCode = 0;
  }

  /**
   * Returns false with the entry cleared when no MidGloss is found, either directly or as the user
   * gloss of an MWGloss; an MWGloss itself becomes the lemma generator.
   */
  boolean reset(@NonNull Gloss afgm, @NonNull GlossHandler<?>[] glossHandlers) {
    reset();

    MidGloss mgloss = null;
    Object lemmaGloss = null;

    if (afgm instanceof MidGloss) {
      mgloss = (MidGloss) afgm;
      lemmaGloss = mgloss.getLemmaGloss();
    } else if (afgm instanceof MWGloss) {
      MWGloss mwg = (MWGloss) afgm;
      lemmaGloss = mwg;
      if (mwg.getUserGloss() instanceof MidGloss)
        mgloss = (MidGloss) mwg.getUserGloss();
    }

    if (mgloss == null)
      return false;

    /*
     * Process all the glosses
     */
    boolean hasValue = false;
    // The non-short-circuit |= runs every handler, and later handlers overwrite earlier writes.
    // For example, a ZhCposGlossHandler placed after FeatureSetGlossHandler replaces the _pos
    // value that FeatureSetGlossHandler set.
    for (GlossHandler<? extends Gloss> glossHandler : glossHandlers)
      hasValue |= glossHandler.handle(mgloss, this);

    // Assign the generative lemmatizer gloss, if found
    if (lemmaGloss != null)
      hasValue |= (_lemmaGloss = (LemmaGenerator) lemmaGloss) != null;
    
    // True when at least one handler copied data or a lemma generator was attached.
    return hasValue;
  }

  @NonNull
  String lemma() {
    // The result is cached in _lemma. With no generator, the finally block falls back to _surface.
    // A DLTException or an empty generated lemma also yields the surface text.
    if (_lemma == null) {
      try {
        if (_lemmaGloss != null)
          _lemma = _lemmaGloss.getLemma(new StringBufferCharacterIterator(_surface), 0, _surface.length());
      } catch (DLTException e) {
        if (_lemma != null && !_lemma.isEmpty())
          return _lemma;
        _lemma = _surface;
        return _lemma;
      } finally {
        if (_lemma == null || _lemma.isEmpty())
          _lemma = _surface;
      }
    }
    return _lemma;
  }

  @Override
  public int hashCode() {
    // The hash is cached on first use, so it must not be computed until the entry is filled; later
    // field changes do not alter it until reset clears it. A true hash of 0 is recomputed on every
    // call.
    if (_hashCode == 0) {
      final int prime = 31;
      int result = 1;
      result = prime * result + _pos;
      result = prime * result + _isStopword;
      result = prime * result + _constraints;
      // Frost stuff
      result = prime * result + _extPos;
      result = prime * result + _jkom;
      result = prime * result + _jpStart;
      // The array is hashed by content, matching the Arrays.equals check in equals.
      result = prime * result + Arrays.hashCode(_morphBitMaskArray);
      result = prime * result + ((_surface == null) ? 0 : _surface.hashCode());
      result = prime * result + ((_lemmaGloss == null) ? 0 : _lemmaGloss.hashCode());
      _hashCode = result;
    }
    return _hashCode;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    LemmaEntry other = (LemmaEntry) obj;
    if (_pos != other._pos)
      return false;
    if (_isStopword != other._isStopword)
      return false;
    if (_constraints != other._constraints)
      return false;
    // Frost stuff
    if (_extPos != other._extPos)
      return false;
    if (_jkom != other._jkom)
      return false;
    if (_jpStart != other._jpStart)
      return false;
    if (!Arrays.equals(_morphBitMaskArray, other._morphBitMaskArray))
      return false;
    if (_surface == null) {
      if (other._surface != null)
        return false;
    } else if (!_surface.equals(other._surface))
      return false;
    if (_lemmaGloss == null) {
      if (other._lemmaGloss != null)
        return false;
    } else {
      if (other._lemmaGloss == null)
        return false;
      // Lemma glosses are compared only through their hash codes.
      int h0 = _lemmaGloss.hashCode();
      int h1 = other._lemmaGloss.hashCode();
      // The entries differ only when both hashes are nonzero and unequal. For example, h0=0 and
      // h1=7 still count as a match.
      if (h0 != h1 && h0 != 0 && h1 != 0)
        return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Printing an entry may compute and cache its lemma as a side effect.
    return lemma();
  }
}
