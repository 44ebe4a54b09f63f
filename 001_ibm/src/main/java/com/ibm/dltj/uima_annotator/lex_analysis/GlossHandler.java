package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.GrammarGloss;
import com.ibm.dltj.gloss.JaMorphGloss;
import com.ibm.dltj.gloss.KoMorphGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.ZhCposGloss;
import com.ibm.dltj.uima_annotator.component.OutputCapability;

/**
 * An abstract class for filling a {@link LemmaEntry} with data.
 * <p>
 * Note, clients should override the single handle form of
 * {@link GlossHandler#handle(Gloss, LemmaEntry)} for each value gloss they
 * process. The proper functionality of
 * {@link LemmaEntry#reset(Gloss, GlossHandler[])} depends on that function
 * being properly overridden.
 *
 * @param <G> The gloss type that this class handles
 */
public abstract class GlossHandler<G extends Gloss> {
  /**
   * Extract data from a {@link MidGloss} into a {@link LemmaEntry}.
   *
   * @param from The {@link MidGloss} to read from, may be null
   * @param to The {@link LemmaEntry} to which to write data
   * @return true if the function was successful
   */
  abstract boolean handle(@Nullable MidGloss from, @NonNull LemmaEntry to);

  /**
   * Extract data from the appropriate gloss in a {@link MidGloss} instance into
   * an {@link LemmaEntry}.
   *
   * @param from The type-G gloss to read from, may be null
   * @param to The {@link LemmaEntry} to which to write data
   * @return true if the function was successful
   */
  abstract boolean handle(@Nullable G from, @NonNull LemmaEntry to);

  @Override
  public String toString() {
    // Yields just the handler's simple class name, such as "FeatureSetGlossHandler".
    return this.getClass().getSimpleName();
  }

  /**
   * Extracts data from a {@link FeatureSetGloss}.
   * <ul>
   * <li>Fetch part-of-speech.  Handle determiners.
   * <li>If the uima.tt.Lemma:isStopword feature is requested
   * <ul>
   * <li>Fetch stopword flag
   * </ul>
   * <li>If the uima.tt.Lemma:frost_Constraints feature is requested
   * <ul>
   * <li>Fetch the constraint data
   * </ul>
   * </ul>
   */
  static final class FeatureSetGlossHandler extends
          GlossHandler<FeatureSetGloss> {
    @OutputCapability("uima.tt.Lemma:isStopword")
    private boolean _requireIsStopword;

    @OutputCapability("uima.tt.Lemma:frost_Constraints")
    private boolean _requireFrostConstraints;

    @Override
    boolean handle(@Nullable MidGloss feats, @NonNull LemmaEntry to) {
      if (feats == null)
        return false;

      // Lets LemmaEntry.reset pass the whole MidGloss; a missing feature gloss reaches the typed
      // form as null and yields false.
      return handle(feats.getFeatureGloss(), to);
    }

    @Override
    boolean handle(@Nullable FeatureSetGloss feats, @NonNull LemmaEntry to) {
      if (feats == null)
        return false;

      // _pos is always overwritten. ZhCposGlossHandler also writes _pos, so when both run, the
      // later one in the handler array wins.
      to._pos = feats.getPOS();

      // A determiner gloss outside the POS range 9..10 is forced to 10
      if (feats.getDet() > 0 && (to._pos < 9 || to._pos > 10)) {
        // For example, getDet() of 1 with POS 4 gives 10, while POS 9 or 10 is kept as is.
        to._pos = 10; // Determiner
      }

      // When a capability flag is false, the field keeps the 0 that LemmaEntry.reset() left there.
      if (_requireIsStopword) {
        to._isStopword = feats.getStop();
      }

      if (_requireFrostConstraints) {
        to._constraints = feats.getBOFA();
      }

      return true;
    }
  }

  /**
   * Extracts data from a {@link GrammarGloss}.
   * <ul>
   * <li>Copy the morphological bit mask
   * </ul>
   */
  static final class GrammarGlossHandler extends GlossHandler<GrammarGloss> {
    @Override
    boolean handle(@Nullable MidGloss from, @NonNull LemmaEntry to) {
      if (from == null)
        return false;
      
      return handle(from.getGrammarGloss(), to);
    }

    @Override
    boolean handle(@Nullable GrammarGloss gram, @NonNull LemmaEntry to) {
      if (gram == null)
        return false;

      // Only the array reference is stored, so the entry and the gloss share one mask array;
      // LemmaEntry equality and hashing read its contents.
      to._morphBitMaskArray = gram.mask;
      return true;
    }
  }

  /**
   * Extracts data from a {@link JaMorphGloss}. Depending on which capabilities,
   * the results may be suppressed.
   * <ul>
   * <li>If the uima.tt.Lemma:frost_ExtendedPOS or uima.tt.TokenAnnotation:posTag
   * feature is requested
   * <ul>
   * <li>Fetch the POS code
   * </ul>
   * <li>If the uima.tt.Lemma:frost_JPStart feature is requested
   * <ul>
   * <li>Fetch the phrase start data
   * </ul>
   * <li>If the uima.tt.Lemma:frost_JKom feature is requested
   * <ul>
   * <li>Fetch the JKOM data
   * </ul>
   * </ul>
   */
  static final class JaMorphGlossHandler extends GlossHandler<JaMorphGloss> {
    @OutputCapability("uima.tt.Lemma:frost_ExtendedPOS")
    private boolean _requireFrostExtendedPos;

