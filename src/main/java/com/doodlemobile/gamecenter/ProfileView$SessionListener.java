/*
 * Keeps the stored Facebook session in step with login state: a successful login saves the
 * activity's session, a closed session clears it, and a failed login changes nothing.
 */
package com.doodlemobile.gamecenter;

import com.doodlemobile.gamecenter.facebook.LoginStateListener;
import com.doodlemobile.gamecenter.facebook.SessionListener;
import com.doodlemobile.gamecenter.facebook.SessionStore;

class ProfileView$SessionListener implements LoginStateListener, SessionListener {

	private ProfileView profileView;

	ProfileView$SessionListener(ProfileView view) {
		profileView = view;
	}

	@Override
	public final void onLoginFailed() {

	}

	@Override
	public final void onLoggedIn() {
		// Storage goes through the application context.
		SessionStore.saveSession(profileView.activity.session, profileView.activity.getApplicationContext());
	}

	@Override
	public final void onSessionClosed() {
		SessionStore.clearSession(profileView.activity.getApplicationContext());
	}

}
