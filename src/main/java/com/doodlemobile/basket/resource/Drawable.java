/*
 * Something drawn with a GL context and matrix stack, with a separate prepare step.
 */
package com.doodlemobile.basket.resource;

import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GL;

public interface Drawable {
	void prepare();
	void draw(GL gl, MatrixStack stack);
}
