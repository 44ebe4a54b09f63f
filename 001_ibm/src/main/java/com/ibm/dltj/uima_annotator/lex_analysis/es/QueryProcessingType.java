/*
 * Names the three query-processing kinds and gives each its own annotation step. createStd passes
 * the span, and the glosses where needed, to the matching factory method. requireTokensInCompounds
 * says whether the kind needs tokens inside compounds.
 */
package com.ibm.dltj.uima_annotator.lex_analysis.es;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.gloss.IntegerGloss;

/**
 * Represents three types of processing of queries: 
 *  -Query Expansion (Synonyms)
 *  -Stopword Detection
 *  -Boost Term Detection
 *
 */
public enum QueryProcessingType {
  
  QUERY_SYNONYM {
    @Override public void createStd(@NonNull LexicalAnnotationFactoryOF f, int begin, int end, @NonNull GlossCollection gc) {
      f.createSynonymAnnotationFS(begin,end,gc);
    }
    @Override public boolean requireTokensInCompounds() { return false; }
  },
  STOPWORD {
    @Override public void createStd(@NonNull LexicalAnnotationFactoryOF f, int begin, int end, @NonNull GlossCollection gc) {
      // A stopword annotation needs only the span, so the glosses are ignored.
      f.createStopwordAnnotationFS(begin,end);
    }
    @Override public boolean requireTokensInCompounds() { return false; }
  },
  BOOST_TERM {
    @Override public void createStd(@NonNull LexicalAnnotationFactoryOF f, int begin, int end, @NonNull GlossCollection gc) { 
      for(Gloss gloss : gc) {
        // Each gloss must be an IntegerGloss. One boost annotation is made per gloss, carrying its
        // weight, so two glosses give two annotations over the same span.
        IntegerGloss igloss = (IntegerGloss)gloss;
        f.createBoostTermAnnotationFS(begin,end,igloss.weight);
      }   
    }
    // Only this kind answers true.
    @Override public boolean requireTokensInCompounds() { return true; }
  };
  
  public abstract void createStd(@NonNull LexicalAnnotationFactoryOF f, int begin, int end, @NonNull GlossCollection gc);
  
  public abstract boolean requireTokensInCompounds();

}
