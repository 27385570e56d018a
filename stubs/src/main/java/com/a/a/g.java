// Stand-in for the old Facebook SDK's Facebook session: signs a stand-in user in on this machine, nothing leaves it.
package com.a.a;

import android.app.Activity;
import android.os.Bundle;

public class g {
	public static String failure = null;

	private String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public g(String appId) {
		this.appId = appId;
	}

	public boolean a() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String b() {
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

	public void authorize(Activity activity, String[] permissions, j listener) {
		if (failure != null) {
			listener.a(new d(failure));
			return;
		}
		accessToken = appId + "-" + k.me.get("id") + "-" + System.currentTimeMillis();
		accessExpires = System.currentTimeMillis() + 3600 * 1000L;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "3600");
		listener.a(values);
	}
}
