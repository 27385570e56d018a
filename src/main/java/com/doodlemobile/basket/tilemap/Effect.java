/*
 * Plain data for one skill effect: type chooses how EffectApplier applies it, and children holds
 * effects applied later, when a projectile arrives.
 */
package com.doodlemobile.basket.tilemap;

import com.doodlemobile.basket.graphics.Animation;

public final class Effect {
	public int type;
	public boolean repeatable = true;
	public float chance;
	public int actionId;
	public int value;
	public int amount;
	
	public Record buff;
	public Animation animation;
	public Effect[] children;
	
	public boolean enabled = true;
}
