/*
 * Chooses the unit type class from the "group" attribute: "enemy" builds an Enemy, "building"
 * builds a BuildingTower, and any other or missing group yields null. createWidget supplies a
 * fresh RtsLayerFactory.
 */
package com.brirenix.td;

import android.util.AttributeSet;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.tilemap.UnitType;
import com.doodlemobile.basket.tilemap.UnitTypeRegistry;
import com.doodlemobile.basket.tilemap.ViewFactory;

final class EntityFactory implements ViewFactory {

	private Main main;

	EntityFactory(Main main) {
		this.main = main;
	}

	@Override
	public final UnitTypeRegistry createWidget(ResourceLoader context) {

		return new RtsLayerFactory(context, null);
	}

	@Override
	public final UnitType inflateWidget(ResourceLoader context, AttributeSet attrs,
			UnitTypeRegistry widgetRegistry) {
		String group = attrs.getAttributeValue(null, "group");

		if ("enemy".equals(group)) {
			return new Enemy(context, attrs, widgetRegistry);
		} else if ("building".equals(group)) {
			return new BuildingTower(context, attrs, widgetRegistry);
		} else {
			return null;
		}
	}
}
