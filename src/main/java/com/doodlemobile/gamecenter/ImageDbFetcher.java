/*
 * Background job for one avatar: it downloads the bytes for its URL, decodes them, stores a soft
 * reference in the adapter's cache and posts message 1, carrying the target view, to imageHandler.
 */
package com.doodlemobile.gamecenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.widget.ImageView;

import com.doodlemobile.gamecenter.http.ImageDownloader;

import java.lang.ref.SoftReference;

class ImageDbFetcher
  implements Runnable
{
  private FriendsAdapter adapter;
  private String url;
  private ImageView target;

  public ImageDbFetcher(FriendsAdapter paramFriendsAdapter, String urlstring, ImageView view)
  {
    this.adapter = paramFriendsAdapter;
    this.url = urlstring;
    this.target = view;
  }

  public void run()
  {
    // Exits before downloading if the worker thread was interrupted, as shutdownNow does to
    // running jobs; the check also clears the flag.
    if (Thread.interrupted())
      return;
	Bitmap localBitmap = null;
	byte[] bytes = null;
	try {
		bytes = ImageDownloader.fetchBytes(url);
		// Empty or null downloads leave the bitmap null, so nothing is cached or posted.
		if ((bytes != null) && (bytes.length > 0))
			localBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	} catch (OutOfMemoryError localOutOfMemoryError) {
	}
	if (localBitmap != null) {
		// The bitmap is cached even if the job is interrupted after decoding, so a later getView
		// finds it without fetching again.
		this.adapter.imageCache.put(this.url, new SoftReference(localBitmap));
		if (!Thread.interrupted()) {
			Message localMessage = new Message();
			localMessage.what = 1;
			localMessage.obj = this.target;
			this.adapter.imageHandler.sendMessage(localMessage);
		}
	}
  }
}
