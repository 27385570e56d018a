/*
 * When a Facebook logout request completes, posts a session-closed notifier to the profile view's
 * handler, so the follow-up work runs on that handler's thread.
 */
package com.doodlemobile.gamecenter;

import com.doodlemobile.gamecenter.facebook.FacebookErrorListener;

class ProfileView$LogoutRequestListener extends FacebookErrorListener {

	private ProfileView profileView;

	ProfileView$LogoutRequestListener(ProfileView view) {
		profileView = view;
	}

	@Override
	public final void onComplete(String response) {
		profileView.handler.post(new ProfileView$LogoutRequestListener$SessionClosedNotifier(this));
	}
}
