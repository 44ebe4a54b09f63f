/*
 * Tags tokens with Tag objects through an "UNSUPERVISED_RULE_BASED" tagger opened from the URI,
 * whose tag handler is read back from a tagger feature. In invoke the input sequence is framed by
 * a zero-width start tag at offset 0 and a zero-width final tag at the end of the last accepted
 * token; between them each non-overlapping token gets an input tag from toTag, which may be a
 * compound tag over several lemma entries. After processing, the output for the start marker is
 * skipped and the next outputs are matched to the fed tokens in order, with overlapping tokens
 * annotated with null. seek picks a lemma entry for a chosen tag in three passes of falling
 * strictness.
 */
package com.ibm.dltj.uima_annotator.lex_analysis.pos;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.tagger.Tagger;
import com.ibm.dltj.tagger.Token;
import com.ibm.dltj.tagger.feature.CompoundTag;
import com.ibm.dltj.tagger.feature.CompoundTagFactory;
import com.ibm.dltj.tagger.feature.DefaultTagHandler;
import com.ibm.dltj.tagger.feature.POSTag;
import com.ibm.dltj.tagger.feature.Tag;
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

final class MethodRuleBased extends Method<Tag>{

    private final Tagger<Tag,Tag>               _tagger     = DLTTaggerFactory.newInstance().createTagger("UNSUPERVISED_RULE_BASED");
    private final TokenInterpreter<Tag>         _interpreter;
    private final CompoundTagFactory<? extends Enum<?>>    _tagFactory;
    private String _text;
    
    MethodRuleBased(@NonNull final URI uri, @NonNull final ULocale ulocale)throws DLTException,IOException{
        super(uri, ulocale);
        
        _tagger.open(uri.toURL());
        // The handler must be a DefaultTagHandler, since the compound tag factory below casts it;
        // any other handler type makes the constructor throw ClassCastException.
        _handler        = (TagHandler<? extends Tag>) _tagger.getFeature("com.ibm.dltj.tagger.properites.unsupervised-rule-based.tag-handler");
        _interpreter    = TokenInterpreterFactory.newInstance().createInterpreter(_ulocale.getLanguage(), _handler.getType());
        _tagFactory     = CompoundTagFactory.newInstance(((DefaultTagHandler) _handler).getType());
        
        assert null!=_tagger;
        assert null!=_handler;
        assert null!=_interpreter;
        assert null!=_tagFactory;
    }//MethodRuleBased()
    
