package com.doodlemobile.basket.math;

import java.util.Arrays;

// A stack of 4x4 column-major matrices; the top one transforms what is drawn
public final class MatrixStack {
	private float[] matrices = new float[16 * 32];
	private int top = 0;

	public MatrixStack() {
		matrices[0] = matrices[5] = matrices[10] = matrices[15] = 1;
	}

	public final void push() {
		System.arraycopy(matrices, top, matrices, top + 16, 16);
		top += 16;
	}

	public final void pop() {
		top -= 16;
	}

	// offset of the top matrix, as handed to the draws
	public final int getMatrix() {
		return top;
	}

	public final void translate(float x, float y) {
		float[] m = matrices;
		for (int i = top; i < top + 4; i++) {
			m[i + 12] += m[i] * x + m[i + 4] * y;
		}
	}

	public final void scale(float x, float y) {
		float[] m = matrices;
		for (int i = top; i < top + 4; i++) {
			m[i] *= x;
			m[i + 4] *= y;
		}
	}

	public final void rotate(float angle) {
		float c = (float) Math.cos(angle);
		float s = (float) Math.sin(angle);
		float[] m = matrices;
		for (int i = top; i < top + 4; i++) {
			float a = m[i];
			float b = m[i + 4];
			m[i] = a * c + b * s;
			m[i + 4] = b * c - a * s;
		}
	}

	// rotates about the axis (x, y, 0)
	public final void rotate(float x, float y, float angle) {
		float length = (float) Math.sqrt(x * x + y * y);
		x /= length;
		y /= length;
		float c = (float) Math.cos(angle);
		float s = (float) Math.sin(angle);
		float t = 1 - c;
		float[] m = matrices;
		for (int i = top; i < top + 4; i++) {
			float a = m[i];
			float b = m[i + 4];
			float d = m[i + 8];
			m[i] = a * (c + t * x * x) + b * t * x * y - d * s * y;
			m[i + 4] = a * t * x * y + b * (c + t * y * y) + d * s * x;
			m[i + 8] = a * s * y - b * s * x + d * c;
		}
	}

	// sets the top matrix to show a width x height view, y down, centred on the origin
	public final void scaleTo(float width, float height) {
		Arrays.fill(matrices, top, top + 16, 0);
		matrices[top] = 2 / width;
		matrices[top + 5] = -2 / height;
		matrices[top + 10] = matrices[top + 15] = 1;
	}
}
