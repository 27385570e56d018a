/*
 * Forwards debug and info messages to the Android log under the caller's tag.
 */
package com.doodlemobile.basket.util;

import android.util.Log;

public final class Logger {
	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}
}
