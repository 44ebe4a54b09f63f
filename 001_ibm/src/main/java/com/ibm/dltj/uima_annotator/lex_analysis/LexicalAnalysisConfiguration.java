/*
 * Builds and holds the per-language settings that drive lexical analysis: option bit masks for the
 * analyzer, multiword boundary and output style, POS tagging, synonym and variant dictionaries,
 * gloss comparison and handling, and a key-to-TakmiPosFeature map. Factory.parse picks a subclass
 * from the locale's language code, and each subclass constructor fills in its own gloss handlers
 * and fallback map after Impl's constructor runs. Most getters derive their result on demand from
 * annotated configuration fields, so they reflect whatever values those fields hold at call time.
 * Only glossComparator keeps state between calls, caching the comparator it creates.
 */
package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.UniLexAnalyzerConstants;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.dltj.uima_annotator.component.ConfigurationParameter;
import com.ibm.dltj.uima_annotator.component.LanguageSpecificConfigurationParameter;
import com.ibm.dltj.uima_annotator.component.OutputCapability;
import com.ibm.dltj.uima_annotator.lex_analysis.pos.Method;
import com.ibm.dltj.uima_annotator.util.takmi.TakmiPosFeature;
import com.ibm.dltj.uima_annotator.util.takmi.TakmiPosMap;
import com.ibm.dltj.um.TAKMIPOS;
import com.ibm.icu.util.ULocale;
import com.ibm.langware.annotator.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.uima.UIMAFramework;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Callers read every setting through these getters rather than through the fields behind them, so
 * subclasses can override how a value is derived.
 */
public interface LexicalAnalysisConfiguration {

	// Common

	@NonNull
	ULocale language();

	// Policy

	int policy();

	int opt();

	int optDecomposition();

	int sopt();

	boolean caseStrictMode();

	int mwBoundarySpan();

	int mwOuputStyle();

	// POS Tagging

	boolean hasPosTagMethod();

	@Nullable
	Method<?> posTagMethod();

	// Matching/annotation

	@NonNull
	Dictionary[] synonymDicts();

	@NonNull
	Dictionary[] variantDicts();

	// Gloss handling

	@Nullable
	Comparator<Object> glossComparator();

	@NonNull
	GlossHandler<? extends Gloss>[] glossHandlers();

	// Semantic tagging

	@NonNull
	Map<String, TakmiPosFeature> takmiMap();

	/**
	 * The arguments are passed through untouched to the implementation, which chooses the policy
	 * for one fork of a compound analysis.
	 */
	@NonNull
	ForkPolicy forkPolicy(int lpiType, int compoundType, int forkNumber);

	boolean enableCompPartAnnotation();

	boolean ignoreLemmaFromStdGeneric();

	/**
	 * Holds only the static factory method, so it is never instantiated.
	 */
	abstract class Factory {
	    @NonNull
	    public static LexicalAnalysisConfiguration parse(
        @NonNull ULocale ulocale,
        @Nullable Method<?> posTagMethod,
        @NonNull Dictionary[] synonymDicts,
        @NonNull Dictionary[] variantDicts,
        @Nullable String[] takmiMap
      ) {
	        // A null locale skips every language test and falls through to the eu configuration.
	        if (ulocale !=null) {
	            String language = ulocale.getLanguage();

	            // Each test compares only the language part of the locale, ignoring case, so a
	            // locale that also carries a region or script still matches here.
	            if (language.equalsIgnoreCase("en")) {
	                return new en(ulocale, posTagMethod, synonymDicts, variantDicts, takmiMap);
	            }

	            if (language.equalsIgnoreCase(("tr")))
	                return new tr(ulocale, posTagMethod, synonymDicts, variantDicts, takmiMap);

	            if (language.equalsIgnoreCase("ja"))
	                return new ja(ulocale, posTagMethod, synonymDicts, variantDicts, takmiMap);

	            if (language.equalsIgnoreCase("zh")) {
	                return new zh(ulocale, posTagMethod, synonymDicts, variantDicts, takmiMap);
	            }

	            if (language.equalsIgnoreCase("ko")) {
                 return new ko(ulocale, posTagMethod, synonymDicts, variantDicts, takmiMap);
              }

              if (language.equalsIgnoreCase("th")) {
	               return new th(ulocale, posTagMethod, synonymDicts, variantDicts, takmiMap);
	            }
	        }

	        // Any language not listed above, as well as a null locale, gets the eu configuration.
	        return new eu(ulocale, posTagMethod, synonymDicts, variantDicts, takmiMap);
	    }
	}

