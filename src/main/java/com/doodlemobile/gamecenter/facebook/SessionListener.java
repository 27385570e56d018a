/*
 * Callback FacebookRegistry fires on every session listener when a session closes.
 */
package com.doodlemobile.gamecenter.facebook;

public interface SessionListener {
	public void onSessionClosed();
}
