/*
 * Static helpers for 3-element float vectors, used to build the compass basis. cross is
 * right-handed, so (1,0,0)×(0,1,0)=(0,0,1). normalize returns a new array divided by
 * Matrix.length.
 */
package com.lorsaza.gphone.aCompass.render2;

import android.opengl.Matrix;

/**
 * 3D Vector.
 */
final class Vec3 {

	static float[] cross(float[] v1, float[] v2) {
		float[] v = new float[3];
		v[0] = v1[1] * v2[2] - v2[1] * v1[2];
		v[1] = v1[2] * v2[0] - v2[2] * v1[0];
		v[2] = v1[0] * v2[1] - v2[0] * v1[1];
		return v;
	}

	static float dot(float[] v1, float[] v2) {
		return v1[0] * v2[0] + v1[1] * v2[1] + v1[2] * v2[2];
	}

	static float[] normalize(float[] v) {
		final float length = length(v);
		return new float[] { v[0] / length, v[1] / length, v[2] / length };
	}

	private static float length(float[] v) {
		return Matrix.length(v[0], v[1], v[2]);
	}
}