	/**
	 * Shared defaults for all language subclasses. In _policy, _opt and _sopt the value -1, the
	 * annotated default, means no explicit value was set, and the getter then derives one from the
	 * boolean switches.
	 */
	abstract class Impl implements LexicalAnalysisConfiguration {

		// Common

		protected final ULocale _ulocale;

		// Policy

		@LanguageSpecificConfigurationParameter(name="policy", defaultValue="-1")
		protected int _policy;
		@LanguageSpecificConfigurationParameter(name="opt", defaultValue="-1")
		protected int _opt;
		@LanguageSpecificConfigurationParameter(name="sopt", defaultValue="-1")
		protected int _sopt;

		@ConfigurationParameter(name="UseFirstMatchPolicy", defaultValue="false")
		protected boolean _firstMatchPolicy;
		@ConfigurationParameter(name="ReturnOnlyFirstLevelOfCompoundBreakdown", defaultValue="true")
		protected boolean _isDecompPolicyFirst;
		@ConfigurationParameter(name="CrossDictionaryDecomposition", defaultValue="true")
		protected boolean _isCrossDictDecompose;
		@ConfigurationParameter(name="BOFAOnlyDecomposition", defaultValue="false")
		protected boolean _isBOFAOnlyDecompose;
		@ConfigurationParameter(name="BreakOnHyphens", defaultValue="true")
		protected boolean _isDecompHyphenReq;
		@ConfigurationParameter(name="FilterDecomposedGlosses", defaultValue="true")
		protected boolean _isDecompFilterReq;
		@ConfigurationParameter(name="StandaloneDecomposition", defaultValue="false")
		protected boolean _isStandaloneDecompReq;

		/**
		 * When set, opt() merges the decomposition bits from optDecomposition() into its result.
		 */
		@OutputCapability("uima.tt.CompPartAnnotation")
		protected boolean _requireCompPartAnnotation;

		@ConfigurationParameter(name="CreateCompoundPartsInsteadOfToken", defaultValue="true")
		protected boolean _createCompoundPartsInsteadOfToken;

		@ConfigurationParameter(name="UseStrictCaseMode", defaultValue="true")
		protected boolean _caseStrictMode;

		@ConfigurationParameter(name="AnnotateMWConstituentTokens", defaultValue="true")
		protected boolean _annotateMWConstituentTokens;

		/**
		 * The raw strings here are parsed on every call to mwBoundarySpan() and mwOuputStyle(),
		 * not once when the object is built.
		 */
		@ConfigurationParameter(name="MWBoundary", defaultValue="Sentence")
		protected String _mwBoundary;
		@ConfigurationParameter(name="MWStyle")
		protected String _mwStyle;
		@OutputCapability("com.ibm.dlt.uimatypes.MWU")
		protected boolean _requireMWUAnnotation;

		// POS Tagging

		protected final Method<?> _posTagMethod;
		@OutputCapability("uima.tt.TokenAnnotation:posTag")
		protected boolean _requirePosTag;

		// Semantic tagging

		protected Map<String, TakmiPosFeature> _takmiMap;	// "ck" -> feature set

		// Gloss handling

		@ConfigurationParameter(name="GlossComparatorClassname")
		protected String _glossComparatorClassname;
		protected Comparator<Object> _glossComparator;
		/**
		 * Starts as an empty array so glossHandlers() never returns null, even before a subclass
		 * supplies its own handlers.
		 */
		protected GlossHandler<?>[] _glossHandlers = new GlossHandler[0];

		// Matching/annotation

		protected final Dictionary[] _synonymDicts;	// never null, but might be empty
		protected final Dictionary[] _variantDicts;	// never null, but might be empty
		@ConfigurationParameter(name="DoLookupVariant", defaultValue="true")
		protected boolean _enableVariantDicts = true;

