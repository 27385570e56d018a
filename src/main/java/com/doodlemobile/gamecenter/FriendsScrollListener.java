/*
 * Drives avatar loading from the list's scroll state and stores that state in FriendsView, where
 * getView reads it.
 */
package com.doodlemobile.gamecenter;

import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.Iterator;

class FriendsScrollListener implements AbsListView.OnScrollListener
{
  private FriendsView owner;

  FriendsScrollListener(FriendsView paramFriendsView)
  {
    this.owner = paramFriendsView;
  }

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
  }

  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
	  owner.scrollState = scrollState;
	  // Entering a fling stops all fetches. Any other state resubmits every view in pendingViews,
	  // including views already queued, because the set is cleared only as bitmaps are applied.
	  if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
	  {
		  // Returns early until bindAdapter has created an adapter.
		  if (owner.adapter == null) {
			  return;
		  }
		  owner.adapter.cancelImageLoads();
	  }
	  else
	  {
		  if (owner.adapter == null) {
			  return;
		  }
		  Iterator localIterator = owner.adapter.pendingViews.iterator();
		  while (localIterator.hasNext())
		  {
			  ImageView pendingView = (ImageView)localIterator.next();
			  owner.adapter.loadImage(pendingView);
		  }
	  }
  }
}
