/*
 * Draws one bitmap texture as a quad at -0.5, -0.5 under the stack's top matrix. Nothing is drawn
 * while the texture is unset or inactive.
 */
package com.doodlemobile.basket.graphics;

import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.util.Util;

public final class StaticImageDrawable implements Renderable {
	private BitmapTexture texture;

	public StaticImageDrawable() {
	}

	public StaticImageDrawable(BitmapTexture texture) {
		this.texture = texture;
	}

	public final void setTexture(BitmapTexture texture) {
		this.texture = texture;
	}

	public final void render(MatrixStack stack, Object tag) {
		if (texture != null && texture.isActive()) {
			// The UVs cover only the texture's min/max sub-rectangle, not the whole image.
			Util.nativeRenderRect1(stack.getMatrix(), texture.getTextureId(), 1, 1, 1, 1, -0.5f, -0.5f, 1, 1,
					texture.getMinU(), texture.getMinV(), texture.getMaxU(), texture.getMaxV());
		}
	}
}
