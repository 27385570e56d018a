/*
 * Contract for objects that choose which tile to draw for an animation over time; its property ids
 * select the animation, the playback speed and the tile row.
 */
package com.doodlemobile.basket.graphics;

public interface AnimationPlayer {
	public final int PROP_ANIMATION = 0;
	public final int PROP_SPEED = 1;
	public final int PROP_TILE_ROW = 0xa;

	public int getTile();
	public void setAnimation(int animId);
	public void setProperty(int propId, int val);
	public void update(long dt);
	public int getAnimationId();
	public int getRowOffset();
}
