package com.doodlemobile.gamecenter;

import com.doodlemobile.gamecenter.facebook.RequestListener;

class ProfileView$LogoutRequestListener extends RequestListener {

	private ProfileView profileView;

	ProfileView$LogoutRequestListener(ProfileView view) {
		profileView = view;
	}

	@Override
	public final void onComplete(String response) {
		profileView.handler.post(new ProfileView$LogoutRequestListener$1(this));
	}
}
