/*
 * Callback interface that builds a Unit from a ResourceLoader.
 */
package com.doodlemobile.basket.tilemap;

import com.doodlemobile.basket.resource.ResourceLoader;

public interface UnitFactory {
	public Unit createUnit(ResourceLoader ctx);
}
