/*
 * Animation whose createPlayer builds a new TileAnimationPlayer on each call.
 */
package com.doodlemobile.basket.graphics;

public final class TileAnimation extends Animation {
	@Override
	public final AnimationPlayer createPlayer() {
		return new TileAnimationPlayer(this);
	}
}
