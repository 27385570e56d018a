/*
 * Hooks that RenderCommand calls with the GL context and matrix stack, chosen by command type.
 */
package com.doodlemobile.basket;

import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GL;

public interface RenderDelegate {
   public void preRender(GL context, MatrixStack matrixStack);

   public void postRender(GL context, MatrixStack matrixStack);
}
