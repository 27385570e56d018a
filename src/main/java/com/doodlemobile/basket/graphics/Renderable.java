/*
 * Something that draws itself with a stack's top matrix, given an opaque tag.
 */
package com.doodlemobile.basket.graphics;

import com.doodlemobile.basket.math.MatrixStack;

public interface Renderable {
	void render(MatrixStack stack, Object tag);
}
