package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;

import com.doodlemobile.basket.resource.ResourceLoader;

/**
 * The factory of layers used while inflating from XML.
 */
public interface LayerFactory {
	/**
	 * Create a layer with a layer name and attributes.
	 * @return
	 *   a created layer, or <code>null</code> to use default layer inflater.
	 */
	public Layer createLayer(String layerName, ResourceLoader resources, AttributeSet attributes);
	
	/**
	 * Builds the manager for a layer set from its XML attributes.
	 */
	public LayerManager createLayerManager(AttributeSet attributes);
}
