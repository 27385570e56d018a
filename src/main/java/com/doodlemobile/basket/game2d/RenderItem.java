/*
 * One queued draw command: a Renderable plus the transform and colour applied around its render
 * call.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.graphics.Renderable;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GL;
import com.doodlemobile.basket.resource.Drawable;

public final class RenderItem implements Drawable {	
	public int index;
	/**
	 * Link to another item, visible only within the package.
	 */
	RenderItem next;	
	public Renderable drawable;
	public float translateX;
	public float translateY;
	public float rotation;
	public float scaleX;
	public float scaleY;
	public float colorR;
	public float colorG;
	public float colorB;
	public float colorA;
	
	@Override
	public final void prepare() {
		// Hands the item to Actor.recycle.
		Actor.recycle(this);
	}

	@Override 
	public final void draw(GL gl, MatrixStack matrixStack) {					
		// With an identity transform, the push and pop are skipped.
		if (translateX == 0 && translateY == 0 && rotation == 0 && scaleX == 1 && scaleY == 1) {
			drawable.render(matrixStack, this);
		} else {
			matrixStack.push();
			// The order is translate, then rotate, then scale, and each step runs only when it
			// differs from identity.
			if (translateX != 0 || translateY != 0)
				matrixStack.translate(translateX, translateY);
			if (rotation != 0) {
				matrixStack.rotate(rotation);
			}
			if (scaleX != 1 || scaleY != 1) {
				matrixStack.scale(scaleX, scaleY);
			}
			
			// The item itself is passed as the tag, so the renderable can read the colour fields.
			drawable.render(matrixStack, this);
			matrixStack.pop();
		}
	}
	
	/**
	 * Restores white, fully opaque colour and an identity transform.
	 */
	public final void reset() {
		colorR = 1;
		colorG = 1;
		colorB = 1;
		colorA = 1;
		
		translateX = 0;
		translateY = 0;
		rotation = 0;
		scaleX = 1;
		scaleY = 1;
	}
}
