// Stand-in for the engine's native draw library, which the project does not have: its draws draw nothing.
package com.doodlemobile.basket.util;

import java.nio.FloatBuffer;
import java.util.Arrays;

public final class Util {
	public static void init() {
	}

	public static int indexOf(int[] array, int value) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) {
				return i;
			}
		}
		return -1;
	}

	public static <T> T[] copyOf(T[] array, int length) {
		return Arrays.copyOf(array, length);
	}

	public static int[] copyOf(int[] array, int length) {
		return Arrays.copyOf(array, length);
	}

	public static void nativeRenderRect(int matrix, float left, float top, float right, float bottom,
			float red, float green, float blue, float alpha) {
	}

	public static void nativeRenderRect1(int matrix, int texture, float red, float green, float blue, float alpha,
			float x, float y, float width, float height, float minS, float minT, float maxS, float maxT) {
	}

	public static void nativeRenderRects(int matrix, FloatBuffer positions, FloatBuffer texCoords, int texture,
			int count, float red, float green, float blue, float alpha) {
	}

	public static void nativeRenderLines(int matrix, FloatBuffer vertices, float width, int count,
			float red, float green, float blue, float alpha) {
	}

	public static void nativeRenderVertices(int mode, int matrix, FloatBuffer vertices, float lineScale, int count,
			float red, float green, float blue, float alpha) {
	}
}
