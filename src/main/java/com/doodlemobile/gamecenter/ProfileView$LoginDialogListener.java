/*
 * Forwards the outcome of a Facebook login dialog to FacebookRegistry. Completion notifies a
 * login; cancel, dialog errors and Facebook errors each notify a login failure. No error details
 * are passed on with the failure notices.
 */
package com.doodlemobile.gamecenter;

import android.os.Bundle;

import com.doodlemobile.gamecenter.facebook.FacebookRegistry;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

final class ProfileView$LoginDialogListener implements Facebook.DialogListener {

	private ProfileView profileView;

	ProfileView$LoginDialogListener(ProfileView view) {
		profileView = view;
	}

	@Override
	public final void onCancel() {
		FacebookRegistry.notifyLoginFailed();
	}

	@Override
	public final void onComplete(Bundle bundle) {
		FacebookRegistry.notifyLoggedIn();
	}

	@Override
	public final void onError(DialogError error) {
		error.getMessage();
		FacebookRegistry.notifyLoginFailed();
	}

	@Override
	public final void onFacebookError(FacebookError error) {
		error.getMessage();
		FacebookRegistry.notifyLoginFailed();
	}

}
