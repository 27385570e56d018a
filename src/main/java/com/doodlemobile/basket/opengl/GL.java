/*
 * Forwards a fixed set of OpenGL ES calls, unchanged, to the GL10 given to the constructor.
 */
package com.doodlemobile.basket.opengl;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

public class GL {
	private final GL10 gl;

	public GL(GL10 gl) {
		this.gl = gl;
	}

	// OpenGL ES 1.0: the device behind it is a GL10
	public final int getVersion() {
		return 0x10000;
	}

	public final void glEnable(int cap) {
		gl.glEnable(cap);
	}

	public final void glDisable(int cap) {
		gl.glDisable(cap);
	}

	public final void glScissor(int x, int y, int width, int height) {
		gl.glScissor(x, y, width, height);
	}

	public final void glTexParameterf(int target, int name, float value) {
		gl.glTexParameterf(target, name, value);
	}

	public final void glClearColor(float red, float green, float blue, float alpha) {
		gl.glClearColor(red, green, blue, alpha);
	}

	public final void glClear(int mask) {
		gl.glClear(mask);
	}

	/**
	 * Writes n new texture names into textures, starting at offset.
	 */
	public final void glGenTextures(int n, int[] textures, int offset) {
		gl.glGenTextures(n, textures, offset);
	}

	public final void glBindTexture(int target, int texture) {
		gl.glBindTexture(target, texture);
	}

	public final void glTexImage2D(int target, int level, int internalformat, int width, int height, int border,
			int format, int type, Buffer pixels) {
		// Allocates the texture storage and fills it from pixels.
		gl.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
	}

	public final void glTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height,
			int format, int type, Buffer pixels) {
		// Replaces a sub-rectangle only, so the texture must already have been defined with
		// glTexImage2D at that level.
		gl.glTexSubImage2D(target, level, xoffset, yoffset, width, height, format, type, pixels);
	}

	/**
	 * Frees n texture names read from textures, starting at offset.
	 */
	public final void glDeleteTextures(int n, int[] textures, int offset) {
		gl.glDeleteTextures(n, textures, offset);
	}
}
