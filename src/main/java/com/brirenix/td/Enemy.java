/*
 * Enemy type read from layout attributes: reward value, the "+value" label, walk and death sounds
 * with their volumes, and a walk-sound cooldown. A value of -1 marks a sound as absent. Sound
 * loading and death playback skip absent sounds.
 */
package com.brirenix.td;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Random;

import com.doodlemobile.basket.sound.SoundManager;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.tilemap.Unit;
import com.doodlemobile.basket.tilemap.UnitFactory;
import com.doodlemobile.basket.tilemap.UnitType;
import com.doodlemobile.basket.tilemap.UnitTypeRegistry;

public final class Enemy extends UnitType implements UnitFactory {
	public long walkSoundCooldown = 1000;

	/**
	 * Static, so every Enemy type shares one generator for the death-sound coin flip.
	 */
	private static Random random = new Random();

	public Enemy(ResourceLoader context, AttributeSet attrs,
			UnitTypeRegistry widgetRegistry) {
		super(context, attrs, widgetRegistry);

		factory = this;
		value = attrs.getAttributeIntValue(null, "value", 1);
		// Value 5 gives the label "+5".
		label = "+" + value;
		walkSound = attrs.getAttributeResourceValue(null, "walk_sound", -1);
		walkVolume = attrs.getAttributeFloatValue(null, "walk_volume", 1.f);
		deathSound = attrs.getAttributeResourceValue(null, "death_sound", -1);
		deathVolume = attrs.getAttributeFloatValue(null, "death_volume", 1.f);
		deathSound2 = attrs.getAttributeResourceValue(null, "death_sound2", -1);
		deathVolume2 = attrs
				.getAttributeFloatValue(null, "death_volume2", 1.f);
		// Defaults to 1000 when the "walksoundcd" attribute is absent.
		walkSoundCooldown = attrs.getAttributeIntValue(null, "walksoundcd",
				1000);
	}

	@Override
	public final Unit createUnit(ResourceLoader context) {
		return new Tower(context);
	}

	public int value;
	public int walkSound;
	public float walkVolume;
	private int deathSound;
	private float deathVolume;
	private float deathVolume2;
	private int deathSound2;
	public String label;

	public final void playDeathSound(SoundManager soundPlayer) {
		if (deathSound == -1 && deathSound2 == -1) {
			return;
		}

		int sound;
		float volume;
		// When both sounds exist, a coin flip picks one. When only one exists, it is always used.
		if (deathSound != -1 && (deathSound2 == -1 || (random.nextInt(2) == 0))) {
			sound = deathSound;
			volume = deathVolume;
		} else {
			sound = deathSound2;
			volume = deathVolume2;
		}

		soundPlayer.play(sound, volume);
	}

	public final void loadSounds(SoundManager soundPlayer, Context context) {
		if (walkSound != -1) {
			soundPlayer.load(context, walkSound);
		}
		if (deathSound != -1) {
			soundPlayer.load(context, deathSound);
		}
		if (deathSound2 != -1) {
			soundPlayer.load(context, deathSound2);
		}
	}
}
