/*
 * Selects which end of an easing curve gets the effect: the start, the end, or both.
 */
package com.lorsaza.gphone.aCompass;

public enum EasingMode {
    IN, OUT, INOUT
}
