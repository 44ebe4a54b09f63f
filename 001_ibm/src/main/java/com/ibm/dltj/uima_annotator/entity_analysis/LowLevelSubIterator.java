/*
 * Walks the standard annotation index with one low-level cursor and yields only annotations whose
 * type is a chosen type or one of its subtypes and whose span lies inside a begin/end range. The
 * constructors collect the matching type codes into a bit set once. moveTo places the cursor and
 * finds the first match, and moveToNext continues from it, while isValid and ll_get expose the
 * current match. When not ambiguous, a match must begin at or after the end of the previous match,
 * so overlapping annotations are skipped. The index cursor is kept between calls, so each moveTo
 * starts its backward search from where the last walk stopped.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIterator;
import org.apache.uima.cas.impl.LowLevelTypeSystem;

final class LowLevelSubIterator {
  private final LowLevelCAS _llCas;
  private final LowLevelIterator _llItr;
  private final LowLevelTypeSystem _llTypeSystem;
  /**
   * Type codes of every accepted type; forward tests each annotation's type code against this set.
   */
  private final BitSet _typeCodes = new BitSet();
  private final int _featureCodeBegin;
  private final int _featureCodeEnd;
  private int _begin = 0;
  private int _end = 0;
  /**
   * Current match; 0 stands for no match, which is what isValid and ll_get test.
   */
  private int _fsRef = 0;
  /**
   * End offset of the last match in the current range, used only to filter overlaps when not
   * ambiguous.
   */
  private int _fsLast = 0;
  private final boolean _ambiguous;

  private LowLevelSubIterator(final CAS cas, final boolean ambiguous) {
    assert(cas != null);
    _llCas = cas.getLowLevelCAS();
    _llItr = _llCas.ll_getIndexRepository().ll_getIndex(CAS.STD_ANNOTATION_INDEX).ll_iterator();
    _llTypeSystem = _llCas.ll_getTypeSystem();
    _featureCodeBegin = _llTypeSystem.ll_getCodeForFeatureName(CAS.FEATURE_FULL_NAME_BEGIN);
    _featureCodeEnd = _llTypeSystem.ll_getCodeForFeatureName(CAS.FEATURE_FULL_NAME_END);
    assert(_featureCodeBegin > 0);
    assert(_featureCodeEnd > 0);
    _ambiguous = ambiguous;
  }

  LowLevelSubIterator(final CAS cas, final Type baseType, final boolean ambiguous) {
    this(cas, ambiguous);

    final TypeSystem typeSystem = cas.getTypeSystem();

    for (Iterator<Type> itr = typeSystem.getTypeIterator(); itr.hasNext();) {
      final Type type = itr.next();

      // subsumes is also true when type equals baseType, so the base type itself is accepted.
      if (typeSystem.subsumes(baseType, type)) {
        _typeCodes.set(_llTypeSystem.ll_getCodeForType(type));
      }
    }
  }

  LowLevelSubIterator(final CAS cas, final Type baseType) {
    this(cas, baseType, /*ambiguous*/ true);
  }

  LowLevelSubIterator(final CAS cas, final Collection<Type> baseTypeSet, final boolean ambiguous) {
    this(cas, ambiguous);

    final TypeSystem typeSystem = cas.getTypeSystem();

    for (Iterator<Type> itr = typeSystem.getTypeIterator(); itr.hasNext();) {
      final Type type = itr.next();

      // Once one base type covers the type, its bit is set and the other base types need not be
      // checked.
      for (Type baseType: baseTypeSet) {
        if (typeSystem.subsumes(baseType, type)) {
          _typeCodes.set(_llTypeSystem.ll_getCodeForType(type));
          break;
        }
      }
    }
  }

  LowLevelSubIterator(final CAS cas, final Collection<Type> baseTypeSet) {
    this(cas, baseTypeSet, /*ambiguous*/ true);
  }

  boolean isValid() {
    return _fsRef > 0;
  }

  int ll_get() throws NoSuchElementException {
     if (_fsRef > 0) return _fsRef;
     else throw new NoSuchElementException();
  }

  /**
   * Uses the begin and end of annotation fsRef as the range, so the walk yields the annotations it
   * covers.
   */
  void moveTo(int fsRef)
  {
    moveTo(
      _llCas.ll_getIntValue(fsRef, _featureCodeBegin),
      _llCas.ll_getIntValue(fsRef, _featureCodeEnd));
  }

  void moveTo(final int begin, final int end) {
    assert(0 <= begin && begin <= end);

    _begin = begin;
    _end = end;
    // Both are reset so a range with no match leaves isValid false and the overlap filter starts
    // fresh.
    _fsRef = 0;
    _fsLast = 0;

    // An earlier walk may have run the cursor off the end of the index; restarting from the last
    // annotation keeps the backward search possible.
    if (!_llItr.isValid()) _llItr.moveToLast();

    // walk backward to a matching annotation that begins before the range; it only places the
    // cursor, since it lies outside the range
    while (_llItr.isValid()) {
      final int fsRef = _llItr.ll_get();
      final int fsBegin = _llCas.ll_getIntValue(fsRef, _featureCodeBegin);

      if (fsBegin < _begin && _typeCodes.get(_llCas.ll_getFSRefType(fsRef))) {
        break;
      }
      _llItr.moveToPrevious(); // move cursor one step backward
    }

    // No matching annotation begins before the range, so the forward scan starts from the first
    // annotation.
    if (!_llItr.isValid()) _llItr.moveToFirst();

    forward();
  }

  void moveToNext() {
    // Cleared first so that if forward finds nothing, isValid becomes false.
    _fsRef = 0;
    _llItr.moveToNext();
    forward();
  }

  private void forward() {
    for (int fsRef, fsBegin, fsEnd; _llItr.isValid();) {
      fsRef = _llItr.ll_get();
      fsBegin = _llCas.ll_getIntValue(fsRef, _featureCodeBegin);
      fsEnd = _llCas.ll_getIntValue(fsRef, _featureCodeEnd);

      // The index is in begin order, so once an annotation begins after the range end no later one
      // can fit; for range 10..20, an annotation at 21 ends the walk with no match.
      if (_end < fsBegin) return;

      if (_begin <= fsBegin && fsEnd <= _end
        && _typeCodes.get(_llCas.ll_getFSRefType(fsRef))
        && (_ambiguous || _fsLast <= fsBegin))
      {
        _fsRef = fsRef;
        _fsLast = _llCas.ll_getIntValue(_fsRef, _featureCodeEnd);
        return;
      }
      _llItr.moveToNext();
    }
  }
}
