/*
 * Builds a wall post from a stored picture, title, caption and link and sends it asynchronously to
 * the user's feed through an AsyncFacebookRunner. The constructor stores all inputs, and post()
 * packs them into a Bundle with a listener that logs the response.
 */
package com.doodlemobile.gamecenter;

import android.os.Bundle;
import android.util.Log;

import com.doodlemobile.gamecenter.facebook.FacebookErrorListener;
import com.facebook.android.AsyncFacebookRunner;

public class PostMessageOnWall {

	private String accessToken = null;

	// Text message
	private String message = null;
	
	// Big image
	private String picture = null;

	// Image Title
	private String name = null;

	// Link when clicked
	private String link = null;
	
	// Image caption
	private String caption = null;

	private AsyncFacebookRunner facebook = null;

	public PostMessageOnWall(AsyncFacebookRunner facebook, String accessToken, String picture,
			String title, String caption, String link) {
		this.facebook = facebook;
		this.accessToken = accessToken;
		this.picture = picture;
		this.caption = caption;
		this.name = title;
		this.link = link;
	}

	/**
	 * Function to post message on facebook user's wall
	 */
	public final void post() {
		Bundle params = new Bundle();
		// The token goes in as bytes, and accessToken must be non-null or getBytes throws.
		params.putByteArray("access_token", accessToken.getBytes());
		// A set message replaces every attachment field, so only one of the two groups is sent.
		if (message != null) {
			params.putByteArray("message", message.getBytes());
		} else {
			if (picture != null) {
				params.putString("picture", picture);
			}
			if (name != null) {
				params.putString("name", name);
			}
			if (caption != null) {
				params.putString("caption", caption);
			}
			if (link != null) {
				// Market links are rewritten to their web form
				String temp = link.replace("market://",
						"https://market.android.com/");
				
				Log.d("Facebook-Example", "link: " + temp);
				
				params.putString("link", temp);
			}
		}

		// The request runs on the runner's thread, so post returns before any response arrives.
		facebook.request("/me/feed", params, "POST", new PostMessageRequestListener(this));
	}

	/*
	 * Logs the response of the wall post request
	 */
	class PostMessageRequestListener extends FacebookErrorListener {
		private PostMessageOnWall wall;

		PostMessageRequestListener(PostMessageOnWall wall) {
			this.wall = wall;
		}

		@Override
		public final void onComplete(String response) {
			try {
				// Failures here are logged, not propagated.
				Log.d("Facebook-Example", "Response: " + response.toString());

			} catch (Exception e) {
				Log.d("Facebook-Example", "Response has error");
				e.printStackTrace();
			}
		}
	}

}
