/*
 * Plays timed tile animations from a DGTileAnimation. setAnimation finds an animation by its id,
 * and update advances its frames by elapsed time scaled by speed, moving on to the next animation
 * when one ends. getTile reports the current frame's tile, shifted by the tile row.
 */
package com.doodlemobile.basket.graphics;

public final class DGTileAnimationPlayer implements AnimationPlayer {
	private DGTileAnimation animation;

	private int animIndex;

	private int frameIndex;
	/**
	 * Playback rate in thousandths: 1000 is normal speed and 500 is half speed.
	 */
	private int speed;

	private int rowOffset;

	private long elapsedTime;

	private int currentTile;

	protected DGTileAnimationPlayer(DGTileAnimation animation) {
		this.animation = animation;

		animIndex = -1;
		rowOffset = 0;
		elapsedTime = 0;
		speed = 1000;

		currentTile = -1;
	}

	private void setAnimationIndex(int index) {
		this.animIndex = index;
		this.frameIndex = 0;
		elapsedTime = 0;
		// Tile is the frame tile times frameStride plus rowOffset times rowStride; for example,
		// tile 3, stride 2, row 1 and rowStride 10 give 16.
		if (this.animIndex >= 0 && animation.frameTiles[this.animIndex].length > frameIndex)
			currentTile = animation.frameTiles[this.animIndex][frameIndex]
					* animation.frameStride + rowOffset * animation.rowStride;
		else
			currentTile = -1;
	}

	@Override
	public final int getTile() {
		return currentTile;
	}

	@Override
	public final void setAnimation(int animId) {
		if (animId != -1) {
			for (int i = 0; i < animation.animationIds.length; i++) {
				if (animId == animation.animationIds[i]) {
					setAnimationIndex(i);
					return;
				}
			}
		}
		setAnimationIndex(-1);
	}

	@Override
	public final void setProperty(int propID, int val) {
		switch (propID) {
		case PROP_ANIMATION:
			setAnimation(val);
			break;
		case PROP_SPEED:
			speed = val;
			break;
		case PROP_TILE_ROW:
			// Takes effect only when the tile is next computed, by update or by setAnimation.
			rowOffset = val;
			break;
		}
	}

	@Override
	public final void update(long dt) {

		if (animIndex >= 0 && animation.frameDurations[animIndex].length > frameIndex
				&& animation.frameDurations[animIndex][frameIndex] > 0) {
			// Integer scaling truncates: dt 16 at speed 500 adds 8, and dt 1 adds 0.
			elapsedTime += dt * speed / 1000;

			// A zero duration holds the frame; moving to the next animation resets elapsedTime, so
			// leftover time is dropped.
			while ((elapsedTime >= animation.frameDurations[animIndex][frameIndex])
					&& (animation.frameDurations[animIndex][frameIndex] > 0)) {

				elapsedTime -= animation.frameDurations[animIndex][frameIndex];
				frameIndex++;

				if (frameIndex >= animation.frameTiles[animIndex].length) {
					setAnimationIndex(animation.nextAnimations[animIndex]);

					if (animIndex == -1)
						break;

					if (animation.frameTiles[animIndex].length == 0)
						break;
				}

				// advance at most one frame per update when set
				if (DGTileAnimation.singleStep)
					break;
			}
		}

		if (animIndex >= 0 && animation.frameTiles[animIndex].length > frameIndex)
			currentTile = animation.frameTiles[animIndex][frameIndex]
					* animation.frameStride + rowOffset * animation.rowStride;
		else
			currentTile = -1;

		// Tiles past columns * rows are reported as -1.
		if (currentTile > animation.columns * animation.rows) {
			currentTile = -1;
		}

	}

	@Override
	public final int getAnimationId() {
		return animIndex == -1 ? -1 : animation.animationIds[animIndex];
	}

	@Override
	public final int getRowOffset() {
		return rowOffset;
	}

}