        // POS Tagging option

	    @ConfigurationParameter(name="IgnoreLemmaFromStdGeneric", defaultValue="false")
       protected boolean _ignoreLemmaFromStdGeneric = true;


       // Initialization and other

		protected static final Dictionary[] EMPTY_DICTIONARY_ARRAY = new Dictionary[0];
		protected final Logger _logger = UIMAFramework.getLogger(LexicalAnalysisConfiguration.class);

		/**
		 * The dictionary arrays are stored without copying. When takmiMap is null or empty,
		 * _takmiMap stays null here and is left for each subclass constructor to fill.
		 */
		protected Impl(
        @NonNull ULocale ulocale,
        @Nullable Method<?> posTagMethod,
        @NonNull Dictionary[] synonymDicts,
        @NonNull Dictionary[] variantDicts,
        String[] takmiMap
      ) {
			_ulocale = ulocale;
			_posTagMethod = posTagMethod;
			_synonymDicts = synonymDicts;
			_variantDicts = variantDicts;

            // Each line: key,TAKMIPOS[,feature...]; the finished map is made read-only

            if ((takmiMap != null) && (takmiMap.length > 0)) {
                // Each line that has at least a key and a TAKMIPOS name adds one entry. For
                // example, "k,p,f1,f2" maps k to the value named P with the features [f1, f2].
                _takmiMap = new HashMap<>(takmiMap.length);
                for(String line : takmiMap) {
                    // String.split drops trailing empty strings, so "k,p," yields two tokens and
                    // an empty feature list, while a line without a comma yields one token and is
                    // skipped.
                    String[] tokens = line.split(",");
                    if (tokens.length >= 2) {
                        // Upper-casing with a fixed English locale makes the lookup name
                        // independent of the platform's default locale.
                        TAKMIPOS tpos = TAKMIPOS.valueOf(tokens[1].toUpperCase(Locale.ENGLISH));
                        List<String> ftrs = new ArrayList<String>();
                        for(int i = 2; i < tokens.length; i++) {
                            ftrs.add(tokens[i]);
                        }
                        // For a duplicate key, the later line replaces the earlier entry.
                        _takmiMap.put(tokens[0], new TakmiPosFeature(tpos, ftrs));
                    } 
                }
                // Wrapping after the loop means the map can no longer be changed through
                // takmiMap().
                _takmiMap = Collections.unmodifiableMap(_takmiMap);
            }
		}

		// Common

  		@Override @NonNull
      public ULocale language() {
  			return _ulocale;
  		}

  		// Policy

		@Override
		public int policy() {
			// An explicit policy value wins; otherwise UseFirstMatchPolicy picks 1, and 0 is used
			// when that switch is off.
			if(_policy != -1)
				return _policy;
			if(_firstMatchPolicy)
				return 1;
			return 0;
		}
		@Override
		public int opt() {
			if(_opt != -1)
				return _opt;
			int flags = 0;
			// With the annotated defaults and compound parts required, this gives 0x29, and with
			// 0x80 the result is 0xA9. Without compound parts and with BreakOnHyphens off, it
			// gives 2 | 0x80 = 0x82.
			if (_requireCompPartAnnotation) {
				flags |= optDecomposition();
			}
			if (! _isDecompHyphenReq) {
				flags |= 2;
			}
			flags |= 0x80;
			return flags;
		}
	    @Override
	    public int optDecomposition() {
	        // Bit 1 is always set. With the annotated defaults (first level only, cross-dictionary
	        // on, BOFA off, filtering on, standalone off), the result is 1 | 8 | 0x20 = 0x29.
	        int flags = 1;
	        if (_isDecompPolicyFirst) {
	            flags |= 8;
	        }
	        if (_isCrossDictDecompose) {
	            flags |= 0x20;
	        }
	        if (_isBOFAOnlyDecompose) {
	            flags |= 0x200;
	        }
	        if (! _isDecompFilterReq) {
	            flags |= 0x400;
	        }
	        if (_isStandaloneDecompReq ) {
	            flags |= 0x10;

	        }

	        return flags;
	    }

