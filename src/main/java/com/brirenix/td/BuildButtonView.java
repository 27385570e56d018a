package com.brirenix.td;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.graphics.Drawable;
import com.doodlemobile.basket.ui.TextView;

final class BuildButtonView extends TextView {

	private BuildButton button;
	
	BuildButtonView(BuildButton button, ResourceLoader context, Drawable drawable) {
		super(context, drawable, 6);

		this.button = button;
	}
	
	@Override
	public final void update() {
		super.update();
		
		button.update();
	}
}
