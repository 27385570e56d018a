/*
 * Bridges registry events to SessionStore for one LoginLayout: a login saves the layout's current
 * session, a closed session clears the stored one, and a failed login does nothing.
 */
package com.doodlemobile.gamecenter.facebook;

final class LoginLayoutListener implements SessionListener, LoginStateListener {
    private LoginLayout owner;

    LoginLayoutListener(LoginLayout value) {
        owner = value;
    }

    @Override
    public final void onLoggedIn() {
    	SessionStore.saveSession(owner.session, owner.getContext().getApplicationContext());
    }

    @Override
    public final void onLoginFailed() {

    }

	@Override
	public final void onSessionClosed() {
		SessionStore.clearSession(owner.getContext().getApplicationContext());
	}
}
