/*
 * Plays timed tile animations from a DTileAnimation. setAnimation selects an animation by id,
 * update advances frames by speed-scaled time and follows nextAnimations when one ends, and
 * getTile returns the frame's tile number with no row offset.
 */
package com.doodlemobile.basket.graphics;

public final class DTileAnimationPlayer implements AnimationPlayer {
	private DTileAnimation animation;

	protected DTileAnimationPlayer(DTileAnimation animation) {
		this.animation = animation;

		// -1 means no animation, so getTile gives -1 until setAnimation picks one.
		animIndex = -1;
		elapsedTime = 0;
		speed = 1000;

		currentTile = -1;
	}

	private int animIndex;

	private int frameIndex;
	private int speed;

	private long elapsedTime;

	private int currentTile;

	private void setAnimationIndex(int index) {
		animIndex = index;
		frameIndex = 0;
		elapsedTime = 0;
		if (animIndex >= 0 && animation.frameTiles[animIndex].length > frameIndex)
			currentTile = animation.frameTiles[animIndex][frameIndex];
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
			// Recomputes the tile for the chosen animation, setting frameIndex to 0 if it is past
			// the frame count; unknown ids give -1.
			if (animIndex >= 0 && animation.frameTiles[animIndex].length > 0) {
				if (animation.frameTiles[animIndex].length <= frameIndex)
					frameIndex = 0;
				currentTile = animation.frameTiles[animIndex][frameIndex];
			} else
				currentTile = -1;
			break;
		case PROP_SPEED:
			speed = val;
			break;
		}
	}

	@Override
	public final void update(long dt) {

		if (animIndex >= 0 && animation.frameDurations[animIndex].length > frameIndex
				&& animation.frameDurations[animIndex][frameIndex] > 0) {
			// Speed is in thousandths: dt 20 at speed 1500 adds 30.
			elapsedTime += dt * speed / 1000;

			// Consumes as many frames as elapsed time covers, unless singleStep limits it to one;
			// a zero duration holds the frame.
			while ((elapsedTime >= animation.frameDurations[animIndex][frameIndex])
					&& (animation.frameDurations[animIndex][frameIndex] > 0)) {

				elapsedTime -= animation.frameDurations[animIndex][frameIndex];
				frameIndex++;

				if (frameIndex >= animation.frameTiles[animIndex].length) {
					// This resets elapsedTime, dropping leftover time; a next index of -1 stops
					// playback.
					setAnimationIndex(animation.nextAnimations[animIndex]);

					if (animIndex == -1 || animation.frameTiles[animIndex].length == 0)
						break;
				}

				// advance at most one frame per update when set
				if (DTileAnimation.singleStep)
					break;
			}
		}

		if (animIndex >= 0 && animation.frameTiles[animIndex].length > frameIndex)
			currentTile = animation.frameTiles[animIndex][frameIndex];
		else
			currentTile = -1;

		if (currentTile > animation.columns * animation.rows) {
			currentTile = -1;
		}

	}

	@Override
	public final int getAnimationId() {
		return animIndex == -1 ? -1 : animation.animationIds[animIndex];
	}

	/**
	 * PROP_TILE_ROW is ignored, so the row offset is always 0.
	 */
	@Override
	public final int getRowOffset() {
		return 0;
	}
}
