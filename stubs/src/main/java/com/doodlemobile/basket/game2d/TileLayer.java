// Stand-in for the engine's native tile layer (no .so exists): the layer is its own tile map, holds no tiles and draws nothing.
package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.resource.ResourceLoader;

public class TileLayer extends Layer {
	final TileLayer tileMap = this;
	private final NativeTileRenderer renderer = new NativeTileRenderer(this, 0);

	public TileLayer(ResourceLoader resources, AttributeSet attributes) {
		super(resources, attributes);
	}

	final long getHandle() {
		return 0;
	}

	static void nativeRender(long layer, long tileMap, int matrix) {
	}

	static void releaseNativeObject(long layer) {
	}

	@Override
	protected void drawContent(RenderQueue queue) {
		RenderItem item = Actor.obtain();
		item.drawable = renderer;
		queue.addCommand(item);
	}
}
