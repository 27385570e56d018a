/*
 * Declares an empty interface with no methods or constants.
 */
package com.doodlemobile.basket.ui;

public interface Marker {
	
}
