/*
 * Supplies an InputStream on demand from a single method.
 */
package com.doodlemobile.basket.resource;

import java.io.InputStream;

public interface StreamSource {
	InputStream openStream();
}
