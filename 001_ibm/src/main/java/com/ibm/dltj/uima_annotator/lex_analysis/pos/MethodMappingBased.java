/*
 * Tags tokens with plain string tags through a "MAPPING_BASED" tagger opened from the URI, with a
 * token interpreter for the locale's language turning each token's lexical data into an input tag.
 * setCas only stores the full text; invoke slices it to [beginIndex, endIndex), hands the slice to
 * the tagger and rebases token offsets by beginIndex. After processing, each fed token is
 * annotated with the tagger's next output token, and overlapping tokens are annotated with null.
 */
package com.ibm.dltj.uima_annotator.lex_analysis.pos;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.tagger.Tagger;
import com.ibm.dltj.tagger.Token;
import com.ibm.dltj.tagger.feature.RawTagHandler;
import com.ibm.dltj.tagger.impl.DLTTaggerFactory;
import com.ibm.dltj.tagger.interpreter.TokenInterpreter;
import com.ibm.dltj.tagger.interpreter.TokenInterpreterFactory;
import com.ibm.dltj.uima_annotator.lex_analysis.LemmaEntry;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalToken;
import com.ibm.icu.util.ULocale;

import java.io.IOException;
import java.net.URI;
import java.util.Iterator;

import org.apache.uima.cas.CAS;

final class MethodMappingBased extends Method<String>{
    private final Tagger<String, String>    _tagger      = DLTTaggerFactory.newInstance().createTagger("MAPPING_BASED");
    private final TokenInterpreter<String>  _interpreter;
    private String _text;
    
    MethodMappingBased(@NonNull final URI uri, @NonNull final ULocale ulocale)throws IOException{
        super(uri,ulocale);
        
        _tagger.open(uri.toURL());
        _handler = new RawTagHandler();
        _interpreter = TokenInterpreterFactory.newInstance().createInterpreter(_ulocale.getLanguage(), _handler.getType());
        
        assert null!=_tagger;
        assert null!=_handler;
        assert null!=_interpreter;
    }//MethodMappingBased()
    
    @Override
    public void setCas(@NonNull final CAS cas, @NonNull final String text){
        _text = text;
    }//setCas()
    
    @Override
    public final void invoke(final int beginIndex, final int endIndex, @NonNull final Iterable<LexicalToken> tokens)throws DLTException {
        try {
            _tagger.setText(_text.substring(beginIndex,endIndex));
            // Same overlap rule as the other methods: a token starting before the end of the last
            // accepted one is skipped and never sent to the tagger.
            int tail=0;

            for (final LexicalToken token: tokens){
                if (token._begin < tail){
                    token._isSkipped = true;
                }//if
                else {
                    // Whether the tagger is still empty is passed as the isFirst flag of the
                    // interpreter.
                    final String tag = toTag(_text, token._begin, token._end, token, _tagger.isEmpty());
                    
                    // Offsets are made relative to the slice, e.g. beginIndex 100 and a token at
                    // [104,109) give [4,9).
                    _tagger.setAnnotation(token._begin-beginIndex, token._end-beginIndex, tag);

                    tail = token._end;
                }//else
            }//for

            _tagger.process();
            
            
            // One output token is consumed per non-skipped token, in order; the assert after the
            // loop checks that no output is left over.
            final Iterator<Token<String,String>>  itr  = _tagger.iterator();
            
            for (final LexicalToken token: tokens){
                if (token._isSkipped){
                    annotate(token, null);
                }//if
                else {
                    final Token<String,String>  t   = itr.next();
                    String                      tag = t.getTag();

                    // When the tagger gives no tag, the token's gloss is used instead.
                    if (null==tag){
                        tag = t.getGloss();
                    }//if
                            
                    annotate(token, tag);
                }//else
            }//for
            
            assert !itr.hasNext();
        }//try
        finally {
            // Clearing in finally resets the tagger even when processing throws.
            _tagger.clear();
        }//finally
    }//invoke()

    
    /**
     * A token without lemma entries is tagged from its word class alone; otherwise only the first
     * lemma entry is interpreted, and its tag is cached in that entry's _posTag.
     */
    private String toTag(final CharSequence document, final int beginIndex, final int endIndex, final LexicalToken token, final boolean isFirst){
        assert null!=document;
        
        if (token.isEmpty()){
            return _interpreter.toTag(document, beginIndex, endIndex, token._wclass);
        }//if
        else {
            final LemmaEntry  lemmaEntry    = token.getFirst();
            final String      tag           = _interpreter.toTag(document, beginIndex, endIndex, lemmaEntry._pos, lemmaEntry._extPos, lemmaEntry._morphBitMaskArray, lemmaEntry._morphBitMaskArray.length, isFirst);
            
            lemmaEntry._posTag = tag;
            
            return tag;
        }//else
    }//toTag()
    
}//class MethodMappingBased
