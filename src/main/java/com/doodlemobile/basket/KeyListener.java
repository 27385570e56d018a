/*
 * Callback interface that receives one Android key event per call.
 */
package com.doodlemobile.basket;

import android.view.KeyEvent;

public interface KeyListener {
	void onKeyEvent(KeyEvent keyEvent);
}
