package com.doodlemobile.basket.tilemap;

import com.doodlemobile.basket.core.GameContext;
import com.doodlemobile.basket.game2d.Scene;

public class TileLayer extends Scene {
	public TileLayer(GameContext ctx) {
		super(ctx);
	}
}
