package com.ibm.dltj.uima_annotator.flow;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndex;
import org.apache.uima.cas.impl.LowLevelIterator;
import org.apache.uima.cas.impl.LowLevelTypeSystem;

/**
 * A Feature value-based conditional.
 * Condition is true if the value of any annotation of type on feature
 * matches any of the matches.
 */
public class FeatureFlowCondition
    implements IFlowCondition
{
    private final String _type;
    private final String _feature;
    private final String[] _matches;
    /**
     * 0 marks codes that are not yet resolved. The first testCondition() resolves them, and every
     * later CAS reuses them.
     */
    private int _typeCode = 0; // uninitialised indicator
    private int _featureCode = 0; // uninitialised indicator
    /**
     * Construct an instance of condition.
     * @param type type to look for annotations
     * @param feature feature value to test
     * @param match value to check for this feature in some annotation of type
     */
    public
    FeatureFlowCondition(String type, String feature, String[] match)
    {
        _type = type;
        _feature = feature;
        _matches = match;
    }
    
    /**
     * (Internal) Get the configured type.
     * 
     * @return the configured type
     */
    public String
    getType()
    {
        return _type;
    }
    
    /**
     * (Internal) Get the configured feature.
     * 
     * @return the configured feature
     */
    public String
    getFeature()
    {
        return _feature;
    }
    
    /**
     * (Internal) Get the configured matches.
     * 
     * @return the configured matches
     */
    public String[]
    getMatches()
    {
        return _matches;
    }

    // deferred until testCondition because we dont have CAS until then
    private void initialise(CAS cas)
        throws AnalysisEngineProcessException
    {
        TypeSystem typeSystem = cas.getTypeSystem();
        
        Type type = typeSystem.getType(_type);
        
        if (type == null)
        {
            // The code stays 0 on failure, so every later call retries the lookup and throws
            // again.
            throw new AnalysisEngineProcessException("annotator_ex_type_not_found",
                    new Object[] { FeatureFlowCondition.class.getName(), _type });
        }
        
        Feature feature = type.getFeatureByBaseName(_feature);
        if (feature == null)
        {
            throw new AnalysisEngineProcessException("annotator_ex_feature_not_found",
                    new Object[] { FeatureFlowCondition.class.getName(), _feature });
        }
        
        LowLevelCAS llCas = cas.getLowLevelCAS();
        
        LowLevelTypeSystem llTypeSystem = llCas.ll_getTypeSystem();
        
        this._typeCode = llTypeSystem.ll_getCodeForType(type);
        
        this._featureCode = llTypeSystem.ll_getCodeForFeature(feature);
    }
    
    /**
     * @see com.ibm.dltj.uima_annotator.flow.IFlowCondition#testCondition(org.apache.uima.cas.CAS)
     */
    @Override
    public boolean
    testCondition(CAS cas)
        throws AnalysisEngineProcessException
    {
        if (this._typeCode == 0)
            initialise(cas);
        
        LowLevelCAS llCas = cas.getLowLevelCAS();
        
        // Walks the annotation index restricted to the configured type.
        LowLevelIndex fsIndex = llCas.ll_getIndexRepository().ll_getIndex("AnnotationIndex",
                this._typeCode);
        
        LowLevelIterator fsIter = fsIndex.ll_iterator();
        while (fsIter.isValid())
        {
            int fsRef = fsIter.ll_get();
            
            // The CAS must be a CASImpl or this cast throws a ClassCastException.
            String value = ((CASImpl)cas).getFeatureValueAsString(fsRef, this._featureCode);
            
            // True as soon as any annotation matches any pattern. With no annotations of the type
            // the result is false, even for "!" patterns.
            if (matches(value))
            {
                return true;
            }
            
            fsIter.moveToNext();
        }
        
        return false;
    }

    // returns true if 'value' is acceptable or false if 'value' not found in match list
    private boolean matches(String value)
    {
        // An empty match list never matches.
        for (String match : _matches)
        {
            if (match(match, value))
                return true;
        }
        
        return false;
    }
    
    // Possible modes, given by the first character of the match
    // "=" specifies a case sensitive match, 
    // "!" specifies a case sensitive NON-match, 
    // "+" specifies a case insensitive match,
    // "\u00ac" specifies a case insensitive NON-match 
    private static boolean match(String match, String value)
    {
        // The first character selects the mode and the rest is compared. For example, "+EN"
        // matches "en", and "!x" matches any value except "x". An empty pattern throws a
        // StringIndexOutOfBoundsException.
        char matchType = match.charAt(0);
        match = match.substring(1);
        switch (matchType)
        {
        case '=':
            // match exactly
            return match.equals(value);
        case '!':
            // be different
            return !match.equals(value);
        case '+':
            // match case-insensitive
            return match.equalsIgnoreCase(value);
        case '\u00ac':
            // be different case-insensitive
            return !match.equalsIgnoreCase(value);
        default:
            // An unknown prefix never matches.
            return false;
        }
    }

    /**
     * Produce log message string describing this condition.
     */
    @Override
    public
    String toString()
    {
        StringBuilder msg = new StringBuilder();
        msg.append("feature condition ").append(_type).append(' ').append(_feature);
        
        for (String match : _matches)
        {
            msg.append(" match " + match);
        }
        return msg.toString();
    }
}
