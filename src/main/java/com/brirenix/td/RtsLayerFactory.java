/*
 * Layer and unit-type registry that builds a MapBoard for layers named "RtsTileLayer" and passes
 * any other name to the inherited parent registry, or returns null when none is set. Its animation
 * update reloads the animations of flagged unit types and then lets the parent do the same.
 */
package com.brirenix.td;

import android.util.AttributeSet;

public final class RtsLayerFactory extends com.doodlemobile.basket.tilemap.UnitTypeRegistry {
	protected RtsLayerFactory(com.doodlemobile.basket.resource.ResourceLoader resources, com.doodlemobile.basket.tilemap.UnitTypeRegistry parent) {
		// the parent argument is not passed on
		super(resources, null);
	}
	
	@Override
	public com.doodlemobile.basket.game2d.Layer createLayer(String name, com.doodlemobile.basket.resource.ResourceLoader resources, AttributeSet attrs) {
		if (name.equals("RtsTileLayer")) {
			return new MapBoard(resources, attrs);
		}
		// A name this registry doesn't build falls through to the parent, if any.
		if (parent != null)
			return parent.createLayer(name, resources, attrs);
		return null;
	}
	
	@Override
	public void updateAnimations() {
		// advance the animations of the entries flagged with bit 1
		for (int i = 0; i < unitTypes.size(); i++) {
			com.doodlemobile.basket.tilemap.UnitType type = (com.doodlemobile.basket.tilemap.UnitType) unitTypes.get(i);
			if ((type.typeFlags & 1) != 0)
				type.animation.reload();
		}

		if (parent != null)
			parent.updateAnimations();
	}
}