		@Override
		public int sopt() {
			if(_sopt != -1)
				return _sopt;
			return 0;
		}
        @Override
        public boolean caseStrictMode() {
			return _caseStrictMode;
        }

		@Override
		public int mwBoundarySpan() {
			// The span flag comes from whatever MWBoundary.parse makes of the string, "Sentence"
			// by the annotated default.
			final MWBoundary mwBoundary = MWBoundary.parse(_mwBoundary);
			return mwBoundary.getSpanFlag();
		}
		@Override
		public int mwOuputStyle() {
			final MWStyle mwStyle = MWStyle.parse(_mwStyle);
			// An explicit MWStyle takes precedence over the two output-capability switches below.
			if (mwStyle != MWStyle.NOT_SPECIFIED) {
				return mwStyle.getStyleFlag();
			}
			// Only the case where MWUs are required and constituent tokens are not annotated gives
			// MWU_ONLY. Every other combination gives MWU_AND_CONSTITUENTS.
			if (_requireMWUAnnotation && ! _annotateMWConstituentTokens) {
				return MWStyle.MWU_ONLY.getStyleFlag();
			}
			else {
				return MWStyle.MWU_AND_CONSTITUENTS.getStyleFlag();
			}
		}

		public boolean hasPosTagMethod(){
			// Both checks must hold, matching posTagMethod(), which returns null whenever tagging
			// is not required.
			return _requirePosTag && (_posTagMethod != null);
		}

		public @Nullable Method<?> posTagMethod() {
			return _requirePosTag ? _posTagMethod : null;
		}

		public @NonNull Dictionary[] synonymDicts() {
			return _synonymDicts;
		}

		public @NonNull Dictionary[] variantDicts() {
			// When DoLookupVariant is off, callers get the shared empty array, so they can loop
			// over the result without a null check.
			return _enableVariantDicts ? _variantDicts : EMPTY_DICTIONARY_ARRAY;
		}

		@SuppressWarnings("unchecked")
		public @Nullable Comparator<Object> glossComparator() {
			// A null or empty class name yields null without trying to load anything.
			if ((_glossComparatorClassname != null)
          && ! _glossComparatorClassname.isEmpty())
			{
				// The comparator is created once and cached, so later calls return the same
				// instance. The class needs an accessible no-argument constructor, and a class
				// that is not a Comparator makes asSubclass throw ClassCastException, which is not
				// caught here.
				if (_glossComparator == null) {
					try {
						_glossComparator = (Comparator<Object>) Class
            .forName(_glossComparatorClassname)
            .asSubclass(Comparator.class)
            .newInstance();
					}
					catch (ClassNotFoundException cause) {
						if (_logger.isLoggable(Level.CONFIG)) {
							_logger.log(Level.CONFIG,
                Messages.getFormattedMessage("AnnotationsCreator__Cannot_Init_GC_Comparator__CONFIG",
                              _glossComparatorClassname, "Comparator Class Not Found"));
						}
						// Clearing the name after a logged failure makes every later call return
						// null at once instead of retrying the load.
						_glossComparatorClassname = null;
					}
					catch (IllegalAccessException cause) {
						if (_logger.isLoggable(Level.CONFIG)) {
							_logger.log(Level.CONFIG,
                Messages.getFormattedMessage("AnnotationsCreator__Cannot_Init_GC_Comparator__CONFIG",
                              _glossComparatorClassname, cause.getLocalizedMessage()));
						}
						_glossComparatorClassname = null;
					}
					catch (InstantiationException cause) {
						if (_logger.isLoggable(Level.CONFIG)) {
							_logger.log(Level.CONFIG,
                Messages.getFormattedMessage("AnnotationsCreator__Cannot_Init_GC_Comparator__CONFIG",
                              _glossComparatorClassname, cause.getLocalizedMessage()));
						}
						_glossComparatorClassname = null;
					}
				}
				// After a failed load, the cached field is still null, so this returns null.
				return _glossComparator;
			}
			return null;
		}

