/*
 * Assigns part-of-speech tags to lexical tokens with a CRF model read from a dictionary file at
 * the given URI; dictionaries are shared per URI through a static cache. The constructor builds
 * the tagger, a feature table and a tag handler chosen from the dictionary's labels, and setCas
 * must run before invoke so the table is bound to the current CAS and text. invoke feeds the
 * non-overlapping tokens into the table, runs the tagger, then walks the same tokens again,
 * reading one label per fed token and passing the parsed tag to annotate. seek later picks which
 * lemma entry of a token fits a chosen tag.
 */
package com.ibm.dltj.uima_annotator.lex_analysis.pos;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.cache.ConcurrentFileMemoizer;
import com.ibm.dltj.common.cache.ConcurrentMemoizer;
import com.ibm.dltj.crf.CRFDictionary;
import com.ibm.dltj.crf.CRFTagger;
import com.ibm.dltj.tagger.feature.DefaultTagHandler;
import com.ibm.dltj.tagger.feature.POSTag;
import com.ibm.dltj.tagger.feature.PennTag;
import com.ibm.dltj.tagger.feature.RawTagHandler;
import com.ibm.dltj.tagger.feature.SimplifiedTag;
import com.ibm.dltj.uima_annotator.entity_analysis.CASFeatureTable;
import com.ibm.dltj.uima_annotator.lex_analysis.LemmaEntry;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalToken;
import com.ibm.icu.util.ULocale;
import com.ibm.langware.annotator.Messages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.apache.uima.cas.CAS;

final class MethodCRF<T> extends Method<T> {
    private final CRFTagger         _tagger;
    private final CRFDictionary     _dic;
    private final CASFeatureTable   _table;
    
    
    /**
     * Cache keyed by dictionary URI, so instances built for the same URI share one CRFDictionary;
     * the callable passed to get supplies the dictionary when the cache must load it.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    private static final ConcurrentMemoizer<URI,CRFDictionary>  DICTIONARY_CACHE = new ConcurrentFileMemoizer();
    
    MethodCRF(@NonNull final URI uri, @NonNull final ULocale ulocale)throws DLTException,IOException{
        super(uri,ulocale);
        
        // A null URI is reported as FileNotFoundException before any cache lookup.
        if (null==uri){
            throw new FileNotFoundException();
        }//if
        
        _dic = DICTIONARY_CACHE.get(uri, new Callable<CRFDictionary>(){
            @Override
            public CRFDictionary call() throws Exception {
                final CRFDictionary dic = CRFDictionary.newInstance(new File(uri));
                
                // The CONFIG message is formatted only when that level is enabled.
                if (_logger.isLoggable(Level.CONFIG)){
                    _logger.log(Level.CONFIG, Messages.getFormattedMessage("LanguageDictionaries__Loading_Frost_dictionary__CONFIG",uri));
                }//if
                
                return dic;
            }//call()
        });
        _tagger = new CRFTagger(_dic);
        _table  = CASFeatureTable.newInstance(_dic);
        _table.setHandler(_dic.getFeatureHandlerList());
        
        Class<?> labelClass = _dic.getLabelClass();
        
        if (null==labelClass){
            final List<String>  labels      = _dic.getLabelSet().getUserLabels();    // the +2 accounts for the 2 dummy tags that are not among the user labels
            
            // PennTag is tried before SimplifiedTag, so a label set that fits both resolves to
            // PennTag; if neither fits, labelClass stays null.
            if ((labels.size() + 2) == PennTag.values().length && PennTag.containsAll(labels)){
                labelClass = PennTag.class;
            }//if
            else if ((labels.size() + 2) == SimplifiedTag.values().length && SimplifiedTag.containsAll(labels)){
                labelClass = SimplifiedTag.class;
            }//if
        }//if
        
        // Only an enum label class gets a DefaultTagHandler; a non-enum class or no match falls
        // back to a RawTagHandler built with the "__state__" and "__nil__" labels.
        if (null!=labelClass && Enum.class.isAssignableFrom(labelClass)){
            _handler = new DefaultTagHandler((Class)labelClass);
        }//if
        else {
            _handler = new RawTagHandler("__state__","__state__","__nil__",null);
        }//else
        
        assert null!=_tagger;
        assert null!=_handler;
        assert null!=_dic;
        assert null!=_table;
    }//MethodCRF()
    
    @Override
    public void setCas(@NonNull final CAS cas,@NonNull final String text){
        _table.setCas(cas, text);
    }//setCas()
    
    
    @Override
    public final void invoke(final int beginIndex, final int endIndex, @NonNull final Iterable<LexicalToken> tokens)throws DLTException{
        try {
            // tail is the end offset of the last accepted token; a token starting before it
            // overlaps and is marked skipped without entering the table, e.g. tokens [0,5), [3,7),
            // [5,9) give the second one skipped and the third accepted.
            int tail=0;
            
            for (final LexicalToken token: tokens){
                if (token._begin < tail){
                    token._isSkipped = true;
                }//if
                else {
                    _table.addToken(token);
                    
                    tail = token._end;
                }//else
            }//for
            
            _tagger.process(_table);

            
            
            // index advances only for non-skipped tokens, keeping table row i aligned with the
            // i-th token added in the first loop; this needs tokens to yield the same tokens in
            // the same order both times.
            int index=0;

            for (final LexicalToken token: tokens){
                if (token._isSkipped){
                    annotate(token, null);
                }//if
                else {
                    final T tag;

                    {
                        final CharSequence label = _table.getLabel(index++);

                        // The "__nil__" label maps to the handler's unknown tag instead of being
                        // parsed.
                        tag = "__nil__".equals(label) ? _handler.getUnknownTag() : _handler.parse(label.toString());
                    }

                    annotate(token, tag);
                }//else
            }//for
            
            assert index==_table.getRowSize();
        }//try
        finally{
            // Clearing in finally empties the table even when tagging throws, so the next invoke
            // starts without stale rows.
            _table.clear();
        }//finally
    }//invoke()
    
    
    @Override
    protected final int seek(@NonNull final LexicalToken token, @NonNull final T tag){
        // A strict match returns at once; otherwise the first loose match (matches with false) is
        // kept as fallBackIndex, and -1 comes back when the tag is not a POSTag or nothing
        // matches.
        int fallBackIndex=-1;
        
        if (tag instanceof POSTag){
            final POSTag posTag = (POSTag) tag;
            int index = 0;
            
            for (LemmaEntry lemmaEntry = token.getFirst(); lemmaEntry!=token.getLast(); lemmaEntry = lemmaEntry.getNext(), ++index){
                if (posTag.matches(lemmaEntry._pos)){
                    return index;
                }//if
                else if (fallBackIndex<0 && posTag.matches(lemmaEntry._pos,false)){
                    fallBackIndex = index;
                }//else if
            }//for
        }//if

        return fallBackIndex;
    }//seek()
    
}//class MethodCRF<T>
