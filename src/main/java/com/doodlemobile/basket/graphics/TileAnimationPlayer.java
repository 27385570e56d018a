/*
 * A static player in which the animation id is itself the tile number; nothing changes over time.
 */
package com.doodlemobile.basket.graphics;

public final class TileAnimationPlayer implements AnimationPlayer {
	private TileAnimation animation;
	private int tile;
	
	protected TileAnimationPlayer(TileAnimation animation) {
		this.animation = animation;
	}

	@Override
	public final int getTile() {
		return tile;
	}

	@Override
	public final void setAnimation(int animId) {
		// Any id is taken as it is, including -1; getAnimationId returns the same value.
		tile = animId;
	}

	@Override
	public final void setProperty(int propId, int val) {}

	@Override
	public final void update(long dt) {}

	@Override
	public final int getAnimationId() {
		return tile;
	}

	@Override
	public final int getRowOffset() {
		return 0;
	}

}
