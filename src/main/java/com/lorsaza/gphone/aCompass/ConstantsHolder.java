/*
 * An empty final class with no fields or methods.
 */
package com.lorsaza.gphone.aCompass;

public final class ConstantsHolder {
    
}
