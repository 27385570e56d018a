// Stand-in for the old Facebook SDK's AsyncFacebookRunner: answers Graph calls from its own data, offline.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AsyncFacebookRunner {
	public static final JSONObject me = new JSONObject();
	public static final JSONArray friends = new JSONArray();
	public static final JSONArray feed = new JSONArray();

	static {
		me.put("id", "100000000000001");
		me.put("name", "Stand-in User");
	}

	private Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void logout(Context context, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				facebook.setAccessToken(null);
				facebook.setAccessExpires(0);
				listener.onComplete("true");
			}
		}.start();
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener);
	}

	public void request(final String graphPath, final Bundle params, final String httpMethod, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				String path = graphPath.replaceFirst("^/", "");
				JSONObject result = new JSONObject();
				if (!facebook.isSessionValid()) {
					listener.onFacebookError(new FacebookError("no valid session"));
					return;
				} else if (path.equals("me")) {
					result = me;
				} else if (path.equals("me/friends")) {
					result.put("data", friends);
				} else if (path.equals("me/feed") && "POST".equals(httpMethod)) {
					JSONObject post = new JSONObject();
					for (String key : params.keySet()) {
						Object value = params.get(key);
						post.put(key, value instanceof byte[] ? new String((byte[]) value) : value);
					}
					feed.add(post);
					result.put("id", me.get("id") + "_" + feed.size());
				} else {
					listener.onFileNotFoundException(new FileNotFoundException(graphPath));
					return;
				}
				listener.onComplete(result.toJSONString());
			}
		}.start();
	}

	// Stand-in for the old Facebook SDK's AsyncFacebookRunner.RequestListener (the SDK is not available).
	public interface RequestListener {
		void onComplete(String response);

		void onFacebookError(FacebookError e);

		void onFileNotFoundException(FileNotFoundException e);

		void onIOException(IOException e);

		void onMalformedURLException(MalformedURLException e);
	}
}
