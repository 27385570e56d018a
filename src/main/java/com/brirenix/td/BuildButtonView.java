/*
 * Text view that, on each update, runs the base update and then forwards the same elapsed time to
 * its BuildButton.
 */
package com.brirenix.td;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.graphics.BitmapFont;
import com.doodlemobile.basket.ui.TextView;

final class BuildButtonView extends TextView {

	private BuildButton button;
	
	BuildButtonView(BuildButton button, ResourceLoader context, BitmapFont font) {
		super(context, font, 6);

		this.button = button;
	}
	
	@Override
	public final void update(long dt) {
		super.update(dt);
		
		button.update(dt);
	}
}
