/*
 * Checks the elastic ease in its three modes. Each mode maps 0 to 0 and 1 to 1, and holds inputs
 * past 1 at 1. The in mode dips below 0 and the out mode overshoots 1. The in and out modes sit
 * near their ends early or late, and the in-out mode passes 0.5 at the midpoint.
 */
package com.lorsaza.gphone.aCompass;

import static org.junit.Assert.*;

import org.junit.Test;

public class ElasticInterpolatorTest {
	@Test
	public void swingsPastEnds() {
		ElasticInterpolator in = new ElasticInterpolator(EasingMode.IN);
		ElasticInterpolator out = new ElasticInterpolator(EasingMode.OUT);
		ElasticInterpolator inOut = new ElasticInterpolator(EasingMode.INOUT);
		float low = 0, high = 1;
		for (ElasticInterpolator e : new ElasticInterpolator[] { in, out, inOut }) {
			assertEquals(0, e.getInterpolation(0), 0);
			assertEquals(1, e.getInterpolation(1), 0);
			assertEquals(1, e.getInterpolation(1.5f), 0);
		}
		for (float t = 0.01f; t < 1; t += 0.01f) {
			low = Math.min(low, in.getInterpolation(t));
			high = Math.max(high, out.getInterpolation(t));
		}
		assertTrue(low < 0 && high > 1);
		assertEquals(0, in.getInterpolation(0.3f), 0.03);
		assertEquals(1, out.getInterpolation(0.7f), 0.03);
		assertEquals(0.5, inOut.getInterpolation(0.5f), 1e-3);
	}
}
