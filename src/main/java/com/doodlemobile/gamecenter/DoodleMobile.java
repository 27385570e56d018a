/*
 * Entry points for the game center: reading the app id string resource by name, and starting a
 * session that loads settings, collects device info and runs QueryIDTask for the activity.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.content.Context;

public final class DoodleMobile {

	public static String getAppId(Context context) {
		return context.getString(ResourceFileManager.getResourceId(context.getPackageName(), "string", "app_id"));
	}

	public static void startSession(Activity activity) {
		DoodleMobileSettings.getInstance(activity);
		DoodleMobileSettings.collectDeviceInfo(activity);
		new QueryIDTask().execute(new Context[] { activity });
	}
}
