/*
 * Abstract RelativeLayout base for views in the game center activity. Subclasses resolve resource
 * ids by name, write the activity's shared status text, and must implement refresh.
 */
package com.doodlemobile.gamecenter;

import android.widget.RelativeLayout;

public abstract class Scene extends RelativeLayout {

	protected GameCenterActivity activity = null;

	public Scene(GameCenterActivity activity) {
		super(activity, null);
		this.activity = activity;
	}

	final int resourceId(String type, String name) {
		return ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(activity).packageName, type, name);
	}

	public final void setStatusText(String text) {
		activity.statusText.setText(text);
	}

	public abstract void refresh();
}
