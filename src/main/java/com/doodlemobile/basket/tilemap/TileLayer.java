/*
 * A Scene subclass that only passes its ResourceLoader to the Scene constructor.
 */
package com.doodlemobile.basket.tilemap;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.game2d.Scene;

public class TileLayer extends Scene {
	public TileLayer(ResourceLoader ctx) {
		super(ctx);
	}
}
