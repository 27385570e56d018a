/*
 * Builds a view from a name, resource loader and XML attributes.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.resource.ResourceLoader;

public interface ViewFactory {
	public View2 create(String viewName, ResourceLoader screen, AttributeSet atts);
}
