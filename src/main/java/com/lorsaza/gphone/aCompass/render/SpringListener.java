/*
 * Passes each value of a running spring-back to the angle source and tells the source when the
 * animation ends.
 */
package com.lorsaza.gphone.aCompass.render;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.lorsaza.gphone.aCompass.AngleSource;

/**
 * Hands each value of the spring-back to the angle source, and its end.
 */
final class SpringListener extends AnimatorListenerAdapter implements
		ValueAnimator.AnimatorUpdateListener {
	final AngleSource source;

	SpringListener(AngleSource source) {
		this.source = source;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		float angle = (Float) animation.getAnimatedValue();
		// The spring target can fall outside 0..360. Adding 360 before the second modulo keeps the
		// result positive, so -10 becomes 350 and 370 becomes 10.
		source.setAngle(((angle % 360) + 360) % 360);
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		source.onAnimationEnd();
	}
}
