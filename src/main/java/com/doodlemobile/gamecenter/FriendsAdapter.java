/*
 * Builds the rows of the friends list from Friends entries and loads avatar bitmaps in the
 * background. Marker user ids choose one of three row layouts. Bitmaps are cached per URL as soft
 * references in imageCache. A row whose bitmap is missing goes into pendingViews and, unless the
 * list is flinging, is queued on the owner's shared pool as an ImageDbFetcher. That fetcher fills
 * the cache and posts message 1 to imageHandler, which sets the bitmap. cancelImageLoads and
 * FriendsScrollListener stop and restart this work.
 */
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.doodlemobile.gamecenter.model.CurrentUser;
import com.doodlemobile.gamecenter.util.AvatarUrls;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Executors;

final class FriendsAdapter extends ArrayAdapter
{
  final FriendsView owner;
  /**
   * Maps avatar URL to a SoftReference of its Bitmap, so the garbage collector may clear entries,
   * which are then dropped and fetched again.
   */
  HashMap imageCache = null;
  /**
   * Image views still waiting for a bitmap; entries are removed only by ImageFetchHandler once a
   * bitmap is set.
   */
  HashSet pendingViews = null;
  private LayoutInflater inflater;
  private LayoutInflater itemInflater = null;
  private ImageDbFetcher imageFetcher;
  ImageFetchHandler imageHandler = null;

  public FriendsAdapter(FriendsView friendsview, Context context, int i, ArrayList arraylist) {
	super(context, i, arraylist);
	owner = friendsview;
	inflater = (LayoutInflater)owner.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	itemInflater = (LayoutInflater)owner.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	imageHandler = new ImageFetchHandler(this);
	imageCache = new HashMap();
	pendingViews = new HashSet();
  }

  /**
   * Reads the URL from the PhotoInfo tag set in getView; a view with no tag or no URL is skipped.
   */
  final void loadImage(ImageView paramImageView)
  {
	PhotoInfo localPhotoInfo = (PhotoInfo)paramImageView.getTag();
	if (localPhotoInfo != null) {
		String str = localPhotoInfo.url;
		if (str != null) {
			imageFetcher = new ImageDbFetcher(this, str, paramImageView);
			// The pool is static on FriendsView and created lazily with three threads, so
			// creating, using and shutting it down all lock on the activity, the same lock
			// cancelImageLoads takes.
			synchronized (this.owner.activity)
			{
				if (owner.executor == null)
					owner.executor = Executors.newFixedThreadPool(3);
			
				owner.executor.execute(imageFetcher);
			}
		}
	}
  }

  public final void cancelImageLoads()
  {
	  synchronized (owner.activity) {
		  if (owner.executor != null) {
			  // shutdownNow interrupts running fetchers, and nulling the field makes the next
			  // loadImage build a new pool.
			  owner.executor.shutdownNow();
			  owner.executor = null;
		  }
	  }
	  // Drops bitmap messages already posted but not yet handled; those views stay in pendingViews
	  // and are loaded again on the next non-fling scroll state.
	  imageHandler.removeMessages(1);
  }

  /**
   * A fresh row view is inflated on every call, so the passed-in view is not reused.
   */
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
	Friends localFriends = (Friends)getItem(paramInt);
	// The marker ids come from FriendsView.parseFriends; marker rows get their own layouts and no
	// click listener or image.
	if (localFriends.getUserId().equals("---------------fengexian---------------")) {
		paramView = this.itemInflater.inflate(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(this.owner.activity).packageName, "layout", "dm_friends_not_play_the_same_game_title"), null);
	}
	else if (localFriends.getUserId().equals("---------------nofriendsplaythesamegame---------------")) 
	{
		paramView = this.itemInflater.inflate(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(this.owner.activity).packageName, "layout", "dm_friends_listitem_title"), null);
		((TextView)paramView.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(this.owner.activity).packageName, "id", "title"))).setText("No Friends Play The Same Game");
	}
	else
	{
		paramView = this.itemInflater.inflate(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(this.owner.activity).packageName, "layout", "dm_friends_listitem"), null);
		RelativeLayout itemLayout = (RelativeLayout)paramView.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(this.owner.activity).packageName, "id", "friend_item"));
		ImageView localImageView = (ImageView)paramView.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(this.owner.activity).packageName, "id", "friend_image"));
		((TextView)paramView.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(this.owner.activity).packageName, "id", "friend_name"))).setText(localFriends.getName());
		itemLayout.setBackgroundResource(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(this.owner.activity).packageName, "color", "dm_frame2"));
		// The current user's own row gets no listener, so tapping it does not open the user-info
		// scene.
		if (!localFriends.getUserId().equals(CurrentUser.getUserId())) 
			paramView.setOnClickListener(new FriendClickListener(this, localFriends));
		
		if (localFriends.hasAvatar() == true)
		{
			String str = AvatarUrls.buildIconUrl(localFriends.getUserId());
			// The tag ties the view to its URL; ImageFetchHandler reads it back before setting a
			// bitmap.
			localImageView.setTag(new PhotoInfo(paramInt, str));
			localImageView.setVisibility(View.VISIBLE);
			Bitmap localBitmap = null;
			SoftReference localSoftReference = (SoftReference)this.imageCache.get(str);
			if (localSoftReference != null)
			{
				localBitmap = (Bitmap)localSoftReference.get();
				// A cleared soft reference is removed, so the URL counts as uncached and is
				// fetched again below.
				if (localBitmap == null)
					this.imageCache.remove(str);
			}
			if (localBitmap == null)
			{
				// The image stays blank until a fetched bitmap arrives.
				localImageView.setImageBitmap(null);
				this.pendingViews.add(localImageView);
				// During a fling the fetch is deferred; the view stays pending until the scroll
				// listener reloads it.
				if (this.owner.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
					loadImage(localImageView);
			}
			else
			{
				localImageView.setImageBitmap(localBitmap);
			}
		}
	}
	return paramView;
  }
}
