/*
 * Two constants naming kinds of configuration error.
 */
package com.fyber.a.d.mediation;

public enum ConfigErrorType {
    SDK_NOT_INTEGRATED, 
    CLEAR_TEXT_PERMITTED_IS_FALSE;
    
    ConfigErrorType() {
    }
}
