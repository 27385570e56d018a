package com.doodlemobile.gamecenter;

import com.doodlemobile.gamecenter.facebook.FacebookRegistry;

class ProfileView$LogoutRequestListener$1 implements Runnable {

	private ProfileView$LogoutRequestListener listener;

	ProfileView$LogoutRequestListener$1(ProfileView$LogoutRequestListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		FacebookRegistry.notifySessionReady();
	}
}
