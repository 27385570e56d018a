package com.doodlemobile.gamecenter.util;

import android.util.Base64;

public final class Cipher2 {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