		public @NonNull GlossHandler<? extends Gloss>[] glossHandlers() {
			return _glossHandlers;
		}

    public @NonNull Map<String, TakmiPosFeature> takmiMap() {
      return _takmiMap;
    }

		public @NonNull ForkPolicy forkPolicy(int lpiType, int compoundType, int forkNumber) {
			// When only the first level of compound breakdown is wanted, every fork after the
			// first is rejected. For example, forkNumber 2 gives ACCEPT_NONE, while forkNumber 1
			// gives ACCEPT_ALL.
			if (_isDecompPolicyFirst && (forkNumber > 1)) {
				return ForkPolicy.ACCEPT_NONE;
			}
			else {
				return ForkPolicy.ACCEPT_ALL;
			}
		}

	     public boolean enableCompPartAnnotation() {
	       // Inverted: the annotated default of true for CreateCompoundPartsInsteadOfToken makes
	       // this return false.
	       return ! _createCompoundPartsInsteadOfToken;
	     }

	     public boolean ignoreLemmaFromStdGeneric() {
	       return _ignoreLemmaFromStdGeneric;
	     }

		/**
		 * Builds its text through the getters, so the integers appear as derived hex values.
		 * Calling it can also trigger the comparator's class loading in glossComparator(), and it
		 * needs takmiMap() to be non-null.
		 */
		@Override
		public String toString() {
		  StringBuilder s = new StringBuilder();
		  s.append(getClass().getSimpleName()).append("=").append("{");
		  s.append("policy=0x").append(Integer.toHexString(policy())).append(", ");
		  s.append("opt=0x").append(Integer.toHexString(opt())).append(", ");
		  s.append("sopt=0x").append(Integer.toHexString(sopt())).append(", ");
		  s.append("MWBoundary=0x").append(Integer.toHexString(mwBoundarySpan())).append(", ");
		  s.append("MWOutputStyle=0x").append(Integer.toHexString(mwOuputStyle())).append(", ");
		  s.append("case-strict=").append(caseStrictMode()).append(", ");
		  s.append("pos-tagger=").append(posTagMethod()).append(", ");
		  s.append("synonym-dict=").append(Arrays.toString(synonymDicts())).append(", ");
		  s.append("variant-dict=").append(Arrays.toString(variantDicts())).append(", ");
		  s.append("gloss-comparator=").append(glossComparator()).append(", ");
		  s.append("gloss-handlers=").append(Arrays.toString(glossHandlers())).append(", ");
		  s.append("takmi-map=").append(Arrays.toString(takmiMap().keySet().toArray())).append(", ");
	      s.append("ignore-oov-lemma=").append(ignoreLemmaFromStdGeneric());
		  s.append("}");
		  return s.toString();
		}
	}

	/**
	 * Fallback configuration for unlisted languages. It uses the feature-set and grammar gloss
	 * handlers and keeps Impl's policy logic unchanged.
	 */
	class eu extends Impl {
		eu(
        @NonNull ULocale ulocale,
        Method<?> posTagMethod,
        Dictionary[] synonymDicts,
        Dictionary[] variantDicts,
        String[] takmiMap)
        {
			super(ulocale, posTagMethod, synonymDicts, variantDicts, takmiMap);
			_glossHandlers = new GlossHandler[] {
        new GlossHandler.FeatureSetGlossHandler(),
        new GlossHandler.GrammarGlossHandler()
      };
			// The SIMPLIFIED map is used only when the caller passed no lines, so parsed lines
			// always take precedence.
			if ((takmiMap == null) || (takmiMap.length == 0)) {
              _takmiMap = TakmiPosMap.MAP.SIMPLIFIED.get();
            }
		}
	}

    /**
     * Runs the eu constructor first, including its SIMPLIFIED fallback, then swaps that fallback
     * for the PENN map.
     */
    class en extends eu {
        en(
          @NonNull ULocale ulocale,
          Method<?> posTagMethod,
          Dictionary[] synonymDicts,
          Dictionary[] variantDicts,
          String[] takmiMap
          ) {
            super(ulocale, posTagMethod, synonymDicts, variantDicts, takmiMap);
            // The same empty-input test as in eu, so a map parsed from caller lines is never
            // replaced.
            if ((takmiMap == null) || (takmiMap.length == 0)) {
                _takmiMap = TakmiPosMap.MAP.PENN.get();
            }
        }
    }

