/*
 * Binds a list of UserInfo rows to views whose layout depends on each row's type: title rows for
 * types 3 and 2, friend rows for type 1 and more-game rows for type 0. Each image view is tagged
 * with a PhotoInfo holding its URL. getView first looks the URL up in bitmapCache. On a miss it
 * clears the image, records the view in pendingViews and, unless the list is flinging, calls
 * loadImage, which queues an ImageDbFetcher on the owner's shared executor. stopFetching shuts
 * that executor down and drops handler messages with code 1, and both methods lock on the owner's
 * activity.
 */
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.doodlemobile.gamecenter.util.AvatarUrls;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Executors;

final class UserInfoView$UserInfoAdapter extends ArrayAdapter
{
	/**
	 * Holds only the most recently created fetcher, because every loadImage call overwrites it.
	 */
	private UserInfoView$UserInfoAdapter$ImageDbFetcher dbFetcher;
    private LayoutInflater inflater;
    private LayoutInflater secondInflater;
    /**
     * Maps an image URL to a SoftReference of its Bitmap, so the garbage collector can clear
     * entries; getView removes cleared entries when it meets them.
     */
    HashMap bitmapCache = null;
    /**
     * Image views currently shown without a bitmap; being a set, a view added again is stored
     * once.
     */
    HashSet pendingViews = null;
    /**
     * Handler built around this adapter; stopFetching removes its messages with code 1.
     */
    UserInfoView$UserInfoAdapter$ImageFetchHandler imageHandler;
    final UserInfoView owner;

    public UserInfoView$UserInfoAdapter(UserInfoView userInfoView, Context inContext, int inViewID, ArrayList object)
    {
        super(inContext, inViewID, object);
        owner = userInfoView;
        inflater = (LayoutInflater)owner.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        secondInflater = (LayoutInflater)owner.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageHandler = new UserInfoView$UserInfoAdapter$ImageFetchHandler(this);
        bitmapCache = new HashMap();
        pendingViews = new HashSet();
    }

    final void loadImage(ImageView iv)
    {
        // A view without a PhotoInfo tag, or whose tag has a null url, is silently skipped.
        PhotoInfo photoinfo = (PhotoInfo)iv.getTag();
        if(photoinfo == null)
            return;
        String s = photoinfo.url;
        if(s == null)
        {
            return;
        } else
        {
        	Log.w("sendFetchImageMessage", "sendFetchImageMessage");
        	dbFetcher = new UserInfoView$UserInfoAdapter$ImageDbFetcher(this, s, iv);
        	// Taking the same lock as stopFetching means execute is never called on a pool that
        	// stopFetching has shut down but not yet set to null.
        	synchronized(owner.activity){
        		// The pool is created lazily with three threads and recreated here after
        		// stopFetching has cleared it.
        		if ( owner.imageExecutor == null ) 
        			owner.imageExecutor = Executors.newFixedThreadPool(3);
        		Log.w("sendFetchImageMessage", "Running...");
        		owner.imageExecutor.execute(dbFetcher);
        	}
            return;
        }
    }

    // Starts loading every image view that is still waiting for its bitmap
    static void loadPendingImages(UserInfoView$UserInfoAdapter adapter)
    {
        for (Object pending : adapter.pendingViews)
            adapter.loadImage((ImageView) pending);
    }
    
