/*
 * formatLong counts the digits, then writes them right to left after the prefix, with a minus sign
 * before them when the value is negative. It returns the formatter itself, so the text seen by a
 * caller changes on the next call.
 */
package com.doodlemobile.basket.util;

// A prefix and a number as text, rewritten in place so that setting a value allocates nothing
public final class NumberFormatter implements CharSequence {
	private final char[] chars;
	private final int prefixLength;
	private final int maxDigits;
	private final boolean zeroPad;
	private int length;
	private long value;

	public NumberFormatter(String prefix, int maxDigits, boolean zeroPad) {
		prefixLength = prefix.length();
		this.maxDigits = maxDigits;
		this.zeroPad = zeroPad;
		// Room for the prefix, maxDigits digits and one sign.
		chars = new char[prefixLength + maxDigits + 1];
		prefix.getChars(0, prefixLength, chars, 0);
		formatLong(0);
	}

	public final CharSequence formatInt(int value) {
		return formatLong(value);
	}

	public final CharSequence formatLong(long value) {
		this.value = value;
		int n = 0;
		// Gives at least one digit and at most maxDigits; with zeroPad it always gives maxDigits.
		// With 5 digits, 42 gives "42", or "00042" padded, and 123456 keeps only its low digits,
		// "23456".
		for (long rest = Math.abs(value); n < maxDigits && (n == 0 || rest != 0 || zeroPad); rest /= 10) {
			n++;
		}
		int end = prefixLength + n + (value < 0 ? 1 : 0);
		long rest = Math.abs(value);
		for (int i = end - 1; i >= end - n; i--, rest /= 10) {
			chars[i] = (char) ('0' + rest % 10);
		}
		if (value < 0) {
			chars[prefixLength] = '-';
		}
		length = end;
		return this;
	}

	public final int getIntValue() {
		return (int) value;
	}

	public final long getLongValue() {
		return value;
	}

	public final int length() {
		return length;
	}

	public final char charAt(int index) {
		return chars[index];
	}

	public final CharSequence subSequence(int start, int end) {
		return new String(chars, start, end - start);
	}

	@Override
	public final String toString() {
		return new String(chars, 0, length);
	}
}