    /**
     * Inherits eu's gloss handlers and replaces only the fallback map, with TURKISH.
     */
    class tr extends eu {
        tr(
          @NonNull ULocale ulocale,
          Method<?> posTagMethod,
          Dictionary[] synonymDicts,
          Dictionary[] variantDicts,
          String[] takmiMap
          ) {
            super(ulocale, posTagMethod, synonymDicts, variantDicts, takmiMap);
            if ((takmiMap == null) || (takmiMap.length == 0)) {
                _takmiMap = TakmiPosMap.MAP.TURKISH.get();
            }
        }
    }

	/**
	 * Adds two switches of its own. opt() and sopt() read these instead of Impl's compound-part
	 * and hyphen settings.
	 */
	class ja extends Impl {

		@ConfigurationParameter(name="JapaneseDeepWordBreak", defaultValue="false")
		protected boolean _deepWordBreak;
		@ConfigurationParameter(name="JapaneseDecomposition", defaultValue="false")
		protected boolean _decomposition;

		/**
		 * Uses the JaMorph gloss handler and falls back to the JAPANESE map.
		 */
		ja(
        @NonNull ULocale ulocale,
        Method<?> posTagMethod,
        Dictionary[] synonymDicts,
        Dictionary[] variantDicts,
        String[] takmiMap)
        {
			super(ulocale, posTagMethod, synonymDicts, variantDicts, takmiMap);
			_glossHandlers = new GlossHandler[] {
          new GlossHandler.FeatureSetGlossHandler(),
          new GlossHandler.JaMorphGlossHandler()
      };
			if ((takmiMap == null) || (takmiMap.length == 0)) {
                _takmiMap = TakmiPosMap.MAP.JAPANESE.get();
            }

		}

		/**
		 * Decomposition bits depend on JapaneseDecomposition, and BreakOnHyphens is ignored. With
		 * defaults, the result is 0x80, or 0x29 | 0x80 = 0xA9 when decomposition is on.
		 */
		@Override
		public int opt() {
			if(_opt != -1)
				return _opt;
			int flags = 0;
			if (_decomposition) {
				flags |= optDecomposition();
			}
			flags |= 0x80;
			return flags;
		}
		/**
		 * Unless sopt is set explicitly, JapaneseDeepWordBreak alone decides the result: 1 when
		 * on, 0 when off.
		 */
		@Override
		public int sopt() {
			if(_sopt != -1)
				return _sopt;
			int flag = 0;
			if(_deepWordBreak){
				flag |= 1;
			}
			return flag;
		}

		/**
		 * Always null, so GlossComparatorClassname has no effect for this language.
		 */
		@Override
		public @Nullable Comparator<Object> glossComparator() {
			return null;
		}

		/**
		 * Only the first fork of compound type 1 is restricted: ACCEPT_NONE when lpiType is 6,
		 * otherwise ACCEPT_GENERIC. All other forks are accepted, whatever the first-level
		 * decomposition switch says.
		 */
		@Override
		public ForkPolicy forkPolicy(int lpiType, int compoundType, int forkNumber) {
			if ((compoundType == 1)
          && (forkNumber == 1))
			{
				return (lpiType == 6)
          ? ForkPolicy.ACCEPT_NONE
          : ForkPolicy.ACCEPT_GENERIC;
			}
			else {
				return ForkPolicy.ACCEPT_ALL;
			}
		}
	}

	/**
	 * Same fork rules and null comparator as ja, with the ZhCpos gloss handler and the CHINESE
	 * fallback map.
	 */
	class zh extends Impl {
		zh(
        @NonNull ULocale ulocale,
        Method<?> posTagMethod,
        Dictionary[] synonymDicts,
        Dictionary[] variantDicts,
        String[] takmiMap)
        {
			super(ulocale, posTagMethod, synonymDicts, variantDicts, takmiMap);
			_glossHandlers = new GlossHandler[] {
          new GlossHandler.FeatureSetGlossHandler(),
          new GlossHandler.ZhCposGlossHandler()
      };
			if ((takmiMap == null) || (takmiMap.length == 0)) {
                _takmiMap = TakmiPosMap.MAP.CHINESE.get();
            }

		}

