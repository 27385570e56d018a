package com.brirenix.td;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.game2d.Label;

/**
 * Floating label that drifts upward for its whole life and lives 1000 time units at full alpha. It
 * then fades by 0.001 alpha per unit and is killed once alpha drops below 0.
 */
final class TimedSprite extends Label {

	private long lifetime = 1000;

	public TimedSprite(ResourceLoader context, com.doodlemobile.basket.graphics.BitmapFont font) {
		super(context, font);
	}

	@Override
	public final void update(long frame) {
		super.update(frame);

		posY -= frame * 0.015f;

		if (lifetime > 0) {
			lifetime -= frame;
		} else {
			setAlpha(alpha - frame*0.001f);
			if (alpha < 0) {
				kill();
			}
		}
	}
}
