/*
 * Plays short sounds through a SoundPool and controls one MediaPlayer for music. load records each
 * resource id beside its pool id in parallel arrays and skips duplicates; play looks the pool id
 * up by resource id. play is refused while the public static anySoundPlaying flag is true, and a
 * successful call sets that flag itself. pause and resume set a shared flag and then bring the
 * music state in line.
 */
package com.doodlemobile.basket.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

public final class SoundManager {
	/**
	 * Parallel arrays where index i pairs a resource id with its pool id; soundCount entries are
	 * in use, out of a fixed 64.
	 */
	private int[] soundIds = new int[64];
	private int[] resourceIds = new int[64];
	private int soundCount = 0;
	private boolean soundEnabled = true;
	private MediaPlayer music;
	private boolean musicEnabled = true;
	private boolean paused = false;
	private SoundPool soundPool;
	private float volume = 1;
	
	private void updateMusic(){
		if(music==null) {
			return;
		}
		
		// Music should play only when enabled and not paused; start and pause are called only when
		// the state actually changes.
		boolean shouldPlay = musicEnabled && !paused;
		Log.d("Basket", "1");
		if(shouldPlay && !music.isPlaying()) {
			Log.d("Basket", "2");
			music.start();
		}
		else if(!shouldPlay && music.isPlaying()) {
			Log.d("Basket", "3");
			music.pause();
		}
	}
	
	
	public final int play(int resId, float volume){
		// Skipped calls return 0 and leave the flag unchanged.
		if(soundEnabled && !paused && !anySoundPlaying) {
			anySoundPlaying = true;
			int actualId = 0;
			int i=0;
			while(i<soundCount) {
				if(resourceIds[i]==resId) {
					break;
				}
				i++;
			}
			// A resource id that was never loaded leaves actualId at 0, and that value is passed
			// to SoundPool.
			if(i<soundCount)
				actualId = soundIds[i];
			return soundPool.play(actualId, volume, volume, 1, 0, 1.0f);
		}
		return 0;
	}
	
	/**
	 * Returns the new pool id, or -1 when the resource id is already loaded.
	 */
	public final int load(Context context, int resId){
		boolean exists = false;
		for(int i=0;i<soundCount;i++) {
			if(resourceIds[i]==resId) {
				exists = true;
				break;
			}
		}
		
		if(!exists) {
			int soundId = soundPool.load(context, resId, 1);
			soundIds[soundCount] = soundId;
			resourceIds[soundCount] = resId;
			soundCount++;
			return soundId;
		}
		
		return -1;
	}

	public final void setSoundEnabled(boolean enabled){
		soundEnabled = enabled;
	}

	public final boolean isSoundEnabled() {
		return soundEnabled;
	}

	public final void pause() {
		paused = true;
		
		updateMusic();
	}

	public final void resume() {
		paused = false;
		
		updateMusic();
	}

	public SoundManager(){
		this(10);
	}

	public static boolean anySoundPlaying = false;
	public SoundManager(int num){
		// num is the maximum number of streams played at once, on the music stream with quality 0.
		this.soundPool = new SoundPool(num, AudioManager.STREAM_MUSIC, 0);
	}
}
