/*
 * Handles each message by looking up the view's current URL in the soft-reference cache; if the
 * bitmap is still held, it sets it and removes the view from the pending views.
 */
package com.doodlemobile.gamecenter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

class UserInfoView$UserInfoAdapter$ImageFetchHandler extends Handler {

	private UserInfoView$UserInfoAdapter adapter;

	UserInfoView$UserInfoAdapter$ImageFetchHandler(UserInfoView$UserInfoAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		ImageView view = (ImageView) msg.obj;
		// The URL is read again from the view's tag, not taken from the fetch.
		String url = ((PhotoInfo) view.getTag()).url;
		SoftReference ref = (SoftReference) adapter.bitmapCache.get(url);
		Bitmap bitmap = ref == null ? null : (Bitmap) ref.get();
		// A soft reference the collector has cleared yields null, and the view is left unchanged.
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			adapter.pendingViews.remove(view);
		}
	}
}
