/*
 * Base for scene components: each callback does nothing by default, and a touch goes to
 * onTouchDown, which returns false to report it unhandled.
 */
package com.doodlemobile.basket;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.util.TouchEvent;

public class Component {
	protected ResourceLoader owner;

	public Component(ResourceLoader owner) {
		this.owner = owner;
	}

	public void onUpdate() {

	}

	public void onResize(int width, int height) {

	}

	public void onTime(long time) {

	}

	public void onRender(RenderQueue queue) {

	}

	public boolean onTouch(TouchEvent event) {
		return onTouchDown(event);
	}

	public boolean onTouchDown(TouchEvent event) {
		return false;
	}
}
