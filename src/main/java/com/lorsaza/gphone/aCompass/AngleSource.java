package com.lorsaza.gphone.aCompass;

/**
 * What a drag on the overlay adjusts: it starts at getInitialAngle, sets the angle while it moves
 * and, after springing back to getAngle, calls onAnimationEnd.
 */
public interface AngleSource {
	float getAngle();

	float getInitialAngle();

	void setAngle(float angle);

	/**
	 * Called only after the spring-back to getAngle has finished.
	 */
	void onAnimationEnd();
}
