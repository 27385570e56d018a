package com.doodlemobile.basket.resource;

import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GL10;

public interface Drawable {
	void prepare();
	void draw(GL10 gl, MatrixStack stack);
}
