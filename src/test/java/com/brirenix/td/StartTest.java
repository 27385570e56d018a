/*
 * Plays the game app through a Play driver from a cold start and checks what the player sees: the
 * main menu, the promotion dialog, the resume button and map locks that depend on a save file and
 * achievements, mode and level choice, the start of a game, the leaderboard, and the back key on
 * each screen. Tests that need a save or an achievement write GAME.SAV or the ACHIEVEMENTS
 * preferences into the application context before constructing Play, because the assertions made
 * right after start already depend on them. Each test makes its own Play, and the @After method
 * stops it.
 */
package com.brirenix.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.doodlemobile.basket.LittleEndianWriter;
import com.doodlemobile.basket.ui.Button;
import com.doodlemobile.gamecenter.PromoteDialog;
import com.doodlemobile.gamecenter.model.CurrentUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// Jobs 1-4 and 18 played from the start: menus, map and mode select, starting a game, the back key and Exit
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Assigned at the start of every test; stop() dereferences it afterwards, so a new test that
	 * never sets it fails in teardown with a NullPointerException.
	 */
	private Play play;

	@After
	public void stop() {
		play.stop();
	}

	/**
	 * Casts to the engine's Button, so it throws ClassCastException when the id names any other
	 * kind of view.
	 */
	private boolean enabled(String id) {
		return ((Button) play.view(id)).isEnabled();
	}

	private String text(String id) {
		return Play.text(play.view(id));
	}

	@Test
	public void startShowsTheMainMenuWithResumeGreyedWithoutASave() throws Exception {
		play = new Play();
		assertTrue(play.shown("button_play_game") && play.shown("button_exit"));
		assertFalse(play.shown("mapSelectPanel"));
		// No GAME.SAV is written in this test, and with none the resume button starts disabled.
		assertFalse(enabled("button_resume"));
	}

	@Test
	public void aFirstStartShowsThePromotionWhoseOkOpensThePromotedGame() throws Exception {
		// The CurrentUser is created on the application before Play starts; the test then expects
		// the latest dialog to be a showing PromoteDialog.
		new CurrentUser(RuntimeEnvironment.getApplication());
		play = new Play();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PromoteDialog && dialog.isShowing());
		dialog.findViewById(R.id.dm_dialog_ok).performClick();
		// The expected value is the action and the data of the intent that the OK click started,
		// joined by a space.
		assertEquals("android.intent.action.VIEW market://details?id=com.example.other", play.top());
	}

	@Test
	public void playOverASaveAsksFirstAndMapsStayLockedUntilTheirAchievements() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A save of one int, 3, is written before Play starts; with it the resume button is
		// enabled and Play asks for confirmation before a new game.
		LittleEndianWriter save = new LittleEndianWriter(context.openFileOutput("GAME.SAV", 0));
		save.writeInt(3);
		save.close();
		// commit() stores the flag synchronously, before Play is constructed; with S_6000 set the
		// canyon map opens, while heightland, without its flag, stays locked.
		context.getSharedPreferences("ACHIEVEMENTS", 0).edit().putBoolean("S_6000", true).commit();
		play = new Play();
		assertTrue(enabled("button_resume"));
		play.tap("button_play_game");
		assertTrue(play.shown("aboutPanel"));
		play.tap("restart_confirm_yes");
		assertTrue(play.shown("mapSelectPanel") && !play.shown("aboutPanel") && !play.shown("panelMainMenu"));
		assertTrue(enabled("button_canyon") && !play.shown("icon_locked_canyon"));
		assertTrue(!enabled("button_heightland") && play.shown("icon_locked_heightland"));
		play.tap("button_canyon");
		play.tap("button_go_to_map");
		play.tap("button_go_forward");
		// Choosing the canyon and starting gives map index 1.
		assertEquals(1, play.main.currentGame.mapIndex);
	}

	@Test
	public void leaderboardButtonSubmitsTheSavedScoreAndOpensTheGameCenterAtItsRank() throws Exception {
		// Five ints followed by a long: the assertions expect 1234 as the player's score, so the
		// long after the five ints is what the button submits.
		LittleEndianWriter save = new LittleEndianWriter(RuntimeEnvironment.getApplication().openFileOutput("GAME.SAV", 0));
		for (int i = 0; i < 5; i++) {
			save.writeInt(3);
		}
		save.writeLong(1234);
		save.close();
		play = new Play();
		// step takes a command string: a verb, optionally followed by a view id.
		play.step("tap button_leaderboard");
		play.step("tap leaderboards");
		assertEquals("com.doodlemobile.gamecenter.GameCenterActivity", play.top());
		assertEquals("#1", ((TextView) play.onTop().findViewById(R.id.myscore_rank)).getText().toString());
		assertEquals("1234", ((TextView) play.onTop().findViewById(R.id.myscore_thisscore)).getText().toString());
		play.step("back");
		// Back from the game center returns to the Main activity with the main menu shown.
		assertTrue(play.top().equals("Main") && play.shown("panelMainMenu"));
	}

	@Test
	public void customizeOffersTheOpenModeAndALevelWithinTheUpgradeLimit() throws Exception {
		play = new Play();
		// Without a save, Play goes straight to map select, and go_to_map opens the mode panel,
		// where only the epic battle mode is offered.
		play.tap("button_play_game");
		play.tap("button_go_to_map");
		assertTrue(play.shown("button_epicbattle") && !play.shown("button_endless") && !play.shown("button_siegemode"));
		// Eleven presses leave the counter at 010, so at least the last press is held by the limit
		// of ten; the counter is shown zero-padded to three digits.
		for (int i = 0; i < 11; i++) {
			play.tap("button_level_up");
		}
		assertEquals("010", text("button_level_counter"));
		play.tap("button_level_down");
		assertEquals("009", text("button_level_counter"));
		// Cancel closes the mode panel and returns to map select; the level chosen before it, 9,
		// is still used when the game starts, giving Level: 9-1.
		play.tap("button_cancel");
		assertTrue(play.shown("mapSelectPanel") && !play.shown("confirmPanel"));
		play.tap("button_go_to_map");
		play.tap("button_go_forward");
		assertEquals("Level: 9-1", text("target_text"));
	}

	@Test
	public void startingAGameShowsMapHudAndHelpUntilTapped() throws Exception {
		play = new Play();
		play.tap("button_play_game");
		play.tap("button_go_to_map");
		play.tap("button_go_forward");
		// The board's scene is the current game object itself.
		assertSame(play.main.currentGame, play.main.currentGame.board.getScene());
		assertTrue(play.shown("pause_panel") && play.shown("remaining_lives") && play.shown("tower_panel"));
		// A new game starts with 20 lives.
		assertEquals("20", text("remaining_lives"));
		// The help overlay is tapped away after a two-second wait, and after that tap the pause
		// panel is hidden.
		play.waitFor(2000);
		play.tap("help_clicked");
		assertFalse(play.shown("pause_panel"));
		String countdown = text("next_wave_text");
		play.waitFor(2000);
		// compareTo works on the texts character by character, so a lower count reads as smaller
		// when both strings have the same length, for example 9 against 7.
		assertTrue(countdown + " counts down", text("next_wave_text").compareTo(countdown) < 0);
	}

	@Test
	public void backLeadsOutOfEachScreenAndExitEnds() throws Exception {
		play = new Play();
		play.tap("button_play_game");
		play.tap("button_go_to_map");
		play.back();
		assertTrue(play.shown("mapSelectPanel") && !play.shown("confirmPanel"));
		play.back();
		assertTrue(play.shown("panelMainMenu") && !play.shown("mapSelectPanel"));
		play.tap("button_achievement");
		play.back();
		assertTrue(play.shown("panelMainMenu") && !play.shown("achievementsPanel"));
		play.tap("button_play_game");
		play.tap("button_go_to_map");
		play.tap("button_go_forward");
		// In a game, the first back hides the pause panel, the second leaves the HUD shown and the
		// third hides it; the Option button then offers the way back to the menu.
		play.back();
		assertFalse(play.shown("pause_panel"));
		play.back();
		assertTrue(play.shown("panel_hud"));
		play.back();
		assertFalse(play.shown("panel_hud"));
		play.tap("button_option");
		play.tap("button_game_backtomenu");
		// Leaving a started game makes resume available on the main menu.
		assertTrue(play.shown("panelMainMenu") && enabled("button_resume"));
		play.back();
		// Back on the main menu finishes the Main activity.
		assertTrue(play.main.isFinishing());
	}
}
