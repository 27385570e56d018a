/*
 * Builds a layer array from the child elements of an XML element and looks layers up afterwards.
 * inflateLayers reads the parser until the parent element closes. For each layer it lets an
 * optional LayerFactory create it and falls back to createLayer, then stores the result in layers.
 * A static pool array shared by all instances collects the layers during inflation and is cleared
 * afterwards.
 */
package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;
import android.view.InflateException;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.util.Util;

import java.io.IOException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LayerManager {
	/**
	 * Scratch buffer for inflateLayers; it starts at 32 slots and grows in steps of 32.
	 */
	private static Layer[] pool = new Layer[32];
	protected Layer[] layers;
	
	protected Layer createLayer(String layerName, XmlPullParser xmlParser,
			ResourceLoader resources, AttributeSet attributes) {
		Layer layer;
		if (layerName.equals("BackgroundLayer")) {
			layer = new TiledBackground(resources, attributes);
		} else if (layerName.equals("DynamicLayer")) {
			layer = new ActorLayer(resources, attributes);
		} else if (layerName.equals("TileLayer")) {
			layer = new TileLayer(resources, attributes);
		} else {
			// Any name other than the three above fails inflation, with the parser position in the
			// message.
			throw new InflateException(
					xmlParser.getPositionDescription()
							+ ": Cannot find layer class " + layerName);
		}
		return layer;
	}

	protected final void inflateLayers(LayerFactory factory,
			ResourceLoader resources, XmlPullParser xmlParser,
			AttributeSet attributes) {
		// Depth of the parent element; an end tag at this depth or shallower ends the loop.
		final int depth = xmlParser.getDepth();
		int layerNum = 0;
		while (true) {
			try {
				int type;
				if ((type = xmlParser.next()) == XmlPullParser.END_TAG 
						&& xmlParser.getDepth() <= depth) {
					break;
				}

				if (type == XmlPullParser.END_DOCUMENT) {
					break;
				}

				// only start tags directly below the parent element are layers
				if (type != XmlPullParser.START_TAG || xmlParser.getDepth() > depth + 1) {
					continue;
				}

				// fetch layer name
				String layerName = xmlParser.getName();

				// create layer
				Layer inflatedLayer = null;
				if (factory != null) {
					inflatedLayer = factory.createLayer(layerName,
							resources, attributes);
				}

				// When the factory returns null, the name is left to createLayer.
				if (inflatedLayer == null) {
					inflatedLayer = createLayer(layerName, xmlParser,
							resources, attributes);
				}

				inflatedLayer.loadAttributes(xmlParser, attributes);				
				
				if (layerNum >= pool.length) {
					// When layerNum reaches the length, e.g. 32, the pool grows to layerNum + 32,
					// which is 64.
					pool = Util.copyOf(pool, layerNum + 32);
				}
				
				pool[layerNum ++] = inflatedLayer;
			} catch (IOException e) {
				throw sneakyThrow(e);
			} catch (XmlPullParserException e) {
				throw sneakyThrow(e);
			}
		}
		
		// layers gets an array of exactly layerNum entries, which is empty if the element had no
		// layer children.
		layers = Util.copyOf(pool, layerNum);
		// Clearing the shared pool drops its references to the inflated layers.
		Arrays.fill(pool, null);
	}
	
	public final void updateLayers() {
		Layer[] arr = layers;
		for (int k = 0, len = arr.length; k < len; k++) {
			arr[k].update();
		}
	}

	public final Layer findLayerById(int id) {
		for (int i = 0; i < layers.length; ++ i) {
			if (layers[i].getLayerId() == id) {
				return layers[i];
			}
		}
		// Returns the first layer with the id, or null if none matches; layers must already be
		// set.
		return null;
	}

	/**
	 * Returns the array itself.
	 */
	public final Layer[] getLayers() {
		return layers;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
