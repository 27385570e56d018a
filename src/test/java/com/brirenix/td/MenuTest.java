package com.brirenix.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.doodlemobile.basket.KeyListener;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.ui.Button;
import com.doodlemobile.basket.ui.View2;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Jobs 11-17 played from the start: game menu, settings, achievements, upgrades, save and resume, results, leaderboard
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private Play play;

	@After
	public void stop() {
		play.stop();
	}

	private String text(String id) {
		return Play.text(play.view(id));
	}

	private boolean checked(String id) {
		return ((Button) play.view(id)).isChecked();
	}

	private void startGame() throws Exception {
		play = new Play();
		play.step("tap button_play_game");
		play.step("tap button_go_to_map");
		play.step("tap button_go_forward");
		play.step("tap help_clicked");
	}

	@Test
	public void gameMenuByButtonOrBackResumesRestartsOpensSettingsAndLeaves() throws Exception {
		startGame();
		play.step("tap button_option");
		assertTrue(play.shown("panel_hud"));
		String next = text("next_wave_text");
		play.step("wait 2000");
		assertEquals(next, text("next_wave_text"));
		play.step("tap close_menu");
		assertFalse(play.shown("panel_hud"));
		play.step("back");
		play.step("tap button_game_settings");
		assertTrue(play.shown("panel_hud_pausemenu") && !play.shown("panel_hud"));
		play.step("back");
		assertFalse(play.shown("panel_hud_pausemenu"));
		GameScreen game = play.main.currentGame;
		play.step("back");
		play.step("tap button_retry_map");
		assertNotSame(game, play.main.currentGame);
		assertTrue(play.shown("pause_panel") && !play.shown("panel_hud"));
		play.step("tap help_clicked");
		play.step("back");
		play.step("tap button_game_backtomenu");
		assertTrue(play.shown("panelMainMenu") && ((Button) play.view("button_resume")).isEnabled());
		play.step("tap button_resume");
		play.step("tap help_clicked");
		play.step("back");
		play.step("tap button_pause_quit");
		assertTrue(play.main.isFinishing() && GameScreen.hasSavedGame(play.main));
	}

	// what the scene queues for a frame, counted on the game's own thread
	private int drawn() throws Exception {
		RenderQueue queue = new RenderQueue();
		play.main.a((KeyListener) key -> play.main.currentGame.onRender(queue));
		play.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		play.step("wait 100");
		play.main.a((KeyListener) play.main);
		Field count = RenderQueue.class.getDeclaredField("countA");
		count.setAccessible(true);
		return count.getInt(queue);
	}

	@Test
	public void settingsToggleGridVibrationAndVolumeAndAreKeptAcrossStarts() throws Exception {
		startGame();
		play.step("tap button_option");
		play.step("tap button_game_settings");
		assertTrue(checked("button_toggle_grid") && checked("button_toggle_vibration"));
		int withGrid = drawn();
		play.step("tap button_toggle_grid");
		play.step("tap button_toggle_vibration");
		assertTrue(drawn() < withGrid);
		AudioManager audio = (AudioManager) play.main.getSystemService(Context.AUDIO_SERVICE);
		View2 bar = play.view("progress_volume");
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		play.touch(MotionEvent.ACTION_DOWN, Play.x(bar) + 140, Play.y(bar));
		play.touch(MotionEvent.ACTION_UP, Play.x(bar) + 140, Play.y(bar));
		play.step("wait 100");
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 7);
		play.stop();
		play = new Play();
		play.step("tap button_resume");
		play.step("tap help_clicked");
		play.step("tap button_option");
		play.step("tap button_game_settings");
		assertFalse(checked("button_toggle_grid") || checked("button_toggle_vibration"));
		assertFalse(Main.gridEnabled || Main.vibrationEnabled);
	}
}
