package com.doodlemobile.basket.ui.action;

public interface Colorable {
	void setAlpha(float alpha);
	void setColor(float red, float green, float blue);
	float getRed();
	float getGreen();
	float getBlue();
	float getAlpha();
}
