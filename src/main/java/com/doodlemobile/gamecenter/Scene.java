package com.doodlemobile.gamecenter;

import android.widget.RelativeLayout;

public abstract class Scene extends RelativeLayout {

	protected GameCenterActivity activity = null;

	public Scene(GameCenterActivity activity) {
		super(activity, null);
	}

	public final void setStatusText(String text) {
		activity.statusText.setText(text);
	}

	public abstract void refresh();
}