    @OutputCapability("uima.tt.Lemma:frost_JPStart")
    private boolean _requireFrostJPStart;

    @OutputCapability("uima.tt.Lemma:frost_JKom")
    private boolean _requireFrostJKom;

    @OutputCapability("uima.tt.TokenAnnotation:posTag")
    private boolean _requirePosTag;

    @Override
    boolean handle(@Nullable MidGloss from, @NonNull LemmaEntry to) {
      if (from == null)
        return false;
      
      // A null from getGloss passes through the cast unchanged, and the typed form then returns
      // false.
      return handle((JaMorphGloss) from.getGloss(JaMorphGloss.class), to);
    }

    @Override
    boolean handle(@Nullable JaMorphGloss gram, @NonNull LemmaEntry to) {
      if (gram == null)
        return false;
      
      // One _extPos slot serves both capabilities, so requesting either one fills it.
      if (_requireFrostExtendedPos || _requirePosTag) {
        to._extPos = gram.getJPOS();
      }

      if (_requireFrostJPStart) {
        to._jpStart = gram.getPhraseStart();
      }

      if (_requireFrostJKom) {
        to._jkom = gram.getJKOM();
      }
      
      return true;
    }
  }

  /**
   * Extracts data from a {@link KoMorphGloss}. Depending on which capabilities,
   * the results may be suppressed.
   * <ul>
   * <li>If the uima.tt.Lemma:frost_ExtendedPOS or uima.tt.TokenAnnotation:posTag
   * feature is requested
   * <ul>
   * <li>Fetch the POS code
   * </ul>
   * <li>If the uima.tt.Lemma:frost_JPStart feature is requested
   * <ul>
   * <li>Fetch the phrase start data
   * </ul>
   * <li>If the uima.tt.Lemma:frost_JKom feature is requested
   * <ul>
   * <li>Fetch the JKom data
   * </ul>
   * </ul>
   */
  static final class KoMorphGlossHandler extends GlossHandler<KoMorphGloss> {
    @OutputCapability("uima.tt.Lemma:frost_ExtendedPOS")
    private boolean _requireFrostExtendedPos;

    @OutputCapability("uima.tt.Lemma:frost_JPStart")
    private boolean _requireFrostJPStart;

    @OutputCapability("uima.tt.Lemma:frost_JKom")
    private boolean _requireFrostJKom;

    @OutputCapability("uima.tt.TokenAnnotation:posTag")
    private boolean _requirePosTag;

    @Override
    boolean handle(@Nullable MidGloss from, @NonNull LemmaEntry to) {
      if (from == null)
        return false;
      
      // A null from getGloss passes through the cast unchanged, and the typed form then returns
      // false.
      return handle((KoMorphGloss) from.getGloss(KoMorphGloss.class), to);
    }

    @Override
    boolean handle(@Nullable KoMorphGloss gram, @NonNull LemmaEntry to) {
      if (gram == null)
        return false;

      if (_requireFrostExtendedPos || _requirePosTag) {
        // Uses the same _extPos slot as the Japanese handler, filled when either capability is
        // requested.
        to._extPos = gram.getPOS();
      }

      if (_requireFrostJPStart) {
        to._jpStart = gram.getPhraseStart();
      }

      if (_requireFrostJKom) {
        // The Korean morph value goes into the same _jkom slot that the Japanese handler fills
        // with JKOM data.
        to._jkom = gram.getMorph();
      }
      
      return true;
    }
  }

  /**
   * Extracts data from a {@link ZhCposGloss}. Depending on which capabilities,
   * the results may be suppressed.
   * <ul>
   * <li>Get the core part-of-speech
   * <li>If the uima.tt.Lemma:frost_ExtendedPOS or uima.tt.TokenAnnotation:posTag
   * feature is requested
   * <ul>
   * <li>Get the extended part-of-speech
   * </ul>
   * </ul>
   */
  static final class ZhCposGlossHandler extends GlossHandler<ZhCposGloss> {
    @OutputCapability("uima.tt.Lemma:frost_ExtendedPOS")
    private boolean _requireFrostExtendedPos;
    @OutputCapability("uima.tt.TokenAnnotation:posTag")
    private boolean _requirePosTag;
    
    @Override
    boolean handle(@Nullable MidGloss from, @NonNull LemmaEntry to) {
      if (from == null)
        return false;
      
      // A null from getGloss passes through the cast unchanged, and the typed form then returns
      // false.
      return handle((ZhCposGloss) from.getGloss(ZhCposGloss.class), to);
    }
    
    @Override
    boolean handle(@Nullable ZhCposGloss gram, @NonNull LemmaEntry to) {
      if (gram == null)
        return false;
      
      // Map the extended POS to the core POS
      to._pos = ZhCposGloss.getPOSbyCPOS(gram.value[0]);
      
      if (_requireFrostExtendedPos || _requirePosTag) {
        to._extPos = gram.value[0];
      }
      
      return true;
    }
  }
}
