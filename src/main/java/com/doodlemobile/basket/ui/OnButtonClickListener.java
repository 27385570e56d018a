/*
 * Callback interface whose one method receives the clicked Button.
 */
package com.doodlemobile.basket.ui;

public interface OnButtonClickListener {
	public void onClick(Button btn);
}
