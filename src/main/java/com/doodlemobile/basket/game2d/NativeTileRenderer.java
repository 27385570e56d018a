/*
 * Draws a TileLayer's tile map through native code reached by a handle, and frees that handle when
 * the object is finalized.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.graphics.Renderable;
import com.doodlemobile.basket.math.MatrixStack;

public final class NativeTileRenderer implements Renderable {
	
	private TileLayer layer;
	long nativeHandle;
	
	public NativeTileRenderer(TileLayer layer, long nativeHandle) {
		this.layer = layer;
		this.nativeHandle = nativeHandle;
	}

	@Override
	public final void render(MatrixStack matrixStack, Object tag) {
		// A zero handle means there is no native object to draw with, so render does nothing.
		if (nativeHandle != 0)
			TileLayer.nativeRender(nativeHandle, layer.tileMap.getHandle(), matrixStack.getMatrix());
	}
	
	@Override
	protected final void finalize() {
		if (nativeHandle != 0) {
			TileLayer.releaseNativeObject(nativeHandle);
			// Zeroing the handle stops render from using it after release and makes a second
			// release skip.
			nativeHandle = 0;
		}
	}
}
