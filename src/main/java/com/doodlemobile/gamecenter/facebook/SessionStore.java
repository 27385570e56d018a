/*
 * Keeps a Facebook session's access token and expiry in the private "facebook-session"
 * preferences; saveSession writes both, updateSession copies them back into a session, and
 * clearSession empties the file.
 */
package com.doodlemobile.gamecenter.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

public final class SessionStore {

	public static void saveSession(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit();
		editor.putString("access_token", session.getAccessToken());
		editor.putLong("expires_in", session.getAccessExpires());
		editor.commit();
	}

	public static void updateSession(Facebook session, Context context) {
		SharedPreferences prefs = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
		// With nothing saved, the session gets a null token and an expiry of 0.
		session.setAccessToken(prefs.getString("access_token", null));
		session.setAccessExpires(prefs.getLong("expires_in", 0));
	}

	public static void clearSession(Context context) {
		context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit().clear().commit();
	}
}
