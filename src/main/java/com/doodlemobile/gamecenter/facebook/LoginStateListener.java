/*
 * Callbacks FacebookRegistry fires on every login listener when a login succeeds or fails.
 */
package com.doodlemobile.gamecenter.facebook;

public interface LoginStateListener {
	public void onLoggedIn();
	public void onLoginFailed();
}
