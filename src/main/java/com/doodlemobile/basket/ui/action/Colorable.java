/*
 * Anything whose opacity is set by a single alpha value.
 */
package com.doodlemobile.basket.ui.action;

public interface Colorable {
	void setAlpha(float alpha);
}
