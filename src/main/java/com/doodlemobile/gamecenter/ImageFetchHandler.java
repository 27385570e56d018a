/*
 * Applies fetched avatars on the handler's thread. For message 1 it reads the URL tagged on the
 * view, looks up the cached bitmap, and if the bitmap is still held, sets it and removes the view
 * from pendingViews.
 */
package com.doodlemobile.gamecenter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

class ImageFetchHandler extends Handler
{
  private FriendsAdapter adapter;

  ImageFetchHandler(FriendsAdapter paramFriendsAdapter)
  {
    this.adapter = paramFriendsAdapter;
  }

  public void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    // Any message other than what == 1 is ignored.
    default:
      return;
    case 1:
    }
    ImageView localImageView = (ImageView)paramMessage.obj;
    if (localImageView != null)
    {
      PhotoInfo localPhotoInfo = (PhotoInfo)localImageView.getTag();
      if (localPhotoInfo == null)
        return;
      String str = localPhotoInfo.url;
      if (str == null)
        return;
      SoftReference localSoftReference = (SoftReference)this.adapter.imageCache.get(str);
      if (localSoftReference != null)
      {
        Bitmap localBitmap = (Bitmap)localSoftReference.get();
        // If the soft reference was cleared before this ran, the entry is dropped and the view
        // stays blank and pending until the next reload.
        if (localBitmap == null)
        {
          this.adapter.imageCache.remove(str);
          return;
        }
        synchronized (localImageView)
        {
          // The tag is read again under the view's lock, and the bitmap is set only if the view
          // still carries the URL that was looked up.
          localPhotoInfo = (PhotoInfo)localImageView.getTag();
          if (localPhotoInfo.url.equals(str))
          {
            localImageView.setImageBitmap(localBitmap);
            this.adapter.pendingViews.remove(localImageView);
          }
        }
      }
    }
  }
}
