/*
 * When the Facebook friends call completes, the raw response is wrapped in an ImportFriendsRequest
 * and sent through the owning ProfileView.
 */
package com.doodlemobile.gamecenter;

import com.doodlemobile.gamecenter.facebook.FacebookErrorListener;
import com.doodlemobile.gamecenter.query.ImportFriendsRequest;

class ProfileView$FriendsRequestListener extends FacebookErrorListener {

	private ProfileView profileView;

	ProfileView$FriendsRequestListener(ProfileView view) {
		profileView = view;
	}

	@Override
	public final void onComplete(String response) {
		profileView.sendRequest(new ImportFriendsRequest(profileView.activity, response));
	}
}
