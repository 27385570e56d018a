/*
 * Android activity that builds the main menu, starts, resumes, saves and closes game sessions, and
 * routes every button click and the back key through handleButtonAction. activePanelId holds the
 * action the back key replays, so each menu transition also sets what back does next. The static
 * game flags, the selected map and mode, and the start level are restored from SharedPreferences
 * in onLogicStart and written back in onStop. The game UI is inflated once and reused for every
 * session held in currentGame. Per-tick code resyncs the volume bar and deletes the save file once
 * a game is over, and setClipRect and clearClipRect wrap drawing in a scissor test.
 */
package com.brirenix.td;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.doodlemobile.basket.GameActivity;
import com.doodlemobile.basket.GraphicsState;
import com.doodlemobile.basket.ui.AnimationView;
import com.doodlemobile.basket.ui.Button;
import com.doodlemobile.basket.ui.Panel;
import com.doodlemobile.basket.ui.TextView;
import com.doodlemobile.basket.util.Util;
import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.PromoteDialog;
import com.flurry.android.FlurryAgent;

import java.io.FileInputStream;

import javax.microedition.khronos.opengles.GL10;

public class Main extends GameActivity implements com.doodlemobile.basket.KeyListener,
		com.doodlemobile.basket.ui.OnButtonClickListener, com.doodlemobile.basket.ui.ViewFactory,
		ProgressCallback {
	/**
	 * Null while the menu is shown; set by startGame and the resume action, and cleared by
	 * closeGame.
	 */
	GameScreen currentGame;

	private com.doodlemobile.basket.ui.View2 gameUi;
	private com.doodlemobile.basket.ui.View2 mainMenuUi;

	private com.doodlemobile.basket.ui.View2 mainPanel;
	private com.doodlemobile.basket.ui.View2 mapSelectPanel;
	private com.doodlemobile.basket.ui.View2 confirmPanel;
	private com.doodlemobile.basket.ui.View2 achievementsPanel;
	private com.doodlemobile.basket.ui.View2 upgradesPanel;
	private com.doodlemobile.basket.ui.View2 optionsPanel;
	private com.doodlemobile.basket.ui.View2 restartConfirmPanel;
	private com.doodlemobile.basket.ui.View2 gameMenuPanel;
	private com.doodlemobile.basket.ui.View2 settingsPanel;

	private Button resumeButton;

	/**
	 * Holds the start level shown in levelText; the level buttons keep it between 0 and the
	 * smaller of 999 and the upgrade range limit.
	 */
	private com.doodlemobile.basket.util.NumberFormatter levelCounter = new com.doodlemobile.basket.util.NumberFormatter("", 3,
			true);

	private TextView levelText;
	private Progress volumeBar;
	private Button selectedMapButton, selectedModeButton;
	/**
	 * Mirrored onto the toggle buttons in loadGameUi, flipped by those buttons, loaded with a
	 * default of true in onLogicStart and saved in onStop.
	 */
	static boolean gridEnabled = false, vibrationEnabled = false,
			zoomButtonsEnabled = true;
	/**
	 * Last seen worker state, so the overlay is shown or hidden only when that state changes.
	 */
	private boolean workerRunning = false;
	/**
	 * Countdown in the tick's dt units until the next volume bar resync when the settings panel is
	 * hidden.
	 */
	private long volumeRefreshTimer = 2000;

	/**
	 * Parallel tables: index i of each belongs to the same map or mode, and that index is what
	 * startGame receives and what the preferences store. Mode index 2 is the one the retry action
	 * treats as siege.
	 */
	final static int modeButtonIds[] = { R.id.button_epicbattle, R.id.button_endless,
			R.id.button_siegemode };
	private static int mapButtonIds[] = { R.id.button_forrest, R.id.button_canyon,
			R.id.button_heightland };
	private static int selectedMapIcons[] = { R.id.mapforrest, R.id.mapcanyon,
			R.id.mapheightland };
	private static int unselectedMapIcons[] = { R.id.icon_forrest,
			R.id.icon_canyon, R.id.icon_heightland };
	private static int modeIcons[] = { R.id.mode_normal, R.id.mode_endless,
			R.id.mode_siege };
	private static String mapDescriptions[] = {
			"Prevent enemies from crossing the dusty field.\n",
			"Defend against enemies from the north and\nwestern gates.\n",
			"Prevent enemies from 3 entries.\n" };
	private static String modeDescriptions[] = {
			"Defend for 100 waves. You will get a perfect\nbonus if you don't lose any health.",
			"Defend for 100 waves. Call next wave quickly\n"
					+ "for more bonus.",
			"Endless game.It will get harder and harder.\n"
					+ "Try to pass as more waves as you can.\n" };

	// Button action that is run when the back key is pressed.
	private int activePanelId = R.id.button_exit;

	static Vibrator vibrator;

	/**
	 * Maps coordinates in the -1..1 range to pixels: with x -0.5, width 1 and a screen 800 wide,
	 * the scissor starts at 200 and spans 400. A negative size is flipped by moving the origin
	 * back, so width -1 gives x 0 and width 400. Must be paired with clearClipRect, which turns
	 * the scissor test off.
	 */
	public static void setClipRect(float x, float y, float width, float height) {
		GraphicsState.screen.glEnable(GL10.GL_SCISSOR_TEST);
		int scissorX = (int) ((x / 2 + .5f) * resourceLoader.getScreenWidth());
		int scissorY = (int) ((y / 2 + .5f) * resourceLoader.getScreenHeight());
		int scissorW = (int) (resourceLoader.getScreenWidth() * width / 2);
		int scissorH = (int) (resourceLoader.getScreenHeight() * height / 2);
		if (scissorW < 0) {
			scissorX += scissorW;
			scissorW = -scissorW;
		}
		if (scissorH < 0) {
			scissorY += scissorH;
			scissorH = -scissorH;
		}
		GraphicsState.screen.glScissor(scissorX, scissorY, scissorW, scissorH);
	}

	private void startGame(int level, int map, int mode) {
		// Must run before GameScreen is built, because the constructor takes gameUi and the menu
		// panels below come from it.
		loadGameUi();

		currentGame = new GameScreen(resourceLoader, this, map,
				level, mode, gameUi);
		GameCenterOverlay.hideToast();
		showScreen(gameUi, currentGame);
		gameMenuPanel.setVisible(false);
		settingsPanel.setVisible(false);
		currentGame.resultPanel.setVisible(false);
		refreshGame();
		// From now on, back opens the in-game menu.
		activePanelId = R.id.button_option;
	}

	/**
	 * Central dispatch for clicks and, with a null button, for the back key and internal calls;
	 * the actions stored in activePanelId do not use actionButton.
	 */
	private void handleButtonAction(int actionId, Button actionButton) {
		switch (actionId) {
		case R.id.pause_button:
			if (currentGame.paused)
				refreshGame();
			else if (currentGame != null)
				currentGame.pause();
			break;
		case R.id.button_toggle_speed:
			currentGame.toggleSpeed();
			break;
		case R.id.button_option:
			// Back while the pause panel is up only hides it; after game over it returns to the
			// menu; otherwise it opens the game menu and pauses sound for a running game.
			if (currentGame != null && currentGame.pausePanel.isVisible()) {
				handleButtonAction(R.id.help_clicked, null);
			} else if (currentGame != null && currentGame.gameOver) {
				closeGame();
			} else {
				gameMenuPanel.setVisible(true);
				activePanelId = R.id.close_menu;
				if (!currentGame.paused)
					currentGame.soundPlayer.pause();
			}
			break;
		case R.id.button_zoom_out:
			if (currentGame != null)
				currentGame.zoomOut();
			break;
		case R.id.button_zoom_in:
			if (currentGame != null)
				currentGame.zoomIn();
			break;
		case R.id.close_menu:
			gameMenuPanel.setVisible(false);
			settingsPanel.setVisible(false);
			activePanelId = R.id.button_option;
			if (!currentGame.paused)
				currentGame.soundPlayer.resume();
			break;
		case R.id.button_retry_map: {
			// The button will always start a misson in the same mode/map it
			// was started in, so a retry is basically a restart with the same
			// parameters.
			int lastLevel = currentGame.levelState.level;
			// Read before closeGame, which sets currentGame to null.
			final int map = currentGame.mapIndex;
			final int mode = currentGame.mode;

			// For siege mode we need to remember the wave from which the played
			// started, not the one we died on.
			if (mode == 2 && currentGame.levelState.waveNumber > 0)
				lastLevel = lastLevel - currentGame.levelState.waveNumber + 1;

			// Example: level 10 at wave 4 restarts at 10 - 4 + 1 = 7. closeGame also saves the
			// unfinished run and enables resume before the new game starts.
			closeGame();
			startGame(lastLevel, map, mode);
			break;
		}
		case R.id.button_game_settings:
			gameMenuPanel.setVisible(false);
			settingsPanel.setVisible(true);
			activePanelId = R.id.close_menu;
			break;
		case R.id.button_pause_quit:
			if (currentGame != null)
				currentGame.saveGame(this);
			// Saves the running game before closing the activity.
			finish();
			break;
		case R.id.button_game_backtomenu:
			closeGame();
			break;
		case R.id.button_toggle_grid:
			// Flips the check state and copies the result into the static flag used for the next
			// loadGameUi.
			if (actionButton.isChecked()) {
				actionButton.uncheck();
			} else {
				actionButton.check();
			}
			gridEnabled = actionButton.isChecked();
			break;
		case R.id.button_toggle_vibration:
			if (actionButton.isChecked()) {
				actionButton.uncheck();
			} else {
				actionButton.check();
			}
			vibrationEnabled = actionButton.isChecked();
			break;
		case R.id.submit_score:
			if (currentGame != null)
				GameCenterOverlay.submitScore((int) currentGame.score);
			break;
		case R.id.game_upgrade:
			GameCenterOverlay.hideOverlay();
			closeGame();
			// Reuses the menu action to open the upgrades panel once the game has closed.
			handleButtonAction(R.id.button_upgrade, null);
			break;
		case R.id.game_new_game:
			closeGame();
			break;
		case R.id.help_clicked:
			currentGame.pausePanel.setVisible(false);
			break;
		case R.id.button_play_game:
			// An enabled resume button means a save exists, so the player must confirm before the
			// map selection opens.
			if (resumeButton.isEnabled()) {
				restartConfirmPanel.setVisible(true);
				activePanelId = R.id.back_to_menu;
				break;
			}
			activePanelId = R.id.back_to_menu;
			mainPanel.setVisible(false);
			mapSelectPanel.setVisible(true);
			updateUnlockButtons();
			break;
		case R.id.button_resume:
			loadGameUi();
			loadGameResources();
			// Uses GameScreen's three-argument constructor instead of startGame's level, map and
			// mode, then disables resume.
			currentGame = new GameScreen(resourceLoader, this, gameUi);
			GameCenterOverlay.hideToast();
			showScreen(gameUi, currentGame);
			gameMenuPanel.setVisible(false);
			settingsPanel.setVisible(false);
			refreshGame();
			activePanelId = R.id.button_option;
			resumeButton.setEnabled(false);
			break;
		case R.id.button_achievement: {
			mainPanel.setVisible(false);
			achievementsPanel.setVisible(true);
			((TextView) achievementsPanel
					.findViewById(R.id.achievementText))
					.setText(String.format(
							"You completed %d achievements of %d.",
							AchievementManager.instance.countUnlocked(),
							AchievementManager.instance.getItemCount()));
			AchievementManager.instance.refreshLabels();
			activePanelId = R.id.back_to_menu;
		}
			break;
		case R.id.button_upgrade:
			mainPanel.setVisible(false);
			upgradesPanel.setVisible(true);
			activePanelId = R.id.back_to_menu;
			break;
		case R.id.button_leaderboard:
			if (GameScreen.hasSavedGame(this)) {
				// Skips five ints at the start of the save file and submits the long that follows
				// as the score; any failure is rethrown unchecked.
				try (FileInputStream fis = openFileInput(GameScreen.SAVE_FILE_NAME)) {
					com.doodlemobile.basket.LittleEndianReader srd = new com.doodlemobile.basket.LittleEndianReader(fis);
					srd.readInt();
					srd.readInt();
					srd.readInt();
					srd.readInt();
					srd.readInt();
					GameCenterOverlay.submitScore((int) srd.readLong());
				} catch (Throwable t) {
					throw sneakyThrow(t);
				}
				break;
			}
			GameCenterOverlay.openGameCenter();
			break;
		case R.id.button_exit:
			finish();
			break;
		case R.id.back_to_menu:
			// Shows only the main panel, whichever submenu was open, and makes back exit the app.
			mainPanel.setVisible(true);
			mapSelectPanel.setVisible(false);
			confirmPanel.setVisible(false);
			achievementsPanel.setVisible(false);
			upgradesPanel.setVisible(false);
			optionsPanel.setVisible(false);
			restartConfirmPanel.setVisible(false);
			activePanelId = R.id.button_exit;
			break;
		case R.id.restart_confirm_yes:
			activePanelId = R.id.back_to_menu;
			restartConfirmPanel.setVisible(false);
			mainPanel.setVisible(false);
			mapSelectPanel.setVisible(true);
			updateUnlockButtons();
			break;
		case R.id.button_go_to_map:
			mapSelectPanel.setVisible(false);
			final AnimationView confirmSelection = (AnimationView) confirmPanel
					.findViewById(R.id.confirmMapIcon);
			// The confirm icon frame is picked by the index of the selected map button in
			// mapButtonIds.
			confirmSelection.setFrame(selectedMapIcons[Util.indexOf(mapButtonIds,
					selectedMapButton.getId())]);
			confirmPanel.setVisible(true);
			activePanelId = R.id.button_cancel;
			break;
		case R.id.button_cancel:
			mapSelectPanel.setVisible(true);
			confirmPanel.setVisible(false);
			activePanelId = R.id.back_to_menu;
			break;
		case R.id.button_level_up:
			final int countUp = levelCounter.getIntValue();
			// Stops at 999 or at the upgrade range limit; with counter 5 and limit 5 nothing
			// changes.
			if (!(countUp >= 999 || countUp >= UpgradeManager.INSTANCE
					.getRangeLimit())) {
				levelCounter.formatInt(countUp + 1);
				levelText.setText(levelCounter);
			}
			break;
		case R.id.button_level_down:
			final int countDown = levelCounter.getIntValue();
			if (countDown > 0) {
				levelCounter.formatInt(countDown - 1);
				levelText.setText(levelCounter);
			}
			break;
		case R.id.button_go_forward:
			int startLevel = levelCounter.getIntValue();
			// Rules are parsed again before each new game.
			loadGameResources();
			startGame(startLevel, Util.indexOf(mapButtonIds,
					selectedMapButton.getId()), Util.indexOf(modeButtonIds,
					selectedModeButton.getId()));
			break;
		case R.id.button_heightland:
		case R.id.button_forrest:
		case R.id.button_canyon:
			// Reselecting the current map does nothing; otherwise the old button is unchecked and
			// the icons are redrawn.
			if (selectedMapButton == actionButton)
				break;
			if (selectedMapButton != null) {
				selectedMapButton.uncheck();
			}
			selectedMapButton = actionButton;
			selectedMapButton.check();
			for (int i = 0; i < 3; ++i) {
				AnimationView icon = (AnimationView) mainMenuUi
						.findViewById(selectedMapIcons[i]);
				if (mapButtonIds[i] == selectedMapButton.getId()) {
					// The selected map also sets the mode icon, using the same index i.
					icon.setFrame(selectedMapIcons[i]);
					((AnimationView) mainMenuUi
							.findViewById(R.id.mapModeIcon))
							.setFrame(modeIcons[i]);
				} else {
					icon.setFrame(unselectedMapIcons[i]);
				}
			}
			// The description combines map and mode text, so it is set only once both are chosen.
			if (selectedMapButton != null && selectedModeButton != null) {
				((TextView) mainMenuUi
						.findViewById(R.id.labelDescription))
						.setText(mapDescriptions[Util.indexOf(mapButtonIds,
								selectedMapButton.getId())]
								+ modeDescriptions[Util.indexOf(modeButtonIds,
										selectedModeButton.getId())]);
			}

			break;
		case R.id.button_endless:
		case R.id.button_siegemode:
		case R.id.button_epicbattle:
			// Same single-selection logic as maps, for the mode buttons.
			if (selectedModeButton == actionButton)
				break;
			if (selectedModeButton != null) {
				selectedModeButton.uncheck();
			}
			selectedModeButton = actionButton;
			selectedModeButton.check();
			if (selectedMapButton != null && selectedModeButton != null) {
				((TextView) mainMenuUi
						.findViewById(R.id.labelDescription))
						.setText(mapDescriptions[Util.indexOf(mapButtonIds,
								selectedMapButton.getId())]
								+ modeDescriptions[Util.indexOf(modeButtonIds,
										selectedModeButton.getId())]);
			}
			break;
		}
	}

	public static void clearClipRect() {
		GraphicsState.screen.glDisable(GL10.GL_SCISSOR_TEST);
	}

	private void loadGameUi() {
		// Inflates once and caches the result; later sessions reuse the same views and only
		// reapply state through startGame or resume.
		if (gameUi == null) {
			gameUi = new com.doodlemobile.basket.ui.UIInflater(resourceLoader, this)
					.inflate(resourceLoader
							.openXml(R.xml.ui_game));
			gameMenuPanel = gameUi.findViewById(R.id.panel_hud);
			settingsPanel = gameUi
					.findViewById(R.id.panel_hud_pausemenu);
			volumeBar = ((Progress) gameUi
					.findViewById(R.id.progress_volume));

			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			float maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float volume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Starts the bar at the current music volume as a fraction of the maximum.
			volumeBar.setProgress(volume / maxVolume);

			Button b = (Button) gameUi
					.findViewById(R.id.button_toggle_grid);
			if (gridEnabled) {
				b.check();
			} else {
				b.uncheck();
			}
			Button v = (Button) gameUi
					.findViewById(R.id.button_toggle_vibration);
			if (vibrationEnabled) {
				v.check();
			} else {
				v.uncheck();
			}
			// Points achievement display at the game UI's panel while games run.
			AchievementManager.instance.panel = (Panel) gameUi
					.findViewById(R.id.stackPanelAchievements1);
		}
	}

	private void loadGameResources() {
		// Stores the parsed rule set in the static GameScreen.level; called in onCreate and again
		// before every new or resumed game.
		GameScreen.level = ((RtsLayerFactory) new com.doodlemobile.basket.tilemap.RuleParser(resourceLoader,
				new EntityFactory(this)).parse(resourceLoader
				.openXml(R.xml.rule)));
	}

	@Override
	public final com.doodlemobile.basket.ui.View2 create(String name, com.doodlemobile.basket.resource.ResourceLoader context,
			AttributeSet attrs) {
		com.doodlemobile.basket.ui.View2 v;
		// Button-type views get this activity as click listener and Progress gets it as listener,
		// so their events reach onClick and advance; unknown names fall back to the default
		// inflater.
		if (name.equals("BuildButton")) {
			v = new BuildButton(this, context, attrs);
		} else if (name.equals("Particle")) {
			v = new ParticleView(context, attrs);
		} else if (name.equals("FBMesh")) {
			v = new FBMeshView(context, attrs);
		} else if (name.equals("MenuButton")) {
			MainMenuButton b = new MainMenuButton(context, attrs);
			b.clickListener = this;
			v = b;
		} else if (name.equals("Button")) {
			Button b = new Button(context, attrs);
			b.clickListener = this;
			v = b;
		} else if (name.equals("MaskPanel")) {
			v = new MaskPanel(context, attrs);
		} else if (name.equals("HoldButton")) {
			HoldButton hb = new HoldButton(context, attrs);
			hb.clickListener = this;
			v = hb;
		} else if (name.equals("Progress")) {
			Progress p = new Progress(context, attrs);
			p.listener = this;
			v = p;
		} else if (name.equals("ListPanel")) {
			v = new ListPanel(context, attrs);
		} else {
			v = com.doodlemobile.basket.ui.UIInflater.createView(context, name, attrs);
		}
		return v;
	}

	private void closeGame() {
		// No-op without a game. Finished games are not saved, unfinished ones are saved and become
		// resumable, then the menu is shown and reset through the back_to_menu action.
		if (currentGame != null) {
			if (!currentGame.gameOver) {
				currentGame.saveGame(this);
				resumeButton.setEnabled(true);
			}

			currentGame = null;

			GameCenterOverlay.showToast();
			showScreen(mainMenuUi, null);

			handleButtonAction(R.id.back_to_menu, null);
		}
	}

	private void updateUnlockButtons() {
		// Each unlock flag comes from one achievement item; locked maps get a disabled button and
		// a visible lock icon.
		boolean unlockMap = AchievementManager.instance
				.findItem(2000)
				.unlocked;

		confirmPanel.findViewById(R.id.button_endless).setVisible(unlockMap);
		confirmPanel.findViewById(R.id.selmode_extended_title).setVisible(unlockMap);

		unlockMap = AchievementManager.instance
				.findItem(2020)
				.unlocked;

		confirmPanel.findViewById(R.id.button_siegemode).setVisible(unlockMap);
		confirmPanel.findViewById(R.id.selmode_endless_title).setVisible(unlockMap);

		unlockMap = AchievementManager.instance
				.findItem(6000)
				.unlocked;

		Button b = (Button) mapSelectPanel
				.findViewById(R.id.button_canyon);
		b.setEnabled(unlockMap);

		mapSelectPanel.findViewById(R.id.icon_locked_canyon).setVisible(
				unlockMap == false);

		unlockMap = AchievementManager.instance
				.findItem(6011)
				.unlocked;

		b = (Button) mapSelectPanel
				.findViewById(R.id.button_heightland);
		b.setEnabled(unlockMap);

		mapSelectPanel.findViewById(R.id.icon_locked_heightland)
				.setVisible(unlockMap == false);
	}

	@Override
	public final void onClick(Button button) {
		// Button ids double as action ids.
		handleButtonAction(button.getId(), button);
	}

	private void refreshGame() {
		if (currentGame != null)
			currentGame.resume();
	}

	@Override
	public final void onKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Replays the stored action, so the most recent menu transition decides what back
				// does.
				handleButtonAction(activePanelId, null);
				break;
			}
		}
	}

	@Override
	public void onStart() {
		// Sessions started here are ended in onStop.
		super.onStart();

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		DoodleMobile.startSession(this);

		GameCenterOverlay.show(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		UpgradeManager.INSTANCE.saveProgress(this);

		SharedPreferences.Editor spe = getSharedPreferences("MMSETTING",
				Context.MODE_PRIVATE).edit();

		// Map and mode are saved as table indexes, the same values onLogicStart reads back.
		spe.putInt("MODE", Util.indexOf(modeButtonIds, selectedModeButton.getId()));
		spe.putInt("MAP", Util.indexOf(mapButtonIds, selectedMapButton.getId()));
		spe.putInt("LEVEL", levelCounter.getIntValue());
		spe.putBoolean("GRID", gridEnabled);
		spe.putBoolean("VIBRATION", vibrationEnabled);
		spe.putBoolean("ZOOMBUTTONS", zoomButtonsEnabled);
		spe.commit();

		FlurryAgent.onEndSession(this);

		DoodleMobileAnaylise.endSession();
		GameCenterOverlay.markHidden();

		AchievementManager.instance.saveProgress(this);

		// Pauses and saves a running game so it can be resumed on the next start.
		if (currentGame != null) {
			currentGame.pause();
			currentGame.saveGame(this);
		}
	}

	@Override
	public final boolean advance(Progress slider, float percent) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// One volume step as a fraction: with a maximum of 15 it is about 0.067.
		float dVolume = 1f / maxVolume;
		// Moves the volume by at most one step per call, and only when the slider is more than one
		// step from the bar. For example, bar 0.5 and slider 0.3 lower it once; the bar is then
		// reset to the real volume, not to percent.
		if (percent < slider.progress - dVolume)
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
		else if (percent > dVolume + slider.progress)
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
		float volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeBar.setProgress(volume / maxVolume);
		return true;
	}

	@Override
	public final void onTickStart() {
		// Overlay is shown only on transitions of the resource worker state.
		if (com.doodlemobile.basket.ResourceManager.isWorkerRunning()) {
			if (!workerRunning) {
				workerRunning = true;
				GameCenterOverlay.showOverlay();
			}
		} else {
			if (workerRunning) {
				workerRunning = false;
				GameCenterOverlay.hideOverlay();
			}
		}
		super.onTickStart();
	}

	@Override
	public final void onTick(long dt) {
		// Reset before super.onTick so this frame's sound code can set it again.
		com.doodlemobile.basket.sound.SoundManager.anySoundPlaying = false;
		super.onTick(dt);
		if (currentGame != null && currentGame.gameOver) {
			try {
				// A finished game has nothing to resume, so its save is deleted every tick it
				// stays over; errors are ignored.
				deleteFile(GameScreen.SAVE_FILE_NAME);
				resumeButton.setEnabled(false);
			} catch (Exception e) {
			}
		}
		// Runs every tick while settings are visible (the timer then is not decremented),
		// otherwise once the 2000-unit countdown runs out; a zero volume disables game sound.
		if (settingsPanel != null
				&& (settingsPanel.isVisible() || (volumeRefreshTimer -= dt) < 0)) {
			volumeRefreshTimer = 2000;
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			volumeBar.setProgress(volume / maxVolume);
			if (currentGame != null)
				currentGame.soundPlayer.setSoundEnabled(volume != 0);
		}
	}

	@Override
	public final void renderFrame(com.doodlemobile.basket.opengl.GL gl) {
		// Linear filtering is set for the bound 2D texture before every frame.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		super.renderFrame(gl);
	}

	@Override
	public final void onLogicStart() {
		// Upgrade progress must load first, since the range limit and the upgrades panel depend on
		// it.
		UpgradeManager.INSTANCE.loadProgress(this);
		mainMenuUi = new com.doodlemobile.basket.ui.UIInflater(resourceLoader, this)
				.inflate(resourceLoader.openXml(R.xml.ui_mainmenu));
		resumeButton = (Button) mainMenuUi
				.findViewById(R.id.button_resume);

		resumeButton.setEnabled(GameScreen.hasSavedGame(this));

		mainPanel = mainMenuUi.findViewById(R.id.panelMainMenu);

		mapSelectPanel = mainMenuUi
				.findViewById(R.id.mapSelectPanel);
		confirmPanel = mainMenuUi.findViewById(R.id.confirmPanel);
		achievementsPanel = mainMenuUi
				.findViewById(R.id.achievementsPanel);
		upgradesPanel = mainMenuUi.findViewById(R.id.helpPanel);
		optionsPanel = mainMenuUi.findViewById(R.id.optionsPanel);
		restartConfirmPanel = mainMenuUi.findViewById(R.id.aboutPanel);

		levelText = (TextView) mainMenuUi
				.findViewById(R.id.button_level_counter);
		levelText.setText(levelCounter);

		UpgradeManager.INSTANCE.buildPanel(upgradesPanel, resourceLoader);
		AchievementManager.instance.buildPanel(achievementsPanel, resourceLoader);

		SharedPreferences pref = getSharedPreferences("MMSETTING",
				Context.MODE_PRIVATE);

		// Restoring through onClick reuses the selection logic, so icons and description update;
		// Math.max turns a negative stored index into 0.
		onClick((Button) mainMenuUi
				.findViewById(modeButtonIds[Math.max(pref.getInt("MODE", 0), 0)]));
		onClick((Button) mainMenuUi
				.findViewById(mapButtonIds[Math.max(pref.getInt("MAP", 0), 0)]));

		int startLevel = pref.getInt("LEVEL", 0);

		// Clamps the saved level to [0, range limit], since the limit may be lower than when it
		// was saved.
		if (startLevel > UpgradeManager.INSTANCE.getRangeLimit())
			startLevel = UpgradeManager.INSTANCE.getRangeLimit();
		if (startLevel < 0)
			startLevel = 0;
		levelCounter.formatInt(startLevel);

		gridEnabled = pref.getBoolean("GRID", true);
		vibrationEnabled = pref.getBoolean("VIBRATION", true);
		zoomButtonsEnabled = pref.getBoolean("ZOOMBUTTONS", true);

		GameCenterOverlay.showToast();

		showScreen(mainMenuUi, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setKeyListener((com.doodlemobile.basket.KeyListener) this);
		setBackground(new RayBackground(this, resourceLoader));

		// Rules are parsed before the achievement manager and surface are created.
		loadGameResources();

		AchievementManager.instance = new AchievementManager(resourceLoader,
				this);
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		activePanelId = R.id.button_exit;

		createSurface();

		DoodleMobileSettings.getInstance(this);
		DoodleMobileAnaylise.logLocation(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds a promotion dialog for this one id; every other id goes to the default handling.
		return id == 980002 ? new PromoteDialog(this) : super.onCreateDialog(id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the static service handle with the activity.
		vibrator = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing here keeps the game from running while the activity is in the background.
		if (currentGame != null)
			currentGame.pause();
	}

	// Rethrows checked exceptions from reading the save file without
	// declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so any throwable, checked or not, leaves unchanged; the
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
}
