/*
 * Finds dictionary terms in a UIMA CAS and records them as annotations. initialize scans the
 * configured directories for .dic files and splits them into files for every language and files
 * for one language. languageInit loads the dictionaries for the current language through a
 * memoizer built over one static cache. process matches surface and lemma dictionaries against
 * each sentence's tokens and character dictionaries against the raw document text. All matches go
 * into entrySet, are written through context by each FeatureStructureGloss, and the set is then
 * cleared.
 */
package com.ibm.dltj.uima_annotator.term;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.annotate.AnnotateException;
import com.ibm.dltj.annotate.gloss.FeatureStructureGloss;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.dltj.common.cache.ConcurrentFileMemoizer;
import com.ibm.dltj.common.cache.ConcurrentMemoizer;
import com.ibm.dltj.common.cache.Memoizer;
import com.ibm.dltj.common.cache.Memoizers;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.uima_annotator.component.CasAnnotator_ImplBase;
import com.ibm.dltj.uima_annotator.component.LanguageSpecificConfigurationParameter;
import com.ibm.dltj.uima_annotator.component.LowLevelFeatureCode;
import com.ibm.dltj.uima_annotator.component.LowLevelTypeCode;
import com.ibm.dltj.uima_annotator.component.Resource;
import com.ibm.dltj.util.IntArray;
import com.ibm.langware.annotator.Messages;

import java.io.File;
import java.io.FileFilter;
import java.net.URI;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.SofaFS;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.cas.impl.LowLevelIterator;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;

public class TermMatchAnnotator extends CasAnnotator_ImplBase {

    /**
     * Low-level codes for the sentence and token types named in the annotations; processDocument
     * uses them to choose the indexes it walks.
     */
    @LowLevelTypeCode("uima.tt.SentenceAnnotation")
    int _tSentenceAnnotation;
    @LowLevelTypeCode("uima.tt.TokenAnnotation")
    int _tTokenAnnotation;
    @LowLevelFeatureCode("uima.tcas.Annotation:begin")
    int _fBegin;
    @LowLevelFeatureCode("uima.tcas.Annotation:end")
    int _fEnd;
    /**
     * The token's lemma is a reference to a Lemma feature structure, and its key string is what
     * lemma dictionaries are matched against.
     */
    @LowLevelFeatureCode("uima.tt.TokenAnnotation:lemma") 
    int _fLemma;
    @LowLevelFeatureCode("uima.tt.Lemma:key") 
    int _fKey;

    /**
     * A negative value is replaced by 1000 in languageInit; sentences whose character span exceeds
     * this limit are skipped entirely by processDocument.
     */
    @LanguageSpecificConfigurationParameter(name="MaxCharNumPerSentence", defaultValue="-1")
    int _maxSentenceLength;
    /**
     * Parsed by PADDING.getMode, so "normal" and "none" are matched ignoring case and any other
     * value, null included, gives ALL.
     */
    @LanguageSpecificConfigurationParameter(name="SpacePadding", defaultValue="all")
    String _spacePadding;

    /**
     * Each root may hold .dic files directly, which apply to every language, and one level of
     * sub-directories named by language.
     */
    @Resource(name="SurfaceDictionaryDirectory")
    private File[] _surfaceDictDir;
    @Resource(name="LemmaDictionaryDirectory")
    private File[] _lemmaDictDir;
    @Resource(name="CharacterDictionaryDirectory")
    private File[] _charDictDir;

    /**
     * Set by languageInit; process reads their lengths, so languageInit must run before process.
     */
    private Dictionary[] _surfaceDictionaries;
    private Dictionary[] _lemmaDictionaries;
    private Dictionary[] _charDictionaries;

    /**
     * Static, so every instance of the annotator in the JVM uses it; _dictionaryCache goes through
     * it when it loads dictionary files.
     */
    @NonNull
    private static final ConcurrentMemoizer<URI, Dictionary> DICTIONARY_CACHE =
        (ConcurrentMemoizer) new ConcurrentFileMemoizer();
    @NonNull
    private final Memoizer<URI, Dictionary> _dictionaryCache = Memoizers.newFileMemoizer(DICTIONARY_CACHE);

    /**
     * Filled by initialize; the maps are keyed by the sub-directory name that languageInit looks
     * up with the language string.
     */
    private Collection<URI> commonSurfaceFiles;
    private Collection<URI> commonLemmaFiles;
    private Collection<URI> commonCharacterFiles;
    private Map<String, Collection<URI>> surfaceFiles;
    private Map<String, Collection<URI>> lemmaFiles;
    private Map<String, Collection<URI>> characterFiles;

