/*
 * Holds the current GL context globally and sorts it into one of two slots by its reported
 * version, so at most one of renderer and renderer2d is set.
 */
package com.doodlemobile.basket;

import com.doodlemobile.basket.opengl.GL;
import com.doodlemobile.basket.opengl.GL20;

public final class GraphicsState {
	public static GL screen;
	public static GL renderer;
	public static GL20 renderer2d;
	
	public static void setScreen(GL s) {
		screen = s;
		// Both slots are cleared first, so a null or replaced context leaves no stale renderer
		// behind.
		renderer = null;
		renderer2d = null;

		if (s != null) {
			// version 0x20000 (2.0) and above
			if (s.getVersion() >= 131072) {
				renderer2d = (GL20) s;
			} else {
				renderer = s;
			}
		}
	}
}
