/*
 * Callbacks for size changes, map changes with a GL context, rendering into a queue, and pausing.
 */
package com.doodlemobile.basket.resource;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.opengl.GL;

public interface Listener {
	void onSizeChanged(int width, int height);
	void onMapChanged(GL gl);
	void onRender(RenderQueue queue);
	void onPause();
}
