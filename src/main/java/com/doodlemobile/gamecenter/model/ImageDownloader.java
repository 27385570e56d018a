/*
 * Persists three long timestamps in a private preferences file, one key per setter, writing each
 * change synchronously with commit.
 */
package com.doodlemobile.gamecenter.model;

import android.content.Context;
import android.content.SharedPreferences;

public final class ImageDownloader {

	private static SharedPreferences prefs = null;

	/**
	 * Must run before any setter, since it assigns the static field every setter writes through.
	 */
	public ImageDownloader(Context context) {
		prefs = context.getSharedPreferences("doodlemobile-timestamps", Context.MODE_PRIVATE);
	}

	public static void setHeadIconTimestamp(Long timestamp) {
		prefs.edit().putLong("user-headicon-timestamp", timestamp).commit();
	}

	public static void setFeatureTimestamp(Long timestamp) {
		prefs.edit().putLong("feature-timestamp", timestamp).commit();
	}

	public static void setAllTimestamp(Long timestamp) {
		prefs.edit().putLong("all-timestamp", timestamp).commit();
	}
}
