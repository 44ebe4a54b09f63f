/*
 * Marks boost terms, stopwords and query synonyms in a UIMA CAS by matching configured
 * dictionaries against existing token annotations. initialize builds the dictionary data path and
 * the CapMatrix, and typeSystemInit resolves type and feature codes. process then runs processCas
 * on the given CAS, or on each view returned for the SofaNames entries. For each annotation type
 * the result specification requires, processCas gathers language and "default" dictionaries, scans
 * the target tokens and collects matches in entrySet; createQueryAnnotation then turns those
 * entries into annotations. entrySet, ll_cas and ll_indexRepository hold per-view state, so
 * scanning and creation must happen inside one processCas call.
 */
package com.ibm.langware.annotator;

import com.ibm.dltj.CapMatrix;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.IntegerGloss;
import com.ibm.dltj.gloss.TCRGloss;
import com.ibm.dltj.uima_annotator.util.ResultSpecificationUtil;
import com.ibm.dltj.uima_annotator.util.TypeSystemUtil;
import com.ibm.dltj.util.LowercasingCharacterIterator;

import java.io.File;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.CasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.SofaFS;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndex;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.cas.impl.LowLevelIterator;
import org.apache.uima.resource.ResourceInitializationException;

public class QueryTermAnnotator extends CasAnnotator_ImplBase {
	/**
	 * Low-level view of the CAS being processed, set by processCas for each view; the scan and the
	 * create methods read it and this index repository, so both are only meaningful during a
	 * processCas call.
	 */
	private LowLevelCAS ll_cas;
	private LowLevelIndexRepository ll_indexRepository;

	/**
	 * Dictionary catalogue built from the data path in initialize; destroy deactivates it and sets
	 * it to null, so a later initialize builds a new one.
	 */
	private CapMatrix cm;

	/**
	 * The toString of each kind is the configuration parameter name read in getDictionaryEntries
	 * and part of the dictEntryMap key.
	 */
	private enum DICTTYPE {
		BoostTermDicts, StopwordDicts, QuerySynDicts
	}

	private final ResultSpecificationUtil result = new ResultSpecificationUtil();
	private TypeSystemUtil codes;

	/**
	 * Catalogue entries cached per "language-KIND" key, for example "en-StopwordDicts"; filled on
	 * first use and emptied by initialize and destroy.
	 */
	private final Map<String, ArrayList<CapMatrix.Entry>> dictEntryMap = new HashMap<String, ArrayList<CapMatrix.Entry>>();
	/**
	 * Matches from all passes over one view, held until createQueryAnnotation turns them into
	 * annotations.
	 */
	private final Set<AnnotationEntry> entrySet = new HashSet<AnnotationEntry>();

	private String[] sofaNames;
	private String[] targetTokenTypes;
	private int ll_tcode_boost_term;
	private int ll_tcode_stopword;
	private int ll_tcode_synonym;
	private int ll_acode_string;
	private int ll_fcode_begin;
	private int ll_fcode_end;
	private int ll_fcode_sofa;
	private int ll_fcode_boost_term_value;
	private int ll_fcode_synonyms;
	/**
	 * Codes of TargetTokenTypes in the same order; isSubsumed tests token types against them.
	 */
	private int[] ll_tcodes_targets;
	/**
	 * Resolved from all target codes and used to open the annotation index the scan walks.
	 */
	private int ll_tcode_super_target;

