// Stand-in for the old Facebook SDK's Facebook session: signs a stand-in user in on this machine, nothing leaves it.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

public class Facebook {
	public static String failure = null;

	private String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/**
	 * The listener is called at once on the caller's thread, with no login dialog, unlike the SDK,
	 * which shows one first.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (failure != null) {
			listener.onFacebookError(new FacebookError(failure));
			return;
		}
		accessToken = appId + "-" + AsyncFacebookRunner.me.get("id") + "-" + System.currentTimeMillis();
		accessExpires = System.currentTimeMillis() + 3600 * 1000L;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "3600");
		listener.onComplete(values);
	}

	// Stand-in for the old Facebook SDK's Facebook.DialogListener (the SDK is not available).
	public interface DialogListener {
		void onCancel();

		void onComplete(Bundle values);

		void onError(DialogError e);

		void onFacebookError(FacebookError e);
	}
}