		@Override
		public @Nullable Comparator<Object> glossComparator() {
			return null;
		}

		@Override
		public ForkPolicy forkPolicy(int lpiType, int compoundType, int forkNumber) {
			if ((compoundType == 1)
          && (forkNumber == 1))
			{
				return (lpiType == 6)
          ? ForkPolicy.ACCEPT_NONE
          : ForkPolicy.ACCEPT_GENERIC;
			} else {
				return ForkPolicy.ACCEPT_ALL;
			}
		}
	}

	/**
	 * Inherits zh's gloss handlers, fork policy and null comparator, and replaces only zh's
	 * CHINESE fallback with SIMPLIFIED.
	 */
	class th extends zh {
	    th(
          @NonNull ULocale ulocale,
          Method<?> posTagMethod,
          Dictionary[] synonymDicts,
          Dictionary[] variantDicts,
          String[] takmiMap)
          {
	        super(ulocale, posTagMethod, synonymDicts, variantDicts, takmiMap);
	        if ((takmiMap == null) || (takmiMap.length == 0)) {
	            _takmiMap = TakmiPosMap.MAP.SIMPLIFIED.get();
	        }
	    }
	}

  /**
   * KoreanLegacyAnalyzer switches the locale, opt(), glossComparator() and forkPolicy() between
   * Impl's behaviour and the ko-specific one.
   */
  class ko extends Impl {

    @ConfigurationParameter(name="KoreanLegacyAnalyzer", defaultValue="false")
    protected boolean _enableKoreanLegacyAnalyzer;

    ko(
      @NonNull ULocale ulocale,
      Method<?> posTagMethod,
      Dictionary[] synonymDicts,
      Dictionary[] variantDicts,
      String[] takmiMap)
      {
      super(ulocale, posTagMethod, synonymDicts, variantDicts, takmiMap);
      _glossHandlers = new GlossHandler[] {
        new GlossHandler.FeatureSetGlossHandler(),
        new GlossHandler.KoMorphGlossHandler()
      };
      if ((takmiMap == null) || (takmiMap.length == 0)) {
        _takmiMap = TakmiPosMap.MAP.KOREAN.get();
      }
    }

    @Override
    public @NonNull ULocale language() {
      // With the legacy switch on, the analyzer sees the KOREAN_LEGACY locale instead of the one
      // passed to the factory.
      return _enableKoreanLegacyAnalyzer ? UniLexAnalyzerConstants.KOREAN_LEGACY : _ulocale;
    }

    @Override
    public int opt() {
      if (_opt != -1)  {
        return _opt;
      }
      // In legacy mode, the Impl bit logic, including compound parts and hyphens, applies.
      // Otherwise only 0x80 is returned.
      if (_enableKoreanLegacyAnalyzer) {
        return super.opt();
      }
      else {
        int flags = 0;
        flags |= 0x80;
        return flags;
      }
    }

    @Override
    public @Nullable Comparator<Object> glossComparator() {
      // Only legacy mode honours GlossComparatorClassname, through Impl's lazy loading.
      return _enableKoreanLegacyAnalyzer
        ? super.glossComparator()
        : null;
    }

    @NonNull @Override
    public ForkPolicy forkPolicy(int lpiType, int compoundType, int forkNumber) {
      // Legacy mode uses Impl's first-level rule. Otherwise the same compound-type-1 first-fork
      // rule as ja and zh applies.
      if (_enableKoreanLegacyAnalyzer) {
        return super.forkPolicy(lpiType, compoundType, forkNumber);
      }
      else if ((compoundType == 1)
        && (forkNumber == 1))
      {
        return (lpiType == 6)
          ? ForkPolicy.ACCEPT_NONE
          : ForkPolicy.ACCEPT_GENERIC;
      }
      else {
        return ForkPolicy.ACCEPT_ALL;
      }
    }
  }

}
