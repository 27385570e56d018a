/*
 * set copies the pointers of a MotionEvent and calls reset. Layers then call scale and translate
 * to move the primary position into their own units. getPointerX/Y map any pointer through the
 * same accumulated scale and offset, so every pointer stays in the units of the primary one.
 * setPosition overrides only the primary position, not that mapping.
 */
package com.doodlemobile.basket.util;

import android.view.MotionEvent;

// A touch: the pointers in pixels, and its position in the units of the
// scales and translations applied since set() or reset()
public final class TouchEvent {
	private int action;
	private long eventTime;
	private int pointerCount;
	private float[] rawX;
	private float[] rawY;
	private float scaleX, scaleY, offsetX, offsetY;
	private float viewWidth, viewHeight;
	private float x, y;

	public final void set(MotionEvent event) {
		action = event.getActionMasked();
		eventTime = event.getEventTime();
		pointerCount = event.getPointerCount();
		rawX = new float[pointerCount];
		rawY = new float[pointerCount];
		for (int i = 0; i < pointerCount; i++) {
			rawX[i] = event.getX(i);
			rawY[i] = event.getY(i);
		}
		reset();
	}

	public final void reset() {
		scaleX = scaleY = viewWidth = viewHeight = 1;
		offsetX = offsetY = 0;
		// The primary position is pointer 0.
		x = rawX[0];
		y = rawY[0];
	}

	/**
	 * The offset is scaled too, so raw * scale + offset keeps matching x. For example,
	 * translate(5) then scale(2) gives x = raw * 2 + 10.
	 */
	public final void scale(float sx, float sy) {
		x *= sx;
		y *= sy;
		scaleX *= sx;
		scaleY *= sy;
		offsetX *= sx;
		offsetY *= sy;
	}

	public final void translate(float dx, float dy) {
		x += dx;
		y += dy;
		offsetX += dx;
		offsetY += dy;
	}

	// scales a position in view units (-0.5 to 0.5) to a view of this size
	public final void setViewSize(float width, float height) {
		// Divides by the previous size, so sizes replace rather than compound: 480 after reset
		// scales by 480, and a later 240 scales by 0.5.
		scale(width / viewWidth, height / viewHeight);
		viewWidth = width;
		viewHeight = height;
	}

	public final int getAction() {
		return action;
	}

	public final void setAction(int action) {
		this.action = action;
	}

	public final long getEventTime() {
		return eventTime;
	}

	public final float getX() {
		return x;
	}

	public final float getY() {
		return y;
	}

	public final void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public final int getPointerCount() {
		return pointerCount;
	}

	public final float getPointerX(int index) {
		return rawX[index] * scaleX + offsetX;
	}

	public final float getPointerY(int index) {
		return rawY[index] * scaleY + offsetY;
	}

	public final float getPointerRawX(int index) {
		return rawX[index];
	}

	public final float getPointerRawY(int index) {
		return rawY[index];
	}
}
