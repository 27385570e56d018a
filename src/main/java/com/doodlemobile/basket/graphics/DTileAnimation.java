/*
 * Stores an animation's actions in parallel arrays indexed by action, with each action's follow-up
 * stored as an index rather than an id, and makes DTileAnimationPlayer instances to play them.
 */
package com.doodlemobile.basket.graphics;

import com.doodlemobile.basket.util.Util;

public class DTileAnimation extends Animation {
	public static boolean singleStep = false;

	int[][] frameTiles = new int[0][];
	int[][] frameDurations = new int[0][];
	int[] animationIds = new int[0];
	int[] nextAnimations = new int[0];

	@Override
	final void setActions(int[][] actions, int[][] tiles, int[][] durations) {
		frameTiles = tiles;
		frameDurations = durations;
		animationIds = new int[actions.length];
		nextAnimations = new int[actions.length];
		for (int i = 0; i < actions.length; i++) {
			animationIds[i] = actions[i][0];
		}
		// Runs as a second pass because a next id may name an action listed later, so all ids must
		// be filled in first.
		for (int i = 0; i < actions.length; i++) {
			nextAnimations[i] = Util.indexOf(animationIds, actions[i][1]);
		}
	}

	@Override
	public AnimationPlayer createPlayer() {
		return new DTileAnimationPlayer(this);
	}
}
