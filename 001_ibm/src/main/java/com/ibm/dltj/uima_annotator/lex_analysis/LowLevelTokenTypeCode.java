/*
 * Maps the token type of a text span to a UIMA low-level type code. The constructor builds a table
 * indexed by each token type's regex code, and valueOf classifies a span and reads that table, or
 * returns the plain TokenAnnotation code when the hierarchy is disabled.
 */
package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.token.TokenType;

import java.util.Arrays;

import org.apache.uima.cas.impl.LowLevelTypeSystem;

public class LowLevelTokenTypeCode {
    private final int[] _tokenTypeCodes;
    private final int _tTokenAnnotation;
    private boolean _enableTokenTypeHierarchy = true;

    public LowLevelTokenTypeCode(@NonNull LowLevelTypeSystem llTypeSystem) {
        int max = 0;
        for (TokenType type : TokenType.values()) {
            max = Math.max(max, type.getRegexCode());
        }
        _tTokenAnnotation = llTypeSystem.ll_getCodeForTypeName( "uima.tt.TokenAnnotation" );
        _tokenTypeCodes = new int[max + 1];
        // Prefilling means regex codes with no token type resolve to the TokenAnnotation code.
        Arrays.fill(_tokenTypeCodes, _tTokenAnnotation);
        for (TokenType type : TokenType.values()) {
            int v = llTypeSystem.ll_getCodeForTypeName(type.getTokenTypeName());
            if (v <= 0) {
                // A type missing from the type system takes its parent's slot as filled so far,
                // which is still the TokenAnnotation default if the parent comes later in
                // values().
                v = _tokenTypeCodes[type.getParentRegexCode()];
            }
            _tokenTypeCodes[type.getRegexCode()] = v;
        }
    }

    public void enableTokenTypeHierarchy(boolean enableTokenTypeHierarchy) {
        _enableTokenTypeHierarchy = enableTokenTypeHierarchy;
    }

    int valueOf(@NonNull String chars, int begin, int end) {
        if (_enableTokenTypeHierarchy) {
            TokenType type = TokenType.valueOf(chars, begin, end);
            // TODO: Verify that this type actually is registered with the current type system
            return _tokenTypeCodes[type.getRegexCode()];
        } else {
            return _tTokenAnnotation;
        }
    }
}
