package com.brirenix.td;

import android.util.AttributeSet;

public final class RtsLayerFactory extends com.doodlemobile.basket.a.j {
	protected RtsLayerFactory(com.doodlemobile.basket.resource.ResourceLoader resources, com.doodlemobile.basket.a.j parent) {
		// the parent argument is not passed on
		super(resources, null);
	}
	
	@Override
	public com.doodlemobile.basket.game2d.k a(String name, com.doodlemobile.basket.resource.ResourceLoader resources, AttributeSet attrs) {
		if (name.equals("RtsTileLayer")) {
			return new MapBoard(resources, attrs);
		}
		if (d != null)
			return d.a(name, resources, attrs);
		return null;
	}
	
	@Override
	public void a() {
		// advance the animations of the entries flagged with bit 1
		for (int i = 0; i < c.size(); i++) {
			com.doodlemobile.basket.a.k type = (com.doodlemobile.basket.a.k) c.get(i);
			if ((type.b & 1) != 0)
				type.c.b();
		}

		if (d != null)
			d.a();
	}
}
