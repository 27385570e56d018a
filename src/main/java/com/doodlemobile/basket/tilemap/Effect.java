package com.doodlemobile.basket.tilemap;

import com.doodlemobile.basket.graphics.Animation;

public final class Effect {
	public int type;
	public boolean repeatable = true;
	public float chance;
	public int delay;
	public int value;
	public int amount;
	
	public Record target;
	public Animation animation;
	public Effect[] children;
	
	public boolean enabled = true;
}
