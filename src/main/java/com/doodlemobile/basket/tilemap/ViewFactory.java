/*
 * Factory pair: one method creates a UnitTypeRegistry, and the other inflates a UnitType from
 * attributes under a parent registry.
 */
package com.doodlemobile.basket.tilemap;

import android.util.AttributeSet;

import com.doodlemobile.basket.resource.ResourceLoader;

public interface ViewFactory {
	public UnitTypeRegistry createWidget(ResourceLoader ctx);

	public UnitType inflateWidget(ResourceLoader ctx, AttributeSet attrs,
			UnitTypeRegistry parent);
}
