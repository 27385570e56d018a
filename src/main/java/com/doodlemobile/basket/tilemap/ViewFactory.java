package com.doodlemobile.basket.tilemap;

import android.util.AttributeSet;

import com.doodlemobile.basket.core.GameContext;

public interface ViewFactory {
	public UnitTypeRegistry createWidget(GameContext ctx);

	public UnitType inflateWidget(GameContext ctx, AttributeSet attrs,
			UnitTypeRegistry parent);
}