    /**
     * Holds the matches of all three dictionary kinds for one document; set semantics drop a
     * repeated begin, end and gloss collection, so a term found by two passes is annotated once.
     */
    private final Set<AnnotationEntry> entrySet = new HashSet<AnnotationEntry>();
    /**
     * Reused for every document and entry; process opens it on the CAS before writing and closes
     * it afterwards.
     */
    private final TermMatchAnnotateContext context = new TermMatchAnnotateContext();
    private PADDING _paddingMode = PADDING.ALL;

    @Override
    public void initialize(final UimaContext uimaContext) throws ResourceInitializationException {
      super.initialize(uimaContext);
      _dictionaryCache.clear();

      // Fresh collections on each call, so calling initialize again does not add the files twice.
      commonSurfaceFiles = new ArrayList<URI>();
      surfaceFiles = new HashMap<String, Collection<URI>>();
      scanFiles(_surfaceDictDir, commonSurfaceFiles, surfaceFiles);
      commonLemmaFiles = new ArrayList<URI>();
      lemmaFiles = new HashMap<String, Collection<URI>>();
      scanFiles(_lemmaDictDir, commonLemmaFiles, lemmaFiles);
      commonCharacterFiles = new ArrayList<URI>();
      characterFiles = new HashMap<String, Collection<URI>>();
      scanFiles(_charDictDir, commonCharacterFiles, characterFiles);
    }

