/*
 * Writes analytics messages to the game center logger. It covers a requested device location, the
 * end of a session, and events given as category, action and label.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.location.Location;

import com.doodlemobile.gamecenter.util.Logger;

public final class DoodleMobileAnaylise {

	public static void logLocation(Activity activity) {
		// The location arrives later through the callback, which only logs it.
		new DoodleMobileLocation().requestLocation(activity, new DoodleMobileLocation$LocationResult() {
			@Override
			public void onLocationReceived(Location location) {
				Logger.log("Analyse location: " + location);
			}
		});
	}

	public static void endSession() {
		Logger.log("Analyse session end");
	}

	public static void logEvent(String category, String action, String label) {
		Logger.log("Analyse event: " + category + " " + action + " " + label);
	}
}
