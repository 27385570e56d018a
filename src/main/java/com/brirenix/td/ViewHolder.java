package com.brirenix.td;

import com.doodlemobile.basket.ui.AnimationView;
import com.doodlemobile.basket.ui.TextView;

/**
 * Groups an item's id, numeric arguments, texts and unlock flag with the views that display them.
 */
final class ViewHolder {
	boolean unlocked;
	String title;
	String subtitle;

	int id;
	int arg0;
	int type;
	int arg1;

	AnimationView icon;
	TextView nameLabel;
	TextView valueLabel;
}