	@Override
	public void initialize(UimaContext	context) throws ResourceInitializationException {
		// call through to supertype method
		super.initialize(context);

		// An empty SofaNames array is treated like an absent one, so process falls back to the CAS
		// it is given.
		this.sofaNames = (String[]) context.getConfigParameterValue("SofaNames");
		if (null != this.sofaNames && 0 == this.sofaNames.length) this.sofaNames = null;

		this.targetTokenTypes = (String[]) context.getConfigParameterValue("TargetTokenTypes");
		// Required because typeSystemInit sizes ll_tcodes_targets from it and the scan has no
		// token types to walk without it.
		if ((null == this.targetTokenTypes) || (0 == this.targetTokenTypes.length)) throw new ResourceInitializationException("incorrect_number_of_parameters", new Object[] { "TargetTokenTypes" });

		// Load the capmatrix object, if it does not exist.
		this.dictEntryMap.clear();
		String spec = context.getDataPath();
		final String subdir = (String) context.getConfigParameterValue("LWDataSubdir");
		if (null != subdir && 0 < subdir.length()) {
			// Append a subdir string to each path in the given data path
			final String[] paths = spec.split(File.pathSeparator);
			final StringBuilder str = new StringBuilder();
			// Only entries that are directories get the subdir appended. With path "/a:/b.jar",
			// subdir "en" and ':' as separator, the result is "/a/en:/b.jar" when only /a is a
			// directory.
			for (final String path : paths) {
				str.append(path);
				if (new File(path).isDirectory()) {
					str.append(File.separatorChar);
					str.append(subdir);
				}
				str.append(File.pathSeparatorChar);
			}
			// Drops the separator appended after the last entry.
			spec = str.substring(0, str.length() - 1);
		}
		try {
			// Reinitializing keeps an existing catalogue and only points it at the new spec.
			if (null == this.cm) {
				this.cm = new CapMatrix(spec);
			} else {
				this.cm.setDataSpec(spec);
			}
		} catch (DLTException e) {
			throw new ResourceInitializationException("annotator_exception", new Object[] { }, e);
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		if (null != this.cm) {
			try {
				// Deactivation failures are ignored; cm is cleared either way.
				this.cm.deactivateAll();
			} catch (DLTException e) {
				// ignored
			} finally {
				this.cm = null;
			}
		}
		if (null != this.dictEntryMap) {
			this.dictEntryMap.clear();
		}
	}

	@Override
	public void typeSystemInit(TypeSystem	typesystem) throws AnalysisEngineProcessException {
		// call through to supertype method
		super.typeSystemInit(typesystem);
		// Codes are resolved once per type system; the scan and create methods assert they are
		// positive.
		this.codes = new TypeSystemUtil(typesystem.getLowLevelTypeSystem());
		this.ll_tcode_boost_term = this.codes.getTypeCode("com.ibm.es.tt.BoostTermAnnotation", true);
		this.ll_tcode_stopword = this.codes.getTypeCode("uima.tt.StopwordAnnotation", true);
		this.ll_tcode_synonym = this.codes.getTypeCode("uima.tt.SynonymAnnotation", true);
		this.ll_fcode_begin = this.codes.getFeatureCode("uima.tcas.Annotation:begin", true);
		this.ll_fcode_end = this.codes.getFeatureCode("uima.tcas.Annotation:end", true);
		this.ll_fcode_sofa = this.codes.getFeatureCode("uima.tcas.Annotation:sofa", true);
		this.ll_fcode_boost_term_value = this.codes.getFeatureCode("com.ibm.es.tt.BoostTermAnnotation:value", true);
		this.ll_fcode_synonyms = this.codes.getFeatureCode("uima.tt.SynonymAnnotation:synonyms", true);
		this.ll_acode_string = this.codes.getTypeCode("uima.cas.StringArray", true);
		this.ll_tcodes_targets = new int[this.targetTokenTypes.length];
		for (int i = 0; i < this.targetTokenTypes.length; ++i) {
			this.ll_tcodes_targets[i] = this.codes.getTypeCode(this.targetTokenTypes[i], true);
		}
		this.ll_tcode_super_target = this.codes.getSuperAnnotationTypeCode(this.ll_tcodes_targets);
		// Lets the isRequiredType checks in processCas resolve type names.
		this.result.setTypeSystem(typesystem);
	}

	@Override
	public void setResultSpecification(ResultSpecification  specification) {
		super.setResultSpecification(specification);
		this.result.setResultSpecification(specification);
	}

	public void
	process(CAS cas)
	throws AnalysisEngineProcessException {
		// A SofaNames entry with no matching view adds nothing.
		if (null == this.sofaNames) {
			processCas(cas);
		} else {
			for (final String sofaName : this.sofaNames) {
				final Iterator<?> vItr = cas.getViewIterator(sofaName);
				while (vItr.hasNext()) {
					final CAS viewCas = (CAS) vItr.next();
					processCas(viewCas);
				}
			}
		}
	}

	private void
	processCas(CAS cas)
	throws AnalysisEngineProcessException {
		final UimaContext context = getContext();
		final String language = cas.getDocumentLanguage();
		final String text = cas.getDocumentText();
		// One iterator over the text serves all three passes; each match attempt sets its position
		// first, so no reset is needed between passes.
		final CharacterIterator citr = new StringCharacterIterator(text);
		// Matches left by a view whose passes failed are dropped first.
		this.entrySet.clear();

		this.ll_cas = cas.getLowLevelCAS();
		this.ll_indexRepository = this.ll_cas.ll_getIndexRepository();
		final SofaFS sofaFS = cas.getSofa();
		// Sofa reference written into every new annotation; 0 when the CAS has no sofa.
		final int ll_addr_sofa = (sofaFS != null) ? this.ll_cas.ll_getFSRef(sofaFS) : 0;
		// Each pass runs only if the result specification asks for that type in this language, and
		// all passes add to the same entrySet.
		if (this.result.isRequiredType(language, "com.ibm.es.tt.BoostTermAnnotation")) {
			process(context, language, citr, DICTTYPE.BoostTermDicts);
		}
		if (this.result.isRequiredType(language, "uima.tt.StopwordAnnotation")) {
			process(context, language, citr, DICTTYPE.StopwordDicts);
		}
		if (this.result.isRequiredType(language, "uima.tt.SynonymAnnotation")) {
			process(context, language, citr, DICTTYPE.QuerySynDicts);
		}

		createQueryAnnotation(ll_addr_sofa);

		// Cleared so the next view starts with no matches.
		this.entrySet.clear();
	}

	@SuppressWarnings("ucd")
	private void
	process(UimaContext context, String	language, CharacterIterator citr, DICTTYPE dictType)
	throws AnalysisEngineProcessException {
		assert null != context;
		assert null != language;
		assert null != citr;
		assert null != dictType;

		// Language dictionaries come first, then "default" ones; a term found by both collapses in
		// entrySet only when the two entries are equal.
		final ArrayList<Dictionary> list = new ArrayList<Dictionary>();
		list.addAll(getDictionaries(context, language, dictType));
		list.addAll(getDictionaries(context, "default", dictType));
		if (list.isEmpty()) {
			// We won't mark this as an error, since no error *has* occurred.
			return;
		}

		processPreTokenizedToken(citr, list, dictType);
	}

	private ArrayList<Dictionary>
	getDictionaries(UimaContext context, String language, DICTTYPE dictType)
	throws AnalysisEngineProcessException {
		assert null != context;
		assert null != language;
		assert null != dictType;

		try {
			final String key = language + '-' + dictType.toString();
			ArrayList<CapMatrix.Entry> entries = this.dictEntryMap.get(key);
			if (null == entries) {
				entries = getDictionaryEntries(context, language, dictType);
				this.dictEntryMap.put(key, entries);
			}

			final ArrayList<Dictionary> dictionaries = new ArrayList<Dictionary>();
			for (final CapMatrix.Entry entry : entries) {
				// Cached entries are still activated on every call; a DLTException here or in the
				// lookup aborts the CAS with a severe message.
				final Dictionary dictionary = entry.activate();
				dictionaries.add(dictionary);
			}
			return dictionaries;
		} catch (DLTException e) {
			throw new AnalysisEngineProcessException(new DLTException(Messages.getMessage("LanguageDictionaries.could_not_activate_required_dictionaries__SEVERE"), e));
		}
	}

	private ArrayList<CapMatrix.Entry>
	getDictionaryEntries(UimaContext context, String language, DICTTYPE dictType)
	throws DLTException {
		assert null != context;
		assert null != language;
		assert null != dictType;

		final ArrayList<CapMatrix.Entry> entries = new ArrayList<CapMatrix.Entry>();
		// The parameter is named after the kind within the group named after the language; a
		// missing parameter yields an empty list.
		final String[] dictionaryNames = (String[]) context.getConfigParameterValue(language, dictType.toString());
		if (null != dictionaryNames) {
			for (final String dictionaryName : dictionaryNames) {
				CapMatrix.Entry entry;					// The file might not exist, but might still be in the Entry map.
				final File file = new File(dictionaryName);
				// An existing file is looked up by path, anything else by bare file name; names
				// the catalogue returns null for are skipped silently.
				if (file.isFile() && file.exists()) {
					entry = this.cm.getEntryByFile(file);
				} else {
					// if the file does not exist, treat it as the file-name (instead of the path) of the data file. 
					entry = this.cm.getEntryByFilename(dictionaryName);
				}
				if (null != entry) {
					entries.add(entry);
				}
			}
		}

		return entries;
	}

	/**
	 * For each dictionary, tries every target token as a match start and records a term only when
	 * it ends exactly at the end of some annotation in the index. The forward iterator picks start
	 * tokens; the reverse iterator, restarted from the last annotation for each start, walks back
	 * to find a token whose end equals a match end.
	 */
	private void
	processPreTokenizedToken(CharacterIterator citr, ArrayList<Dictionary> dicts, DICTTYPE dictType)
	throws AnalysisEngineProcessException {
		assert (0 < this.ll_tcode_super_target);

		final MatchBuffer matches = new MatchBuffer();
		final CharacterIterator lcitr;

		final LowLevelIndex ll_index = this.ll_indexRepository.ll_getIndex("AnnotationIndex", this.ll_tcode_super_target);
		final LowLevelIterator ll_itr = ll_index.ll_iterator();
		final LowLevelIterator ll_itrRev = ll_index.ll_iterator();

		lcitr = new LowercasingCharacterIterator(citr);

		for (final Dictionary dict : dicts) {
			// Dictionaries whose summary says lower case are matched against a lowercasing view of
			// the text.
			final CharacterIterator charItr = dict.getSummary().isLowerCase() ? lcitr : citr;
			ll_itr.moveToFirst();
			while (ll_itr.isValid()) {
				int addr = ll_itr.ll_get();
				// Annotations of non-target types in the index are never used as match starts.
				if (!isSubsumed(this.ll_cas.ll_getFSRefType(addr))) {
					ll_itr.moveToNext();
					continue;
				}
				charItr.setIndex(this.ll_cas.ll_getIntValue(addr, this.ll_fcode_begin));
				matches.clear();
				// As used below, mpos is the match count, index[i] a match's end offset and
				// gloss[i] its glosses.
				dict.traverse(charItr, matches);
				int matchIndex = matches.mpos;
				int currTokenAddr, currTokenEnd, currMatchEnd;
	
				// walk the matches from the longest one back, looking for one ending on a token boundary
				for (ll_itrRev.moveToLast(); 0 < matchIndex; ) {
					currMatchEnd = matches.index[--matchIndex];
					do {
						currTokenAddr = ll_itrRev.ll_get();
						currTokenEnd = this.ll_cas.ll_getIntValue(currTokenAddr, this.ll_fcode_end);
						// Never walks back past the token the match starts from.
						if (currTokenAddr == addr && isSubsumed(this.ll_cas.ll_getFSRefType(currTokenAddr))) break;
						ll_itrRev.moveToPrevious();
						if (!ll_itrRev.isValid()) break;
					} while (currMatchEnd < currTokenEnd);
					// A match ending inside a token is rejected and the next shorter match is
					// tried.
					if (currMatchEnd == currTokenEnd){
						final int begin = this.ll_cas.ll_getIntValue(addr, this.ll_fcode_begin);
						final int end = matches.index[matchIndex];
						final GlossCollection gc = matches.gloss[matchIndex];
						this.entrySet.add(new AnnotationEntry(begin,end,dictType,gc));
						// Moves the forward iterator onto the last token of the match; in the
						// example it stops on York, and the step at the loop end continues with
						// City, so tokens inside a recorded match are not used as new starts for
						// this dictionary.
						while (addr != currTokenAddr && ll_itr.isValid()) {
							ll_itr.moveToNext();
							if (!ll_itr.isValid()) {
								break;
							}
							addr  = ll_itr.ll_get();
						}
						break;
					}else{
						// On a mismatch the reverse iterator steps forward to the token whose end
						// was last compared, so the shorter match resumes the backward walk from
						// there.
						if (!ll_itrRev.isValid()) {
							ll_itrRev.moveToFirst();
						} else {
							ll_itrRev.moveToNext();
							if (ll_itrRev.isValid()) continue;
							ll_itrRev.moveToLast();
						}
					}
				}
				ll_itr.moveToNext();
			}
		}

	}

	private boolean
	isSubsumed(int current) {
		// True when subsumes accepts the type for at least one target code.
		for (final int target : this.ll_tcodes_targets) {
			if (this.codes.subsumes(target, current)) return true;
		}
		return false;
	}

	private void
	createQueryAnnotation(int ll_addr_sofa)
	throws AnalysisEngineProcessException {
		assert (null != this.entrySet);

		// HashSet order is unspecified, so annotations are created in no fixed order.
		for (final AnnotationEntry entry : this.entrySet){
			switch (entry.type){
			case BoostTermDicts:
				// One boost annotation per gloss, each carrying that gloss's weight; every gloss
				// is cast to IntegerGloss.
				for (final Object g : entry.gc) {
					final IntegerGloss i = (IntegerGloss)g;
					createBoostTermAnnotation(entry.begin, entry.end, ll_addr_sofa, i.weight);
				}
				break;
			case StopwordDicts:
				createStopwordAnnotation(entry.begin, entry.end, ll_addr_sofa);
				break;
			case QuerySynDicts:
				createSynonymAnnotation(entry.begin, entry.end, ll_addr_sofa, entry.gc);
				break;
			default:
				// do nothing
			}
		}
	}

	/**
	 * Sets offsets, sofa and weight, and adds the annotation to the index only after every feature
	 * is set; the stopword case below is the same without a value.
	 */
	private void
	createBoostTermAnnotation(int begin, int end, int ll_addr_sofa, int boostVal)
	throws AnalysisEngineProcessException {
		assert (null != this.ll_cas);
		assert (null != this.ll_indexRepository);
		assert (0 < this.ll_tcode_boost_term);
		assert (0 < this.ll_fcode_begin);
		assert (0 < this.ll_fcode_end);
		assert (0 < this.ll_fcode_boost_term_value);
		assert (0 <= begin);
		assert (begin <= end);

		final int ll_addr = this.ll_cas.ll_createFS(this.ll_tcode_boost_term);
		this.ll_cas.ll_setIntValue(ll_addr, this.ll_fcode_begin, begin);
		this.ll_cas.ll_setIntValue(ll_addr, this.ll_fcode_end, end);
		this.ll_cas.ll_setIntValue(ll_addr, this.ll_fcode_sofa, ll_addr_sofa);
		this.ll_cas.ll_setIntValue(ll_addr, this.ll_fcode_boost_term_value, boostVal);
		this.ll_indexRepository.ll_addFS(ll_addr);
	}

	private void
	createStopwordAnnotation(int begin, int end, int ll_addr_sofa)
	throws AnalysisEngineProcessException {
		assert (null != this.ll_cas);
		assert (null != this.ll_indexRepository);
		assert (0 < this.ll_tcode_stopword);
		assert (0 < this.ll_fcode_begin);
		assert (0 < this.ll_fcode_end);
		assert (0 <= begin);
		assert (begin <= end);

		final int ll_addr = this.ll_cas.ll_createFS(this.ll_tcode_stopword);
		this.ll_cas.ll_setIntValue(ll_addr, this.ll_fcode_begin, begin);
		this.ll_cas.ll_setIntValue(ll_addr, this.ll_fcode_end, end);
		this.ll_cas.ll_setIntValue(ll_addr, this.ll_fcode_sofa, ll_addr_sofa);
		this.ll_indexRepository.ll_addFS(ll_addr);
	}

	private void
	createSynonymAnnotation(int begin, int end, int ll_addr_sofa, GlossCollection gc)
	throws AnalysisEngineProcessException {
		assert (null != this.ll_cas);
		assert (null != this.ll_indexRepository);
		assert (0 < this.ll_tcode_synonym);
		assert (0 < this.ll_fcode_begin);
		assert (0 < this.ll_fcode_end);
		assert (0 < this.ll_fcode_synonyms);

		assert (null != gc);
		assert (0 <= begin);
		assert (begin <= end);

		final int ll_addr = this.ll_cas.ll_createFS(this.ll_tcode_synonym);
		this.ll_cas.ll_setIntValue(ll_addr, this.ll_fcode_begin, begin);
		this.ll_cas.ll_setIntValue(ll_addr, this.ll_fcode_end, end);
		this.ll_cas.ll_setIntValue(ll_addr, this.ll_fcode_sofa, ll_addr_sofa);
		// Glosses are deduplicated by equals in first-seen order, so the array has one slot per
		// distinct gloss, each cast to TCRGloss and stored as String.valueOf its charValue.
		final ArrayList<Object> list = new ArrayList<Object>(gc.size());
		for (final Object g : gc) if (!list.contains(g)) list.add(g);
		final int ll_array_addr = ll_cas.ll_createArray(this.ll_acode_string, list.size());

		int index = 0;
		for (final Object g : list) {
			final TCRGloss syn = (TCRGloss)g;
			ll_cas.ll_setStringArrayValue(ll_array_addr, index++, String.valueOf(syn.charValue));
		}
		// The synonyms feature points at the new array; only the annotation, not the array, is
		// added to the index.
		this.ll_cas.ll_setRefValue(ll_addr, this.ll_fcode_synonyms, ll_array_addr);
		this.ll_indexRepository.ll_addFS(ll_addr);
	}

	/**
	 * One recorded match: span, dictionary kind and glosses. equals and hashCode cover all four
	 * fields, so entrySet keeps a single entry per equal combination; whether two gloss
	 * collections are equal is decided by GlossCollection.equals.
	 */
	final class AnnotationEntry{
		final int begin;
		final int end;
		final DICTTYPE type;
		final GlossCollection gc;
		AnnotationEntry(int begin, int end, DICTTYPE type, GlossCollection gc){
			this.begin = begin;
			this.end = end;
			this.type = type;
			this.gc = gc;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + begin;
			result = prime * result + end;
			result = prime * result + ((gc == null) ? 0 : gc.hashCode());
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			AnnotationEntry other = (AnnotationEntry) obj;
			if (begin != other.begin) return false;
			if (end != other.end) return false;
			if (gc == null) {
				if (other.gc != null) return false;
			} else if (!gc.equals(other.gc)) return false;
			if (type != other.type) return false;
			return true;
		}
	}

}
