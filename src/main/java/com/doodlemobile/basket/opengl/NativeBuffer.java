/*
 * Wraps a direct float buffer in native byte order, so native draw code can read it in place.
 * allocate takes a size in bytes, while index arguments count floats.
 */
package com.doodlemobile.basket.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class NativeBuffer {
	private final FloatBuffer buffer;

	private NativeBuffer(int bytes) {
		buffer = ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Size is in bytes: 32 bytes hold 8 floats, which is one putRect.
	 */
	public static NativeBuffer allocate(int bytes) {
		return new NativeBuffer(bytes);
	}

	public final void put(int index, float value) {
		buffer.put(index, value);
	}

	// the four corners of a rectangle, as a triangle strip
	public final void putRect(int index, float left, float top, float right, float bottom) {
		// Absolute puts leave the buffer position unchanged; the corners go in the order top-left,
		// top-right, bottom-left, bottom-right.
		buffer.put(index, left).put(index + 1, top);
		buffer.put(index + 2, right).put(index + 3, top);
		buffer.put(index + 4, left).put(index + 5, bottom);
		buffer.put(index + 6, right).put(index + 7, bottom);
	}

	public final FloatBuffer getAddress() {
		return buffer;
	}
}
