/*
 * Uploads an image resource as a GL texture on a power-of-two canvas. load caches one texture per
 * resource id on the loader and queues it with ResourceManager. attach later decodes the bitmap if
 * that has not happened yet, uploads it into the corner of the canvas and frees the bitmap. The
 * maximum texture coordinates are the part of the canvas the image covers.
 */
package com.doodlemobile.basket.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.doodlemobile.basket.ResourceManager;
import com.doodlemobile.basket.opengl.GL;
import com.doodlemobile.basket.resource.Behavior;
import com.doodlemobile.basket.resource.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class BitmapTexture implements Behavior {
	private ResourceLoader loader;
	private int resId;
	private Bitmap bitmap;
	private int width;
	private int height;
	private int textureWidth;
	private int textureHeight;
	private int[] textureId = new int[1];
	private boolean queued = false;
	/**
	 * volatile because it is read through isActive by code that draws, while attach and release
	 * set it.
	 */
	private volatile boolean uploaded = false;

	private BitmapTexture(ResourceLoader loader, int resId) {
		this.loader = loader;
		this.resId = resId;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// inJustDecodeBounds reads only the size, so no pixels are held until load or attach.
		try (InputStream stream = loader.openStream(resId)) {
			BitmapFactory.decodeStream(stream, null, options);
		} catch (IOException e) {
		}
		width = options.outWidth;
		height = options.outHeight;
		// Rounds up to a power of two: width 100 gives 199, whose highest bit is 128; width 64
		// gives 127, so 64. A width of 0 or less counts as 1.
		textureWidth = Integer.highestOneBit(Math.max(width, 1) * 2 - 1);
		textureHeight = Integer.highestOneBit(Math.max(height, 1) * 2 - 1);
	}

	public static BitmapTexture load(ResourceLoader loader, int id) {
		BitmapTexture texture = (BitmapTexture) loader.getObject(id);
		if (texture == null) {
			texture = new BitmapTexture(loader, id);
			loader.setObject(id, texture);
		}
		// Runs on cache hits as well, so a released texture is queued again.
		texture.reload();
		return texture;
	}

	public final void reload() {
		// queued keeps a texture from being queued twice until release clears it.
		if (!queued) {
			queued = true;
			ResourceManager.queueLoad(this);
		}
	}

	public final void load() {
		try (InputStream stream = loader.openStream(resId)) {
			bitmap = BitmapFactory.decodeStream(stream);
		} catch (IOException e) {
		}
	}

	public final void attach(GL gl) {
		if (bitmap == null) {
			load();
		}
		// Decoding, upload and bitmap.recycle all happen here, so isLoaded goes false again once
		// attach returns.
		gl.glGenTextures(1, textureId, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
		ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(pixels);
		pixels.position(0);
		// OpenGL ES 1.0 takes power-of-two sizes: the image fills the texture from its corner (0, 0)
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, textureWidth, textureHeight, 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
		gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
		bitmap.recycle();
		bitmap = null;
		uploaded = true;
		ResourceManager.register(this);
	}

	public final void detach(GL gl) {
		if (uploaded) {
			// glDeleteTextures runs only for an uploaded texture, so detaching a texture that was
			// queued but never uploaded frees no GL name.
			gl.glDeleteTextures(1, textureId, 0);
		}
		release();
	}

	public final void release() {
		uploaded = false;
		queued = false;
		bitmap = null;
	}

	public final void start() {
	}

	public final void stop() {
	}

	public final boolean isLoaded() {
		return bitmap != null;
	}

	public final boolean isActive() {
		return uploaded;
	}

	public final boolean isLocked() {
		return queued;
	}

	public final int getTextureId() {
		return textureId[0];
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final float getMinU() {
		return 0;
	}

	public final float getMinV() {
		return 0;
	}

	public final float getMaxU() {
		// Share of the canvas the image covers, such as 100 / 128 = 0.78125 for a 100-pixel-wide
		// image.
		return (float) width / textureWidth;
	}

	public final float getMaxV() {
		return (float) height / textureHeight;
	}
}
