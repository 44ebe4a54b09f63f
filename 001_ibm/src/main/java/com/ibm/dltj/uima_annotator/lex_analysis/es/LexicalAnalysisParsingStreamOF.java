/*
 * Adds query-analysis annotations to the lexical parsing stream. In query-processing mode, each
 * compound group is annotated as a whole, and its span is looked up in the stopword, boost-term
 * and synonym dictionaries. The factory turns each hit into an annotation. reset must run before
 * any group, because it creates the character iterator and the gloss collection that lookup fills
 * and createQueryAnnotation reads.
 */
package com.ibm.dltj.uima_annotator.lex_analysis.es;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalAnalysisConfiguration;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalAnalysisParsingStream;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalToken;
import com.ibm.langware.annotator.Messages;

import java.lang.reflect.Method;
import java.text.StringCharacterIterator;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.util.Level;

/**
 * LexicalAnalysisParsingStreamOF is a subclass of LexicalAnalysisParsingStream
 * that adds annotations for query processing (query analysis).
 */
public class LexicalAnalysisParsingStreamOF extends LexicalAnalysisParsingStream<LexicalAnnotationFactoryOF> {

  protected StringCharacterIterator _citr;
  /**
   * Dictionaries for each query-processing type, set once at construction. reset takes its three
   * arrays from this map, so each type whose annotation the factory requires needs an entry here.
   */
  private final EnumMap<QueryProcessingType,Dictionary[]> _ofDicts;
  private Dictionary[] _querySynDicts;
  private Dictionary[] _stopwordDicts;
  private Dictionary[] _boostTermDicts;

  protected GlossCollection _gc;  

  public LexicalAnalysisParsingStreamOF(@NonNull LexicalAnalysisConfiguration configuration,
                                        @NonNull LexicalAnnotationFactoryOF f,
                                        @NonNull EnumMap<QueryProcessingType, Dictionary[]> ofDicts) {
    
    super(configuration,f);
    _ofDicts = ofDicts;
  }

  
  @Override
  public void reset(@NonNull CAS cas, @NonNull String text) {
    super.reset(cas,text);
    
    // The iterator covers the whole document text, so lookup can move it to any span's begin
    // offset.
    _citr = new StringCharacterIterator(text);
    _gc = new GlossCollection();
    
    // load the dictionaries associated with each query processing type
    _querySynDicts = _ofDicts.get(QueryProcessingType.QUERY_SYNONYM);
    _stopwordDicts = _ofDicts.get(QueryProcessingType.STOPWORD);
    _boostTermDicts = _ofDicts.get(QueryProcessingType.BOOST_TERM);
    
  }
  
  @Override
  public void close() {
    try {
    
        _citr = null;
        _gc = null;
        _querySynDicts = null;
        _stopwordDicts = null;
        _boostTermDicts = null;
  
        
    } finally {
            
        super.close();
    }
  }

  
  @Override
  public int startGroup(int begin, int end, int compoundType) {
    // Outside query processing, the superclass decides how a group starts. Here the compound is
    // optionally annotated first, the group state is reset and 0 is returned.
    if(this._f._isQueryProcessing){      
      
      // TODO collate all these global variables into a GroupInfo structure.
      if(this._f._requireCompoundAnnotation) {
          // create an annotation for the compound in its entirety
          createLexicalToken(begin,end,0,LexicalToken.Type.COMPOUND_ANNOTATED);
          createQueryAnnotation(begin,end);
      }
      
      this._compoundType = compoundType;
      this._forkNumber = 0;
      this._wclass = 0;
      return 0;
    } else  
        return super.startGroup(begin,end,compoundType);
  }

  @Override
  protected void incrementTokenNumber(@NonNull LexicalToken token) {
    
    // Tokens of the three compound types leave the token number unchanged; the superclass counts
    // all other types.
    switch(token._type) {
      case COMPOUND:
      case COMPOUND_ANNOTATED:
      case COMPOUND_MATCHED:
        break;
      default:
        super.incrementTokenNumber(token);
    }
  }

