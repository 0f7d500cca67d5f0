/*
 * Android Interpolator that gives elastic easing curves, which overshoot and oscillate before
 * settling, with amplitude 3 and period 0.25 of the unit input. getInterpolation picks the IN, OUT
 * or INOUT formula by mode and returns 0 for a null mode. Each formula pins input 0 to 0 and any
 * input of 1 or more to 1.
 */
package com.lorsaza.gphone.aCompass;

import android.view.animation.Interpolator;

public final class ElasticInterpolator implements Interpolator {
    private EasingMode mode;

    private float amplitude, period;

    public ElasticInterpolator(EasingMode mode) {
        this.mode = mode;
        amplitude = 3f;
        period = 0.25f;
    }

    @Override
    public final float getInterpolation(float input) {
        return (mode == EasingMode.IN) ? easeInElastic(input, amplitude, period)
                : ((mode == EasingMode.OUT) ? easeOutElastic(input, amplitude,
                        period)
                        : ((mode == EasingMode.INOUT) ? easeInOutElastic(input,
                                amplitude, period) : 0));
    }

    private static float easeInElastic(float t, float a, float p) {
        if (t == 0.0f) {
            return 0.0f;
        }
        if (t >= 1.0f) {
            return 1.0f;
        }
        float s;

        // Only a zero period takes the 0.3 default; the constructor passes 0.25.
        if (p == 0.0f) {
            p = 0.3f;
        }

        // Amplitudes below 1, zero included, are raised to 1 and the phase shift becomes a quarter
        // period. With the constructor's a = 3, the else branch runs.
        if (a == 0.0f || a < 1.0f) {
            a = 1.0f;
            s = p / 4F;
        } else {
            // With a = 3 and p = 0.25: s = 0.25 / (2π) · asin(1/3) ≈ 0.0398 · 0.340 ≈ 0.0135, the
            // phase shift of the sine.
            s = (float)(p / (2.0f * Math.PI) * Math.asin(1.0f / a));
        }
        // t is shifted to t − 1 before use, so the 2^(10(t−1)) envelope grows from about 0.001 at
        // t = 0 to 1 at t = 1, and the result is negated.
        return (float)-(a * Math.pow(2.0f, 10.0f * (t -= 1.0f)) * Math
                .sin((t - s) * (2.0f * Math.PI) / p));
    }

    private static float easeOutElastic(float t, float a, float p) {        
        if (t == 0.0f) {
            return 0f;
        }
        if (t >= 1.0f) {
            return 1f;
        }
        float s;

        if (p == 0.0f) {
            p = 0.3f;
        }
        if (a == 0.0f || a < 1.0f) {
            a = 1.0f;
            s = p / 4F;
        } else {
            s = (float)(p / (2.0f * Math.PI) * Math.asin(1.0f / a));
        }
        // Mirror of the ease-in curve: the 2^(−10t) envelope decays, for example to 2^−5 ≈ 0.031
        // at t = 0.5, and adding 1 makes the oscillation settle at 1.
        return (float)(a * Math.pow(2.0f, -10.0f * t)
                * Math.sin((t - s) * (2.0f * Math.PI) / p) + 1.0f);
    }

    private static float easeInOutElastic(float t, float a, float p) {
        if (t == 0.0f) {
            return 0f;
        }
        if (t >= 1.0f) {
            return 1f;
        }
        float s;
        
        if(p == 0.0f) {
            // The default here is 1.5 times the one-sided default, that is 0.45.
            p = 0.3f * 1.5f;
        }
        
        if (a != 0.0f && a >= 1.0f) {
            s = (float)(p / (2.0f * Math.PI) * Math.asin(1.0f / a));
        } else {
            a = 1.0f;
            s = p / 4f;
        }
        
        // t is doubled. The first half runs the ease-in shape scaled by 0.5, and the second half
        // runs the ease-out shape scaled by 0.5 and lifted by 1.
        if ((t *= 2.0f) < 1.0f) {
            return -0.5f * (float)(a * Math.pow(2.0f, 10.0f * (t -= 1.0f)) *
                    Math.sin((t - s) * (2.0f * Math.PI) / p));
        }
        
        return (float)(a * Math.pow(2.0f, -10.0f * (t -= 1.0f)) * 
            Math.sin((t - s) * (2.0f * Math.PI) / p ) * 0.5f + 1.0f);
    }
}
