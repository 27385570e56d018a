/*
 * Downloads and decodes one image URL off the UI thread. It stores the bitmap in the adapter's
 * cache as a SoftReference and sends message 1, with the target view, to the adapter's handler.
 * Interruption before the download or after decoding stops it without caching or sending.
 */
package com.doodlemobile.gamecenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.widget.ImageView;

import com.doodlemobile.gamecenter.http.ImageDownloader;

import java.lang.ref.SoftReference;

class UserInfoView$UserInfoAdapter$ImageDbFetcher implements Runnable {

	private UserInfoView$UserInfoAdapter adapter;
	private String url;
	private ImageView target;

	UserInfoView$UserInfoAdapter$ImageDbFetcher(UserInfoView$UserInfoAdapter adapter, String url, ImageView target) {
		this.adapter = adapter;
		this.url = url;
		this.target = target;
	}

	public void run() {
		if (Thread.interrupted())
			return;
		byte[] bytes = ImageDownloader.fetchBytes(url);
		Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// A failed download or decode sends no message, so the view is left as it is.
		if (bitmap != null && !Thread.interrupted()) {
			adapter.bitmapCache.put(url, new SoftReference(bitmap));
			adapter.imageHandler.sendMessage(adapter.imageHandler.obtainMessage(1, target));
		}
	}
}
