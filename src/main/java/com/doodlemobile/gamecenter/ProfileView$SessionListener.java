package com.doodlemobile.gamecenter;

import com.doodlemobile.gamecenter.facebook.SessionCloseListener;
import com.doodlemobile.gamecenter.facebook.SessionOpenListener;
import com.doodlemobile.gamecenter.facebook.SessionStore;

class ProfileView$SessionListener implements SessionOpenListener, SessionCloseListener {

	private ProfileView profileView;

	ProfileView$SessionListener(ProfileView view) {
		profileView = view;
	}

	@Override
	public final void onSessionOpenFailed() {

	}

	@Override
	public final void onSessionOpened() {
		SessionStore.saveSession(profileView.activity.session, profileView.activity.getApplicationContext());
	}

	@Override
	public final void onSessionClosed() {
		SessionStore.clearSession(profileView.activity.getApplicationContext());
	}

}