    /**
     * Fills commonFiles and languageFiles from every root, e.g. root/a.dic goes to commonFiles and
     * root/en/b.dic to languageFiles under "en". A language sub-directory found under several
     * roots merges into one list. rootDirs itself must not be null, but a root that listFiles
     * cannot read (null result) is skipped.
     */
    private static void scanFiles(final File[] rootDirs,
            final Collection<URI> commonFiles,
            final Map<String, Collection<URI>> languageFiles) {
        // FILE_FILTER keeps entries whose name ends in ".dic"; DIC_FILTER keeps directories, which
        // are treated as language folders.
        FileFilter FILE_FILTER = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".dic");
            }
        };
        FileFilter DIC_FILTER = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        };

        // dictionaries directly in a root directory apply to all languages,
        // those in a sub-directory only to the language named by it
        for (File dir : rootDirs) {
            File[] alllangs = dir.listFiles(FILE_FILTER);
            if (alllangs != null) {
                for (File d: alllangs) {
                    // Normalizing removes "." and ".." segments, so one file reached by two
                    // spellings of its path gives the same cache key.
                    URI u = d.toURI().normalize();
                    commonFiles.add(u);
                }
            }
            File[] children = dir.listFiles(DIC_FILTER);
            if (children != null) {
                for (File subDir: children) {
                    File[] langFiles = subDir.listFiles(FILE_FILTER);
                    // A sub-directory with no .dic files never creates a map key, so its language
                    // falls back to the common files alone.
                    if (langFiles != null && langFiles.length > 0) {
                        Collection<URI> files = languageFiles.get(subDir.getName());
                        if (files == null) {
                            files = new ArrayList<URI>();
                            languageFiles.put(subDir.getName(), files);
                        }
                        for (File f: langFiles) {
                            URI u = f.toURI().normalize();
                            files.add(u);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void languageInit(String language) throws AnalysisEngineProcessException {
        super.languageInit(language);
        // Writes the default back into the field, e.g. -1 becomes 1000; a limit of 0 still allows
        // only zero-length sentences.
        _maxSentenceLength = _maxSentenceLength >= 0?_maxSentenceLength:1000;
        _paddingMode = PADDING.getMode(_spacePadding);
        try {
            _surfaceDictionaries = toDictionary(commonSurfaceFiles, surfaceFiles.get(language));
            _lemmaDictionaries = toDictionary(commonLemmaFiles, lemmaFiles.get(language));
            _charDictionaries = toDictionary(commonCharacterFiles, characterFiles.get(language));
        } catch (DLTException e) {
            throw new AnalysisEngineProcessException(e);
        } catch (InterruptedException e) {
            throw new AnalysisEngineProcessException(e);
        } catch (TimeoutException e) {
            throw new AnalysisEngineProcessException(e);
        }
    }

    @Override
    protected void process(final CAS cas, String language) throws AnalysisEngineProcessException {
        super.process(cas, language);
        // Surface, lemma and character passes all add to the same entrySet, and nothing is written
        // until every pass is done.
        if (_surfaceDictionaries.length != 0) {
            processDocument(cas, _surfaceDictionaries, DICTTYPE.SURFACE);
        }
        if (_lemmaDictionaries.length != 0) {
            processDocument(cas, _lemmaDictionaries, DICTTYPE.LEMMA);
        }
        if (_charDictionaries.length != 0) {
            lookup(_charDictionaries, cas.getDocumentText());
        }
        if (!entrySet.isEmpty()) {
            SofaFS sofa = cas.getSofa();
            // With no sofa the annotations are created with a sofa address of 0.
            int sofaAddr = sofa != null?cas.getLowLevelCAS().ll_getFSRef(sofa):0;
            context.open(cas);
            for (AnnotationEntry entry: entrySet) {
                context.setAnnotation(entry.begin, entry.end, sofaAddr);
            	// Only FeatureStructureGloss members of the gloss collection create annotations;
            	// other gloss objects are passed over.
            	for (Object o : entry.gc) {
            		if (o instanceof FeatureStructureGloss) {
	            		try {
	                        ((FeatureStructureGloss)o).annotate(context);
	                    }
	                    catch(AnnotateException e) {
	                        // A failing gloss is logged at FINEST and the loop continues with the
	                        // remaining glosses and entries.
	                        if(_logger.isLoggable(Level.FINEST)) {
	                            _logger.log(Level.FINEST, Messages.getFormattedMessage("AnnotationsCreator__annotateException__FINEST", e));
	                        }
	                    }
            		}
            	}
            }
            context.close();
            // Cleared so the next document starts with no leftover matches.
            entrySet.clear();
        }
    }

    /**
     * For each sentence within the length limit, joins its token strings into one buffer and
     * records where each token lies in the buffer and in the document, then hands both to lookup
     * so buffer matches map back to document offsets.
     */
    private void processDocument(@NonNull final CAS cas,
            @NonNull final Dictionary[] dicts,
            @NonNull final DICTTYPE type) {
        String text = cas.getDocumentText();
        StringBuilder sb = new StringBuilder();
        IntArray originalBegin = new IntArray();
        IntArray originalEnd = new IntArray();
        IntArray offsetBegin = new IntArray();
        IntArray offsetEnd = new IntArray();

        LowLevelCAS llCas = cas.getLowLevelCAS();
        LowLevelIndexRepository llIndexRepository = llCas.ll_getIndexRepository();
        LowLevelIterator llSentenceItr = llIndexRepository.ll_getIndex(CAS.STD_ANNOTATION_INDEX, _tSentenceAnnotation).ll_iterator();
        LowLevelIterator llTokenItr = llIndexRepository.ll_getIndex(CAS.STD_ANNOTATION_INDEX, _tTokenAnnotation).ll_iterator();

        while(llSentenceItr.isValid()) {
            int llSentence = llSentenceItr.ll_get();
            int sentenceBegin = llCas.ll_getIntValue(llSentence, _fBegin, _enableTypeCheck);
            int sentenceEnd = llCas.ll_getIntValue(llSentence, _fEnd, _enableTypeCheck);
            if (sentenceEnd - sentenceBegin <= _maxSentenceLength) {
                // Moves the token iterator to the first token at or after the sentence in the
                // annotation index, so the inner loop starts at the sentence's first token.
                llTokenItr.moveTo(llSentence);
                while (llTokenItr.isValid()) {
                    int llToken = llTokenItr.ll_get();
                    int tokenBegin = llCas.ll_getIntValue(llToken, _fBegin, _enableTypeCheck);
                    int tokenEnd = llCas.ll_getIntValue(llToken, _fEnd, _enableTypeCheck);
                    assert sentenceBegin <= tokenBegin;
                    // A token ending past the sentence, including the first token of the next
                    // sentence, ends this sentence's token run.
                    if (sentenceEnd < tokenEnd) {
                        break;
                    }
                    originalBegin.add(tokenBegin);
                    originalEnd.add(tokenEnd);
                    String tokenStr;
                    switch(type) {
                    case LEMMA:
                        int llLemma = llCas.ll_getRefValue(llToken, _fLemma, _enableTypeCheck);
                        // A lemma reference of 0 means no lemma, and a null or empty key also
                        // falls back to the surface text of the token.
                        tokenStr = (llLemma > 0)?llCas.ll_getStringValue(llLemma, _fKey, _enableTypeCheck):text.substring(tokenBegin, tokenEnd);
                        if(tokenStr == null || tokenStr.isEmpty()) {
                            tokenStr = text.substring(tokenBegin, tokenEnd);
                        }
                        break;
                    default:
                        tokenStr = text.substring(tokenBegin, tokenEnd);
                        break;
                    }
                    // Padding goes only between tokens; if the first token's text is empty the
                    // buffer is still empty and no space precedes the second token.
                    if (sb.length() > 0 && originalBegin.size() > 1) {
                        switch(_paddingMode) {
                        case NONE:
                            break;
                        // Example: tokens "don" at 0..3 and "'t" at 3..5 give "don't" in NORMAL
                        // mode but "don 't" in ALL mode.
                        case NORMAL:
                            // pad only where the original text has a gap between the tokens
                            int prevEnd = originalEnd.get(originalEnd.size() - 2);
                            if (prevEnd != tokenBegin) {
                                sb.append(' ');
                            }
                            break;
                        case ALL:
                        default:
                            sb.append(' ');
                            break;
                        }
                    }
                    // Offsets cover the token text only, not the padding before it, so a match
                    // must start and end on token text.
                    offsetBegin.add(sb.length());
                    sb.append(tokenStr);
                    offsetEnd.add(sb.length());
                    llTokenItr.moveToNext();
                }
                // Lookup runs only when the sentence yielded tokens, but the buffers are reset for
                // the next sentence in either case.
                if (!originalBegin.isEmpty()) {
                    lookup(dicts, sb.toString(), offsetBegin, offsetEnd, originalBegin, originalEnd);
                }
                originalBegin.clear();
                originalEnd.clear();
                offsetBegin.clear();
                offsetEnd.clear();
                sb.setLength(0);
            }
            llSentenceItr.moveToNext();
        }
    }

    /**
     * Starts a traversal of each dictionary at every token start and keeps a match only if it ends
     * exactly at some token's end in the buffer. Example: buffer "New York City" with token ends
     * 3, 8, 13; a match from index 0 ending at 8 gives aheadIdx 1 and the entry spans
     * originalBegin[0] to originalEnd[1], while a match ending at 6 also stops at aheadIdx 1 but 8
     * differs from 6 and it is dropped.
     */
    private void lookup(@NonNull final Dictionary[] dicts,
            @NonNull final String sentence,
            @NonNull final IntArray offsetBegin,
            @NonNull final IntArray offsetEnd,
            @NonNull final IntArray originalBegin,
            @NonNull final IntArray originalEnd) {
        StringCharacterIterator cItr = new StringCharacterIterator(sentence);
        MatchBuffer matchBuffer = new MatchBuffer();
        for (Dictionary dict: dicts) {
            final int tokenNum = offsetBegin.size();
            for (int idx = 0; idx < tokenNum; ++idx) {
                matchBuffer.clear();
                cItr.setIndex(offsetBegin.get(idx));
                dict.traverse(cItr, matchBuffer);

                // mpos is the number of matches; index holds each match's end offset and gloss its
                // gloss collection, read here from last to first.
                int matchIndex = matchBuffer.mpos;
                while (matchIndex > 0) {
                    int matchEnd = matchBuffer.index[--matchIndex];
                    // find the token the match reaches; keep it only if it ends on a token boundary
                    int aheadIdx = idx;
                    // The buffer ends with the last token, so a match end within it never passes
                    // the last token's end, which keeps aheadIdx in range.
                    for (int tokenEnd = offsetEnd.get(aheadIdx);
                        tokenEnd < matchEnd;
                        tokenEnd = offsetEnd.get(aheadIdx)) {
                        ++aheadIdx;
                    }
                    if (offsetEnd.get(aheadIdx) == matchEnd) {
                        GlossCollection gc = matchBuffer.gloss[matchIndex];
                        entrySet.add(new AnnotationEntry(originalBegin.get(idx), originalEnd.get(aheadIdx), gc));
                    }
                }
            }
        }
    }

    /**
     * Character dictionaries ignore sentences and tokens: every offset of the document text is a
     * start, any match end is kept, and offsets are already document positions.
     */
    private void lookup(@NonNull final Dictionary[] dicts, 
            @NonNull final String text) {
        StringCharacterIterator cItr = new StringCharacterIterator(text);
        MatchBuffer matchBuffer = new MatchBuffer();
        for (Dictionary dict: dicts) {
            // The iterator is reset for each dictionary so each one scans the whole text from its
            // first character.
            cItr.setIndex(cItr.getBeginIndex());
            final int endIndex = cItr.getEndIndex();
            for (int startIndex = cItr.getIndex();
                startIndex < endIndex;
                ++startIndex) {
                matchBuffer.clear();
                cItr.setIndex(startIndex);
                dict.traverse(cItr, matchBuffer);
                for (int i = 0, matchIndex = matchBuffer.mpos;
                    i < matchIndex;
                    ++i) {
                    entrySet.add(new AnnotationEntry(startIndex, matchBuffer.index[i],  matchBuffer.gloss[i]));
                }
            }
        }
    }

    /**
     * Returns the common dictionaries followed by the language dictionaries, or an empty array
     * when there are none, which makes process skip that kind. Each URI goes through
     * _dictionaryCache, whose callable opens the file as a Dictionary and logs the load at CONFIG.
     */
    @NonNull
    protected Dictionary[] toDictionary(@NonNull final Collection<URI> commons,
        final @Nullable Collection<URI> langs) throws DLTException, InterruptedException, TimeoutException  {
        final int size = commons.size()+((langs != null)?langs.size():0);
        if (size == 0) {
            return new Dictionary[0];
        }
        URI[] uris = new URI[size];
        int i = 0;
        for (URI u: commons) {
            uris[i++] = u;
        }
        if (langs != null) {
            for (URI u: langs) {
                uris[i++] = u;
            }
        }
        ArrayList<Dictionary> dicts = new ArrayList<Dictionary>(uris.length);
        for (int k = 0; k < uris.length; ++k) {
            final URI uri = uris[k];
            // Null entries are skipped, so the result can be shorter than uris.
            if (uri != null) {
                Dictionary dict = _dictionaryCache.get(uri, new Callable<Dictionary>() {
                    @Override
                    public Dictionary call() throws Exception {
                        Dictionary dic = new Dictionary(new File(uri));
                        if(_logger.isLoggable(Level.CONFIG)) {
                            _logger.log(Level.CONFIG, Messages.getFormattedMessage("LanguageDictionaries__Loading_Frost_dictionary__CONFIG", uri));
                        }
                        return dic;
                    }
                });
                dicts.add(dict);
            }
        }
        return dicts.toArray(new Dictionary[dicts.size()]);
    }

    /**
     * processDocument reads lemma keys only for LEMMA; every other value uses the token's surface
     * text.
     */
    private static enum DICTTYPE { CHARACTER, SURFACE, LEMMA }
    private static enum PADDING { 
        ALL, NORMAL, NONE;
        /**
         * Case-insensitive; a null or unknown mode gives ALL, because equalsIgnoreCase returns
         * false for null.
         */
        static @NonNull PADDING getMode(final String mode) {
            if ("normal".equalsIgnoreCase(mode)) {
                return NORMAL;
            } else if ("none".equalsIgnoreCase(mode)) {
                return NONE;
            } else {
                return ALL;
            }
        }
    }

    /**
     * One match: document begin and end offsets plus its gloss collection. Equality over all three
     * fields is what lets entrySet drop duplicates, and for gc it relies on
     * GlossCollection.equals.
     */
    private final class AnnotationEntry {
        final int begin, end;
        final GlossCollection gc;
        AnnotationEntry(final int begin, final int end, final GlossCollection gc) {
            this.begin = begin; this.end = end; this.gc = gc;
        }
        @Override
        public int hashCode() {
            // Combines the same three fields that equals compares, so equal entries always hash
            // alike.
            final int prime = 31;
            int result = 1;
            result = prime * result + begin;
            result = prime * result + end;
            result = prime * result + ((gc == null) ? 0 : gc.hashCode());
            return result;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            AnnotationEntry other = (AnnotationEntry) obj;
            if (begin != other.begin)
                return false;
            if (end != other.end)
                return false;
            if (gc == null) {
                if (other.gc != null)
                    return false;
            } else if (!gc.equals(other.gc))
                return false;
            return true;
        }
        @Override
        public String toString() {
            return "AnnotationEntry[begin=" + begin + ", end=" + end + ", gc=" + gc + "]";
        }
    }
}