  /*---------------------------------------------------------------------------------*/
  /* Query Analysis Methods                                                          */
  /*---------------------------------------------------------------------------------*/
  
  private void createQueryAnnotation(int begin, int end) {
    
    // add annotation for stopwords
    if(_f._requireStopwordAnnotation) {
      // This lookup stops at the first dictionary with a result, so a non-empty _gc means the span
      // was found in some stopword dictionary.
      lookup(_stopwordDicts,begin,end,false);
      if(!_gc.isEmpty()) {
        _f.createStopwordAnnotationFS(begin,end);
      }
    }
        
    // add annotation for boost terms
    if(_f._requireBoostTermAnnotation) {                    
     // This lookup also stops at the first dictionary with a result. Only glosses with that exact
     // class name produce boost annotations.
     lookup(_boostTermDicts,begin,end,false);     
      for(Iterator<Gloss> itr = _gc.iterator(); itr.hasNext();){      
         Gloss boostG = itr.next();
         if( boostG.getClass().getName().equals("com.ibm.dltj.gloss.user.BoostGloss")){
        
           try{
        
               // read the boost term value reflectively through getBoostTerm_value()
               Method getter = boostG.getClass().getMethod("getBoostTerm_value");
               // The getter's result is taken as a list whose first element is the Integer boost
               // value. Any failure along the way, such as a missing method or a bad cast, is
               // logged at FINEST, and that gloss gets no annotation.
               Object result = getter.invoke(boostG);
               List<Object> property = (List<Object>) result;
               int boostVal = (Integer) property.get(0);
               _f.createBoostTermAnnotationFS(begin, end, boostVal);
              
          } catch(Exception e) {
            if(_logger.isLoggable(Level.FINEST))
            {
                _logger.log(Level.FINEST,
                 Messages.getFormattedMessage(
                         "ResultHandlerOF__Error_Retrieve_X_for_Token__FINEST",
                          Messages.getMessage(
                            "LanguageDictionariesOF__boost__CONFIG"),
                        _text.substring(begin, end)),e);
            }
          }
        }
      }
    }

    // add annotation for query synonyms
    if(_f._requireSynonymAnnotation) {
      
      // Synonyms are gathered from every dictionary, so the synonym annotation receives the
      // glosses of all of them together.
      lookup(_querySynDicts,begin,end,true);

      if(!_gc.isEmpty()) {
        _f.createSynonymAnnotationFS(begin,end,_gc);
      }        
    }
      
  }

  /**
   * Fills _gc with the glosses found for the text from begin to end. The iterator is set to begin,
   * and each dictionary is asked for a match of length end-begin; a null result is skipped. With
   * collectGlosses false, it stops at the first dictionary that returns a collection; with true,
   * it merges the results of all dictionaries.
   */
  protected void lookup(@NonNull Dictionary[] dicts, final int begin, final int end, final boolean collectGlosses) {
    
    // The position is saved here and restored after a full pass over the dictionaries.
    int itrIdx = _citr.getIndex();
    _citr.setIndex(begin);

    _gc.clear();
    for(Dictionary dict : dicts) {
      try {
        GlossCollection gc = dict.get(_citr,end-begin);
        if(gc==null)
          continue;

        if(collectGlosses) {
          // add all glosses to _gc and continue
          _gc.addAll(gc);
        }          
        else {
          // add all glosses to _gc and return
          _gc.addAll(gc);    
          return;
        }

      } catch (DLTException e) {
        // A dictionary that fails is logged at WARNING and skipped, so the remaining dictionaries
        // are still tried.
        if(_logger.isLoggable(Level.WARNING)) {
          _logger.log(Level.WARNING,
                  Messages.getFormattedMessage("AnnotationsCreatorOF__Error_looking_up_dicts_for_token__WARNING",
                                               dict, _text.substring(begin, end)),e);
        }
      }
    }
    
    _citr.setIndex(itrIdx);
  }

}