    @Override
    public void setCas(@NonNull final CAS cas, @NonNull final String text){
        _text = text;
    }//setCas()

    
    @Override
    public final void invoke(final int beginIndex, final int endIndex, @NonNull final Iterable<LexicalToken> tokens)throws DLTException {
        try {
            _tagger.setText(_text.substring(beginIndex,endIndex));
            // The start marker sits before every token, so the output iterator begins with it and
            // the first next() below discards it.
            _tagger.setAnnotation(0, 0, _handler.getStartTag());

            int tail=0;

            for (final LexicalToken token: tokens){
                if (token._begin < tail){
                    token._isSkipped = true;
                }//if
                else {
                    // Whether the tagger is still empty is passed as the isFirst flag of the
                    // interpreter.
                    final Tag tag = toTag(_text, token._begin, token._end, token, _tagger.isEmpty());

                    // Offsets are rebased to the slice, e.g. beginIndex 100 and token [104,109)
                    // give [4,9).
                    _tagger.setAnnotation(token._begin-beginIndex, token._end-beginIndex, tag);

                    tail = token._end;
                }//else
            }//for

            // tail now holds the end of the last accepted token, so the final marker is placed
            // right after it.
            _tagger.setAnnotation(tail-beginIndex, tail-beginIndex, _handler.getFinalTag());
            _tagger.process();
            
            
            final Iterator<Token<Tag,Tag>>  itr  = _tagger.iterator();
            
            itr.next(); // skip first token, a.k.a _handler.getStartTag()
            
            for (final LexicalToken token: tokens){
                if (token._isSkipped){
                    annotate(token, null);
                }//if
                else {
                    final Token<Tag,Tag>    t   = itr.next();
                    Tag                     tag = t.getTag();

                    if (null==tag){
                        tag = t.getGloss();
                    }//if
                            
                    annotate(token, tag);
                }//else
            }//for
            
            // The final marker is expected to remain unread once every fed token has taken its
            // output.
            assert itr.hasNext();
        }//try
        finally {
            _tagger.clear();
        }//finally
    }//invoke()
    
    
    @Override
    protected final int seek(@NonNull final LexicalToken token, @NonNull final Tag tag){
        //
        // (1) first try searching for an entry 
        //          (a) with a non-zero part-of-speech
        //          (b) whose tag contains the specified tag
        //

        {
            // index starts at -1 and is incremented before the checks, so it equals the current
            // entry's position even when continue skips it; entries with _pos 0 are passed over,
            // and the first whose cached _posTag contains the tag wins.
            int index = -1;

            for (final LemmaEntry lemmaEntry: token){
                ++index;
                
                if (0==lemmaEntry._pos){
                    continue;
                }//if
                
                final Tag candidate = (Tag)lemmaEntry._posTag;
                
                if (null!=candidate){
                    if (_handler.contains(candidate, tag)){
                        return index;
                    }//if
                }//if
            }//for
        }
        
        //
        // (2) second, if UNKNOWN contains the specified tag,
        //     try searching for an entry without a tag
        //
        
        {
            // This pass runs only when the unknown tag contains the requested tag, and returns the
            // first entry that has no cached tag.
            int index = -1;

            final Tag unknown = _handler.getUnknownTag();

            if (_handler.contains(unknown, tag)){
                for (final LemmaEntry lemmaEntry: token){
                    ++index;
                    
                    final Tag candidate = (Tag)lemmaEntry._posTag;
                    
                    if (null==candidate){
                        return index;
                    }//if
                }//for
            }//if
            
        }
        
        //
        // (3) finally try searching for an entry whose part-of-speech
        //     loosely matches the specified tag
        //
        
        {
            // Last resort: the first entry whose _pos loosely matches a POSTag; a tag of any other
            // kind never matches here, so seek returns -1.
            int index = -1;

            for (final LemmaEntry lemmaEntry: token){
                ++index;
                
                if (tag instanceof POSTag && ((POSTag)tag).matches(lemmaEntry._pos,false)){
                    return index;
                }//if
            }//for
            
        }
        
        return -1;
    }//seek()
    
    
    private Tag toTag(final CharSequence document, final int beginIndex, final int endIndex, final LexicalToken tokens, final boolean isFirst){
        
        assert null!=document;
        
        // A token without lemma entries is tagged from its text span alone.
        if (tokens.isEmpty()){
            return _interpreter.toTag(document, beginIndex, endIndex);
        }//if
        else {
            Tag tag;
            
            // A single entry yields its own tag directly, and unlike the multi-entry cases that
            // tag is not cached in _posTag.
            if (tokens.size()==1){
                final LemmaEntry  lemmaEntry    = tokens.getFirst();
                
                return _interpreter.toTag(document, beginIndex, endIndex, lemmaEntry._pos, lemmaEntry._extPos, lemmaEntry._morphBitMaskArray, lemmaEntry._morphBitMaskArray.length, isFirst);
            }//if
            
            // Entries flagged _hasGenericAnnotate are interpreted first; if they produce any tags,
            // the compound of only those is returned.
            final CompoundTag<?>    tags    = _tagFactory.create();
            
            for (final LemmaEntry lemmaEntry: tokens){
                if (lemmaEntry._hasGenericAnnotate){
                    tag = _interpreter.toTag(document, beginIndex, endIndex, lemmaEntry._pos, lemmaEntry._extPos, lemmaEntry._morphBitMaskArray, lemmaEntry._morphBitMaskArray.length, isFirst);
                    
                    lemmaEntry._posTag = tag;
                    
                    ((CompoundTag) tags).add(tag);
                }//if
            }//for
            
            if (!tags.isEmpty()){
                return tags;
            }//if
            
            // Otherwise every entry is interpreted and cached, and the compound of all of them is
            // returned, or the unknown tag if it is still empty.
            for (final LemmaEntry lemmaEntry: tokens){
                tag = _interpreter.toTag(document, beginIndex, endIndex, lemmaEntry._pos, lemmaEntry._extPos, lemmaEntry._morphBitMaskArray, lemmaEntry._morphBitMaskArray.length, isFirst);
                
                lemmaEntry._posTag = tag;
                
                ((CompoundTag) tags).add(tag);
            }//for
            
            if (tags.isEmpty()){
                return _handler.getUnknownTag();
            }//if

            return tags;
        }//else
    }//toTag()

}//class MethodRuleBased
