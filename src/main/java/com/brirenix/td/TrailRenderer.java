package com.brirenix.td;

import com.doodlemobile.basket.resource.Drawable;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.NativeBuffer;
import com.doodlemobile.basket.opengl.GL;
import com.doodlemobile.basket.util.Util;

/**
 * Draws a line strip through Util.nativeRenderLines using the vertex buffer, lineIndex, and the
 * three values each multiplied by scale. prepare hands this renderer back to its MainMenuButton
 * via recycle.
 */
final class TrailRenderer implements Drawable {
	TrailRenderer next;
	public NativeBuffer vertexBuffer;
	int lineIndex;
	float valueX;
	float valueY;
	float valueZ;
	float scale;

	private MainMenuButton button; 
	TrailRenderer(MainMenuButton button) {
		this.button = button;
	}

	@Override
	public final void prepare() {
		button.recycle(this);
	}

	@Override
	public final void draw(
			GL renderer, MatrixStack stack) {
		// Line width 2 is passed fixed. Scale also multiplies the three offsets.
		Util.nativeRenderLines(stack.getMatrix(),
				vertexBuffer.getAddress(), 2.f, lineIndex, valueX*scale,
				valueY*scale, valueZ*scale,scale);
	}
}
