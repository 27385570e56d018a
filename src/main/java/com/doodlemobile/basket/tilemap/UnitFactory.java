package com.doodlemobile.basket.tilemap;

import com.doodlemobile.basket.core.GameContext;

public interface UnitFactory {
	public Unit createUnit(GameContext ctx);
}
