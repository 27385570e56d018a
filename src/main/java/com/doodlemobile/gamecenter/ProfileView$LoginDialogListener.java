package com.doodlemobile.gamecenter;

import android.os.Bundle;

import com.a.a.b;
import com.a.a.d;
import com.a.a.j;
import com.doodlemobile.gamecenter.facebook.FacebookRegistry;

final class ProfileView$LoginDialogListener implements j {

	private ProfileView profileView;

	ProfileView$LoginDialogListener(ProfileView view) {
		profileView = view;
	}

	@Override
	public final void a() {
		FacebookRegistry.notifyLoggedOut();
	}

	@Override
	public final void a(Bundle bundle) {
		FacebookRegistry.notifyLoggedIn();
	}

	@Override
	public final void a(b error) {
		error.getMessage();
		FacebookRegistry.notifyLoggedOut();
	}

	@Override
	public final void a(d error) {
		error.getMessage();
		FacebookRegistry.notifyLoggedOut();
	}

}
