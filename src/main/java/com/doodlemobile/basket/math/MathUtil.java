/*
 * Float versions of common Math functions, plus integer and unit-interval clamps.
 */
package com.doodlemobile.basket.math;

public final class MathUtil {
	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}

	public static float atan2(float y, float x) {
		return (float) Math.atan2(y, x);
	}

	public static float sin(float angle) {
		return (float) Math.sin(angle);
	}

	public static float cos(float angle) {
		return (float) Math.cos(angle);
	}

	/**
	 * Clamps to 0..max inclusive: clamp(7, 5) is 5 and clamp(-2, 5) is 0.
	 */
	public static int clamp(int value, int max) {
		return value < 0 ? 0 : (value > max ? max : value);
	}

	/**
	 * NaN comes back unchanged, because both comparisons are false.
	 */
	public static float clamp01(float value) {
		return value < 0 ? 0 : (value > 1 ? 1 : value);
	}
}
