package com.doodlemobile.gamecenter;

import com.doodlemobile.gamecenter.facebook.FacebookRegistry;

class ProfileView$LogoutRequestListener$SessionReadyNotifier implements Runnable {

	private ProfileView$LogoutRequestListener listener;

	ProfileView$LogoutRequestListener$SessionReadyNotifier(ProfileView$LogoutRequestListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		FacebookRegistry.notifySessionReady();
	}
}
