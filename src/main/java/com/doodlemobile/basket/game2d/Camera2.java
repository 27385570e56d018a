/*
 * Keeps a 2D camera position in two copies. setPosition updates x and y at once and also queues
 * the same values through the ResourceLoader. When those queued commands run, invoke copies them
 * into parallaxX and parallaxY, which are the fields applyTransform reads. Layers call
 * applyTransform to push a scaled, offset translation onto a matrix stack.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.Callback;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.resource.ResourceLoader;

public final class Camera2 implements Callback {
	private float x = 0;
	private float y = 0;
	private float parallaxX = 0;
	private float parallaxY = 0;
	
	private static final int X_CHANGED = 0;
	private static final int Y_CHANGED = 1;
	
	private ResourceLoader notifier;
	
	public Camera2(ResourceLoader notifier) {
		this.notifier = notifier;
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
		// Each float travels as its raw int bits in the int slot, and invoke turns it back with
		// intBitsToFloat.
		notifier.enqueue(this, X_CHANGED, Float.floatToRawIntBits(x), null);
		notifier.enqueue(this, Y_CHANGED, Float.floatToRawIntBits(y), null);
	}
	
	/**
	 * For example, x=100, distance=0.5 and base=10 give 60.
	 */
	public final float transformX(float distance, float base) {
		return x * distance + base;
	}
	
	public final float transformY(float distance, float base) {
		return y * distance + base;
	}	
	
	/**
	 * Pushes the stack but never pops it, so the caller must pop. For example, parallaxX=100,
	 * factorX=0.5 and baseX=10 translate by -60.
	 */
	public final void applyTransform(MatrixStack matrixStack, float factorX, float factorY, float baseX, float baseY ) {
		matrixStack.push();
		final float cameraX = -(parallaxX * factorX + baseX);
		final float cameraY = -(parallaxY * factorY + baseY);
		matrixStack.translate(cameraX, cameraY);
	}

	@Override
	public final void invoke(int code, int value, Object payload) {
		switch (code) {
		case X_CHANGED:
			parallaxX = Float.intBitsToFloat(value);
			break;
		case Y_CHANGED:
			parallaxY = Float.intBitsToFloat(value);
			break;
		}
	}
}
