/*
 * A Runnable that reports a closed session to FacebookRegistry when run. ProfileView listens there
 * and answers onSessionClosed by sending a logout request.
 */
package com.doodlemobile.gamecenter;

import com.doodlemobile.gamecenter.facebook.FacebookRegistry;

class ProfileView$LogoutRequestListener$SessionClosedNotifier implements Runnable {

	private ProfileView$LogoutRequestListener listener;

	ProfileView$LogoutRequestListener$SessionClosedNotifier(ProfileView$LogoutRequestListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		FacebookRegistry.notifySessionClosed();
	}
}
