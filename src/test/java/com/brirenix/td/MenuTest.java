/*
 * Plays the app through Play's script steps to check the in-game menu, settings, achievements,
 * upgrades, saving, results and the game center. State kept across starts is checked with
 * restart(), which stops one Play and builds another inside the same test, so preferences and
 * files the first wrote are read by the second. Several tests first let the game run at x8 until
 * enemies get through.
 */
package com.brirenix.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.doodlemobile.basket.KeyListener;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.ui.Button;
import com.doodlemobile.basket.ui.Panel;
import com.doodlemobile.basket.ui.UIViewGroup;
import com.doodlemobile.basket.ui.View2;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Jobs 11-17 played from the start: game menu, settings, achievements, upgrades, save and resume, results, leaderboard
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private Play play;

	@After
	public void stop() {
		play.stop();
	}

	// the app started again, with what it saved
	private void restart() throws Exception {
		// The old Play is stopped before another Main is built; preferences and saved files stay.
		stop();
		play = new Play();
	}

	private String text(String id) {
		return Play.text(play.view(id));
	}

	private boolean checked(String id) {
		return ((Button) play.view(id)).isChecked();
	}

	/**
	 * The same route as the game tests, but through step, which also follows any activity Main
	 * starts.
	 */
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
		// The menu pauses the game: the countdown text stays the same over 2 s.
		play.step("tap button_option");
		assertTrue(play.shown("panel_hud"));
		String next = text("next_wave_text");
		play.step("wait 2000");
		assertEquals(next, text("next_wave_text"));
		play.step("tap close_menu");
		assertFalse(play.shown("panel_hud"));
		// Back opens the menu again, and from settings back closes it.
		play.step("back");
		play.step("tap button_game_settings");
		assertTrue(play.shown("panel_hud_pausemenu") && !play.shown("panel_hud"));
		play.step("back");
		assertFalse(play.shown("panel_hud_pausemenu"));
		GameScreen game = play.main.currentGame;
		play.step("back");
		// Retry replaces the GameScreen and shows the pause panel, not the menu.
		play.step("tap button_retry_map");
		assertNotSame(game, play.main.currentGame);
		assertTrue(play.shown("pause_panel") && !play.shown("panel_hud"));
		play.step("tap help_clicked");
		play.step("back");
		play.step("tap button_game_backtomenu");
		// Leaving to the main menu keeps a game to resume; quitting from the pause panel finishes
		// Main with a saved game.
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
		// The menu key is handed to a listener that renders the current scene into this queue;
		// after 100 ms Main is the listener again and the queue's private countA gives the count.
		play.main.setKeyListener((KeyListener) key -> play.main.currentGame.onRender(queue));
		play.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		play.step("wait 100");
		play.main.setKeyListener((KeyListener) play.main);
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
		// Turning the grid off must queue fewer items.
		assertTrue(drawn() < withGrid);
		AudioManager audio = (AudioManager) play.main.getSystemService(Context.AUDIO_SERVICE);
		View2 bar = play.view("progress_volume");
		// Volume starts at 7; a tap 140 px right of the bar's centre must raise it.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		play.touch(MotionEvent.ACTION_DOWN, Play.x(bar) + 140, Play.y(bar));
		play.touch(MotionEvent.ACTION_UP, Play.x(bar) + 140, Play.y(bar));
		play.step("wait 100");
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 7);
		restart();
		play.step("tap button_resume");
		play.step("tap help_clicked");
		play.step("tap button_option");
		play.step("tap button_game_settings");
		// After a restart both switches read off, in the settings and in Main's static flags.
		assertFalse(checked("button_toggle_grid") || checked("button_toggle_vibration"));
		assertFalse(Main.gridEnabled || Main.vibrationEnabled);
	}

	private void playUntil(String id) {
		// Up to 600 waits of 100 ms, then the assertion message names the id still hidden.
		for (int i = 0; i < 600 && !play.shown(id); i++) {
			play.waitFor(100);
		}
		assertTrue(id, play.shown(id));
	}

	// the game runs at x8 until enemies get through
	private void leakUntil(String id) throws Exception {
		startGame();
		for (int i = 0; i < 3; i++) {
			play.step("tap button_toggle_speed");
		}
		playUntil(id);
	}

	@Test
	public void aLeakUnlocksBreachShownInThePopupAndOnTheAchievementsScreen() throws Exception {
		leakUntil("stackPanelAchievements1");
		// Child 1 of the popup holds the achievement's name.
		assertEquals("Breach", Play.text(((Panel) play.view("stackPanelAchievements1")).getChild(1)));
		play.step("back");
		play.step("tap button_game_backtomenu");
		play.step("tap button_achievement");
		assertEquals("You completed 1 achievements of 30.", text("achievementText"));
	}

	// ffont0's glyphs are 12 high and advance 8
	@Test
	public void theModeDescriptionTakesOneLineHeightALineAndTheProgressDrawsItsParentheses() throws Exception {
		play = new Play();
		play.step("tap button_play_game");
		play.step("tap button_go_to_map");
		// Four lines of 12 px: 48.
		assertEquals(4 * 12, play.view("labelDescription").getHeight(), 0);
		play.step("back");
		play.step("back");
		play.step("tap button_achievement");
		View2 progress = ((UIViewGroup) ((UIViewGroup) play.view("list_AchievementList")).getChild(2)).getChild(2);
		assertEquals("Kill 100 footmen.(0/100)", Play.text(progress));
		// "Kill 100 footmen." is 17 glyphs and "(0/100)" 7, so 24 glyphs of 8 px give 192, the
		// parentheses included.
		assertEquals(24 * 8, progress.getWidth(), 0);
	}

	private String points() {
		return Play.text(play.root().findViewById(R.id.points_label));
	}

	private View2 upgradeButton(int row) {
		// Child 0 of a row is its buy button.
		return ((UIViewGroup) ((UIViewGroup) play.view("upgrades")).getChild(row)).getChild(0);
	}

	@Test
	public void pointsBuyAnUpgradeKeptAcrossStartsThatChangesTheNextGame() throws Exception {
		leakUntil("result_panel");
		// the game's reward, shown in the results, beside the 200 of the Breach achievement
		String reward = Play.text(((UIViewGroup) ((UIViewGroup) play.view("result_list")).getChild(1)).getChild(1));
		play.step("tap game_upgrade");
		assertTrue(play.shown("helpPanel"));
		// The 200 from Breach plus the reward: a reward of 35 shows "Points: 235".
		assertEquals("Points: " + (200 + Long.parseLong(reward)), points());
		// a list lays its rows out from its edge
		float x = Play.x(upgradeButton(1)), y = Play.y(upgradeButton(1)) - play.view("upgrades").getHeight() / 2;
		play.touch(MotionEvent.ACTION_DOWN, x, y);
		// Down and up one tick apart, as Play.tap does.
		play.waitFor(Play.TICK);
		play.touch(MotionEvent.ACTION_UP, x, y);
		play.step("wait 100");
		// The upgrade in row 1 cost the 200, leaving the reward; after a restart the points stay
		// and its button is disabled.
		assertEquals("Points: " + reward, points());
		restart();
		play.step("tap button_upgrade");
		assertEquals("Points: " + reward, points());
		assertFalse(((Button) upgradeButton(1)).isEnabled());
		play.step("back");
		play.step("tap button_play_game");
		play.step("tap button_go_to_map");
		play.step("tap button_go_forward");
		// The bought upgrade reaches the next game's rules: bunker_1 deals 2 damage.
		assertEquals(2, ((BuildingTower) GameScreen.level.findUnitType(R.id.bunker_1)).damage);
	}

	@Test
	public void aGameSavedOnLeavingComesBackAsItWasThroughResume() throws Exception {
		leakUntil("stackPanelAchievements1");
		play.step("back");
		String[] ids = { "remaining_lives", "current_money", "current_score", "target_text" };
		String[] before = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			before[i] = text(ids[i]);
		}
		// The HUD texts and the unit count must come back the same after quit, restart and resume.
		int units = play.main.currentGame.board.getChildCount();
		play.step("tap button_pause_quit");
		restart();
		play.step("tap button_resume");
		for (int i = 0; i < ids.length; i++) {
			assertEquals(before[i], text(ids[i]));
		}
		assertEquals(units, play.main.currentGame.board.getChildCount());
	}

	@Test
	public void aSaveCutShortInItsUnitsResumesOnItsMap() throws Exception {
		startGame();
		play.step("drag bunker_1 300 250");
		play.step("tap button_option");
		play.step("tap button_pause_quit");
		Path save = play.main.getFileStreamPath("GAME.SAV").toPath();
		stop();
		// the header, the entry count and the first entry's tag
		Files.write(save, Arrays.copyOf(Files.readAllBytes(save), 33));
		play = new Play();
		play.step("tap button_resume");
		play.step("tap help_clicked");
		play.step("wait 2000");
		// The $10 left after the bunker survives the cut, and 2 s in the wave countdown is under
		// 10000.
		assertEquals("$10", text("current_money"));
		assertTrue(play.main.currentGame.levelState.countdown < 10000);
	}

	@Test
	public void gameOverShowsTheResultsSubmitsTheScoreAndStartsANewGame() throws Exception {
		leakUntil("result_panel");
		View2 rows = play.view("result_list");
		// Row 0 holds the final score, row 1 the reward points.
		assertEquals("Final Score :", Play.text(((UIViewGroup) ((UIViewGroup) rows).getChild(0)).getChild(0)));
		assertEquals("Reward Points", Play.text(((UIViewGroup) ((UIViewGroup) rows).getChild(1)).getChild(0)));
		play.step("tap submit_score");
		// Submitting shows a ProgressDialog and starts the game center, which follow put on top.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals("com.doodlemobile.gamecenter.GameCenterActivity", play.top());
		play.step("back");
		play.step("tap game_new_game");
		// After a new game there is nothing to resume.
		assertTrue(play.shown("panelMainMenu") && !((Button) play.view("button_resume")).isEnabled());
	}

	@Test
	public void leaderboardWithoutASavedGameOpensTheGameCenterStraightAway() throws Exception {
		play = new Play();
		// With no saved game the game center opens and no progress dialog is shown.
		play.step("tap button_leaderboard");
		assertEquals("com.doodlemobile.gamecenter.GameCenterActivity", play.top());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}
}
