/*
 * Logs warnings and debug messages under the "DoodleMobile" tag, prefixing warnings with "Warning:
 * ", and only while enabled is true.
 */
package com.doodlemobile.gamecenter.util;

import android.util.Log;

public final class Logger {
	
	private static boolean enabled = true;

	public static void warn(String message) {
		if (enabled) {
			Log.w("DoodleMobile", "Warning: " + message);
		}
	}

	public static void log(String message) {
		if (enabled) {
			Log.d("DoodleMobile", message);
		}
	}

}
