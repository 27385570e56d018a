/*
 * Plays real games through Play: each test starts Main, taps through to a map with optional extra
 * taps, then drives the running GameScreen by taps, drags and waits while reading HUD texts and
 * board units. Money is raised through GameScreen's private setMoney by reflection, and
 * preferences are committed before start so the new app reads them.
 */
package com.brirenix.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.doodlemobile.basket.tilemap.Unit;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Jobs 5-10 played from the start: waves and leaks, building, kills, select/upgrade/sell, HUD, pause/speed/zoom/pan/pinch
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
	private Play play;
	private GameScreen game;

	@After
	public void stop() {
		play.stop();
	}

	/**
	 * Extra taps come after button_go_to_map and before button_go_forward, as with
	 * start("button_endless"); currentGame is read only after help_clicked.
	 */
	private void start(String... taps) throws Exception {
		play = new Play();
		play.tap("button_play_game");
		play.tap("button_go_to_map");
		for (String id : taps) {
			play.tap(id);
		}
		play.tap("button_go_forward");
		play.tap("help_clicked");
		game = play.main.currentGame;
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE; callers commit before the app starts.
	 */
	private static SharedPreferences.Editor prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0).edit();
	}

	private String text(String id) {
		return Play.text(play.view(id));
	}

	/**
	 * Three taps go x2, x4, x8; a fourth would return to normal speed.
	 */
	private void fast() {
		for (int i = 0; i < 3; i++) {
			play.tap("button_toggle_speed");
		}
	}

	private void setMoney(int money) throws Exception {
		Method m = GameScreen.class.getDeclaredMethod("setMoney", int.class);
		m.setAccessible(true);
		m.invoke(game, money);
	}

	private String typeAt(int i) {
		// Resource entry name of the i-th board child's unit type, e.g. "bunker_1"; the board
		// children must all be Units.
		return play.main.getResources().getResourceEntryName(((Unit) game.board.getChild(i)).getUnitType().getTypeId());
	}

	@Test
	public void wavesWalkToTheExitAndEachLeakCostsALifeUntilTheGameIsOver() throws Exception {
		start();
		// 10.5 s of game time brings the first wave; its first enemy must then move right within
		// one more second.
		play.waitFor(10500);
		assertEquals("Level: 0-1", text("target_text"));
		Unit enemy = (Unit) game.board.getChild(0);
		float x = enemy.getPosX();
		play.waitFor(1000);
		assertTrue(enemy.getPosX() > x);
		fast();
		// At x8, up to 200 waits of 500 ms for the lives to run out, then up to 50 of 200 ms for
		// the results panel.
		for (int i = 0; i < 200 && !game.gameOver; i++) {
			play.waitFor(500);
		}
		assertEquals("0", text("remaining_lives"));
		for (int i = 0; i < 50 && !play.shown("result_panel"); i++) {
			play.waitFor(200);
		}
		assertTrue(play.shown("result_panel"));
	}

	@Test
	public void aWaveWaitsForItsDelayedSpawnerToSpawn() throws Exception {
		start();
		// One footman on the first road, held back by a 4000 ms spawn timer; with the countdown at
		// 0 the wave is called at once.
		WaveSpawner late = new WaveSpawner(game);
		late.enemyType = (Enemy) GameScreen.level.findUnitType(R.id.footman_1);
		late.route = game.board.roads[0];
		late.spawnTimer = 4000;
		late.spawnInterval = 1000;
		late.remainingSpawns = late.count = 1;
		ItemList wave = new ItemList();
		wave.items.add(late);
		game.levelState.waves.add(wave);
		game.levelState.countdown = 0;
		play.waitFor(3000);
		// At 3 s the timer has not run out and one wave is still listed; at 4.5 s its footman is
		// on the board.
		assertEquals(1, game.levelState.waves.size());
		play.waitFor(1500);
		assertEquals(1, game.board.getChildCount());
	}

	@Test
	public void eachTowerTypeIsBuiltByDraggingItsButtonOntoFreeGround() throws Exception {
		prefs("UPGRADES").putBoolean("UNLOCK_4", true).putBoolean("UNLOCK_5", true).commit();
		start();
		setMoney(1000);
		String[] types = { "sky_tower_button", "space_tower_button", "laser_1", "frozen_1", "launcher_1", "bunker_1" };
		for (int i = 0; i < types.length; i++) {
			// Towers go 100 px apart along y = 100, and each drag adds exactly one unit.
			play.drag(types[i], 100 + 100 * i, 100);
			assertEquals(i + 1, game.board.getChildCount());
		}
		// From $1000, the six towers cost $165 together.
		assertEquals("$835", text("current_money"));
		for (int i = 0; i < types.length; i++) {
			assertEquals(types[i], typeAt(i));
		}
	}

	@Test
	public void aTakenCellTheEdgeAndAnUnaffordableTowerRefuse() throws Exception {
		start();
		play.drag("bunker_1", 300, 250);
		assertEquals("$10", text("current_money"));
		// The same cell again, a cell at y = 40 and a launcher_1 with $10 are all refused, so one
		// unit and $10 remain.
		play.drag("bunker_1", 300, 250);
		play.drag("bunker_1", 300, 40);
		play.drag("launcher_1", 500, 250);
		assertEquals(1, game.board.getChildCount());
		assertEquals("$10", text("current_money"));
	}

	@Test
	public void towersShootAndEachKillPaysMoneyAndScore() throws Exception {
		start();
		play.drag("bunker_1", 300, 250);
		fast();
		for (int i = 0; i < 100 && game.score == 0; i++) {
			play.waitFor(200);
		}
		// Paused first so score and money cannot change between reads; money is the $10 left plus
		// a tenth of the score, e.g. score 50 gives $15.
		play.tap("pause_button");
		assertTrue(game.score > 0);
		assertEquals("Score: " + game.score, text("current_score"));
		assertEquals("$" + (10 + game.score / 10), text("current_money"));
	}

	@Test
	public void aSelectedTowerUpgradesWhenAffordableAndSellsForItsShare() throws Exception {
		start();
		play.drag("bunker_1", 300, 250);
		play.tapAt(260, 220);
		assertTrue(play.shown("sell_button") && play.shown("upgrade_button"));
		// With $10 the upgrade is refused; with $30 bunker_2 costs $20, leaves $10 and clears the
		// selection.
		play.tap("upgrade_button");
		assertEquals("bunker_1", typeAt(0));
		setMoney(30);
		play.tap("upgrade_button");
		assertEquals("bunker_2", typeAt(0));
		assertEquals("$10", text("current_money"));
		assertNull(game.selectedTower);
		play.tapAt(260, 220);
		// Reselected and sold for $12, giving $22.
		play.tap("sell_button");
		assertEquals(0, game.board.getChildCount());
		assertEquals("$22", text("current_money"));
	}

	@Test
	public void extendedModeHudShowsTheMultiplierAndCallsWavesByButtonOrTimer() throws Exception {
		prefs("ACHIEVEMENTS").putBoolean("S_2000", true).commit();
		start("button_endless");
		assertEquals("20", text("remaining_lives"));
		assertEquals("$20", text("current_money"));
		assertEquals("Score: 0", text("current_score"));
		assertEquals("Score Multiplier: 1.0", text("score_multiplier"));
		// The button calls wave 1 at once; the countdown to the next then reads 0:14.
		play.tap("next_button");
		assertEquals("Level: 0-1", text("target_text"));
		assertEquals("Next Wave: 0:14", text("next_wave_text"));
		fast();
		// For 3 s at x8 the countdown never shows a minus sign, and by then the timer has called
		// wave 2.
		for (int i = 0; i < 30; i++) {
			play.waitFor(100);
			assertFalse(text("next_wave_text"), text("next_wave_text").contains("-"));
		}
		assertEquals("Level: 0-2", text("target_text"));
	}

	@Test
	public void pauseSpeedZoomPanAndPinch() throws Exception {
		start();
		play.tap("pause_button");
		assertEquals("PAUSED", text("status_text"));
		String countdown = text("next_wave_text");
		play.waitFor(2000);
		// The countdown text must not change over 2 s while paused.
		assertEquals(countdown, text("next_wave_text"));
		play.tap("pause_button");
		assertFalse(play.shown("status_text"));
		for (String speed : new String[] { "SPEED x2", "SPEED x4", "SPEED x8" }) {
			play.tap("button_toggle_speed");
			assertEquals(speed, text("status_text"));
		}
		play.tap("button_toggle_speed");
		assertFalse(play.shown("status_text"));
		play.tap("button_zoom_in");
		assertTrue(game.zoom < 1);
		play.tap("button_zoom_out");
		play.tap("button_zoom_out");
		// One zoom in and two zoom outs must end at exactly 1 (delta 0).
		assertEquals(1, game.zoom, 0);
		// Fingers spreading from 100 to 200 px off the centre zoom below 0.6; an 80 px swipe left
		// must then move the left hint.
		play.pinch(100, 200);
		assertTrue(game.zoom < 0.6f);
		float x = game.leftHint.getScreenX();
		play.swipe(400, 240, 320, 240);
		assertNotEquals(x, game.leftHint.getScreenX());
	}

}
