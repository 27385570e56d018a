package com.doodlemobile.basket;

import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.RenderContext;

public interface RenderDelegate {
   public void preRender(RenderContext context, MatrixStack matrixStack);

   public void postRender(RenderContext context, MatrixStack matrixStack);
}
