package com.brirenix.td;

import com.doodlemobile.basket.ui.AnimationView;
import com.doodlemobile.basket.ui.TextView;

final class ViewHolder {
	boolean unlocked;
	String title;
	String subtitle;

	int count;
	int cost;
	int level;
	int maxLevel;

	AnimationView icon;
	TextView nameLabel;
	TextView valueLabel;
}
