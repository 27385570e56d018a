package com.brirenix.td;

import com.doodlemobile.basket.core.GameContext;
import com.doodlemobile.basket.graphics.Drawable;
import com.doodlemobile.basket.ui.TextView;

final class BuildButtonView extends TextView {

	private BuildButton button;
	
	BuildButtonView(BuildButton button, GameContext context, Drawable drawable) {
		super(context, drawable, 6);

		this.button = button;
	}
	
	@Override
	public final void update() {
		super.update();
		
		button.update();
	}
}