    public final void stopFetching(){
    	synchronized(owner.activity) {
    		if (owner.imageExecutor != null) {
    			// shutdownNow interrupts running fetchers and discards queued ones, and clearing
    			// the field lets the next loadImage start a fresh pool.
    			owner.imageExecutor.shutdownNow();
    			owner.imageExecutor = null;
    		}
    	}
    	imageHandler.removeMessages(1);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is never reused: each known type inflates a new view, and a type other than
        // 0 to 3 returns convertView unchanged, possibly null.
        android.view.View view = convertView;
        final UserInfo ui = (UserInfo)getItem(position);
       	Log.w("UserInfoView", "bind view... :  " + position + " "+ ui.type);
       	// Type 3 is a section title showing the dm_games_played string; type 2 below uses the same
       	// layout with dm_friends.
       	if(ui.type == 3)
       	{
       		view = secondInflater.inflate(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(owner.activity).packageName, "layout", "dm_darkblue_title"),null);
       		TextView tvTitle = (TextView) view.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(owner.activity).packageName, "id", "title"));
       		tvTitle.setText(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(owner.activity).packageName, "string", "dm_games_played") );
       	} else
        if(ui.type == 2)
        {
        	view = secondInflater.inflate(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(owner.activity).packageName, "layout", "dm_darkblue_title"),null);
        	TextView tvTitle = (TextView) view.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(owner.activity).packageName, "id", "title"));
            tvTitle.setText(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(owner.activity).packageName, "string", "dm_friends") );
        }else
        if(ui.type == 1)
        {
            view = secondInflater.inflate(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(owner.activity).packageName, "layout", "dm_friends_listitem"),null);
            Log.i("ORDERADAPTER","view is null");
            RelativeLayout bg = (RelativeLayout) view.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(owner.activity).packageName, "id", "friend_item") );
            final ImageView imv = (ImageView) view.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(owner.activity).packageName, "id", "friend_image") );
            TextView tvName = (TextView) view.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(owner.activity).packageName, "id", "friend_name") );
            tvName.setText(ui.name);
            bg.setBackgroundResource(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(owner.activity).packageName, "color", "dm_frame2"));
            // Only verified friends get an avatar, with the icon URL built from ui.id; for others
            // the image view is left as inflated.
            if(ui.verified)
            {
            	final String iconUrl = AvatarUrls.buildIconUrl(ui.id);
                // The tag carries the position and URL that loadImage later reads back from the
                // view.
                imv.setTag(new PhotoInfo(position, iconUrl));
            	imv.setVisibility(View.VISIBLE);
            	Bitmap bitmap = null;
            	SoftReference softreference = (SoftReference)bitmapCache.get(iconUrl);
            	if(softreference != null)
            	{
            		bitmap = (Bitmap)softreference.get();
            		// The soft reference was cleared, so the stale entry is dropped and the miss
            		// path below fetches the image again.
            		if(bitmap == null)
            			bitmapCache.remove(iconUrl);
            	}
            	if(bitmap == null)
            	{
            		imv.setImageBitmap(null);
            		pendingViews.add(imv);
            		// While flinging, the view only stays in pendingViews, so loadPendingImages
            		// can start it later.
            		if(owner.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
            			loadImage(imv);
            	} else
            	{
            		imv.setImageBitmap(bitmap);
            	}
            }
        }else if(ui.type == 0){
        	view = secondInflater.inflate(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(owner.activity).packageName, "layout", "dm_moregame_listitem"),null);
            Log.i("ORDERADAPTER","view is null");
            RelativeLayout bg = (RelativeLayout) view.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(owner.activity).packageName, "id", "more_game_item") );
        	final ImageView imv = (ImageView) view.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(owner.activity).packageName, "id", "moregame_image") );
            TextView t_companyname = (TextView) view.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(owner.activity).packageName, "id", "moregame_companyname") );
            TextView t_gamename = (TextView) view.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(owner.activity).packageName, "id", "moregame_gamename") );
            t_gamename.setText(ui.firstName);
            t_companyname.setText(ui.lastName);
            bg.setBackgroundResource(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(owner.activity).packageName, "color", "dm_frame1"));
            // Tapping the row opens ui.email as a URI with ACTION_VIEW and then finishes the
            // activity.
            view.setOnClickListener(new View.OnClickListener(){
            	@Override
            	public void onClick(View v){
            		Intent it = new Intent(Intent.ACTION_VIEW);
    				it.setData(Uri.parse(ui.email));
    				owner.activity.startActivity(it);
    				owner.activity.finish();
    			}
    		});
            // Rows with a null avatarUrl keep the image view as inflated; otherwise the cache and
            // fetch steps match the friend branch.
            if(ui.avatarUrl != null)
            {
            	imv.setTag(new PhotoInfo(position, ui.avatarUrl));
            	imv.setVisibility(View.VISIBLE);
            	Bitmap bitmap = null;
            	SoftReference softreference = (SoftReference)bitmapCache.get(ui.avatarUrl);
            	if(softreference != null)
            	{
            		bitmap = (Bitmap)softreference.get();
            		if(bitmap == null)
            			bitmapCache.remove(ui.avatarUrl);
            	}
            	if(bitmap == null)
            	{
            		imv.setImageBitmap(null);
            		pendingViews.add(imv);
            		if(owner.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
            			loadImage(imv);
            	} else
            	{
            		imv.setImageBitmap(bitmap);
            	}
            }
        }

        return view;
    }

 
}
