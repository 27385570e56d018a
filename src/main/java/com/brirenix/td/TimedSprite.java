package com.brirenix.td;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.game2d.Sprite;

final class TimedSprite extends Sprite {

	private long lifetime = 1000;

	public TimedSprite(ResourceLoader context, com.doodlemobile.basket.graphics.Drawable drawable) {
		super(context, drawable);
	}

	@Override
	public final void tick(long frame) {
		super.tick(frame);

		y -= frame * 0.015f;

		if (lifetime > 0) {
			lifetime -= frame;
		} else {
			setAlpha(alpha - frame*0.001f);
			if (alpha < 0) {
				remove();
			}
		}
	}
}
