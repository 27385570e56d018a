/*
 * Tile animation carrying frame and row strides; each createPlayer call builds a new
 * DGTileAnimationPlayer for it.
 */
package com.doodlemobile.basket.graphics;

public final class DGTileAnimation extends DTileAnimation {
	int frameStride = 1;
	int rowStride;

	@Override
	public final AnimationPlayer createPlayer() {
		return new DGTileAnimationPlayer(this);
	}
}
