package com.brirenix.td;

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
import com.flurry.android.FlurryAgent;

import java.io.FileInputStream;

import javax.microedition.khronos.opengles.GL10;

public class Main extends GameActivity implements com.doodlemobile.basket.KeyListener,
		com.doodlemobile.basket.ui.a_2, com.doodlemobile.basket.ui.c,
		ProgressCallback {
	GameScreen currentGame;

	private com.doodlemobile.basket.ui.d mainMenuPanel;
	private com.doodlemobile.basket.ui.d levelSelectPanel;

	private com.doodlemobile.basket.ui.d mainPanel;
	private com.doodlemobile.basket.ui.d mapSelectPanel;
	private com.doodlemobile.basket.ui.d confirmPanel;
	private com.doodlemobile.basket.ui.d achievementsPanel;
	private com.doodlemobile.basket.ui.d helpPanel;
	private com.doodlemobile.basket.ui.d optionsPanel;
	private com.doodlemobile.basket.ui.d aboutPanel;
	private com.doodlemobile.basket.ui.d hudOverlay;
	private com.doodlemobile.basket.ui.d pauseOverlay;

	private Button achievementsButton;

	private com.doodlemobile.basket.util.c levelCounter = new com.doodlemobile.basket.util.c("", 3,
			true);

	private TextView levelText;
	private Progress volumeBar;
	private Button selectedMapButton, selectedModeButton;
	static boolean gridEnabled = false, vibrationEnabled = false,
			zoomButtonsEnabled = true;
	private boolean soundPlaying = false;
	private long volumeRefreshTimer = 2000;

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
	private int activePanelId = 2131296494;

	static Vibrator vibrator;

	public static void setClipRect(float x, float y, float width, float height) {
		GraphicsState.screen.glEnable(GL10.GL_SCISSOR_TEST);
		int scissorX = (int) ((x / 2 + .5f) * h_2.b());
		int scissorY = (int) ((y / 2 + .5f) * h_2.c());
		int scissorW = (int) (h_2.b() * width / 2);
		int scissorH = (int) (h_2.c() * height / 2);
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
		loadMainMenu();

		currentGame = new GameScreen(h_2, this, map,
				level, mode, mainMenuPanel);
		GameCenterOverlay.hideToast();
		a(mainMenuPanel, currentGame);
		hudOverlay.a(false);
		pauseOverlay.a(false);
		currentGame.resultPanel.a(false);
		refreshGame();
		activePanelId = 2131296437;
	}

	private void handleButtonAction(int actionId, Button actionButton) {
		switch (actionId) {
		case 2131296433:
			if (currentGame.paused)
				refreshGame();
			else if (currentGame != null)
				currentGame.pause();
			break;
		case R.id.button_toggle_speed:
			currentGame.toggleSpeed();
			break;
		case 2131296437:
			if (currentGame != null && currentGame.pausePanel.l()) {
				handleButtonAction(2131296485, null);
			} else if (currentGame != null && currentGame.gameOver) {
				closeGame();
			} else {
				hudOverlay.a(true);
				activePanelId = 2131296453;
				if (!currentGame.paused)
					currentGame.soundPlayer.b();
			}
			break;
		case 2131296440:
			if (currentGame != null)
				currentGame.zoomIn();
			break;
		case 2131296442:
			if (currentGame != null)
				currentGame.zoomOut();
			break;
		case 2131296453:
			hudOverlay.a(false);
			pauseOverlay.a(false);
			activePanelId = 2131296437;
			if (!currentGame.paused)
				currentGame.soundPlayer.c();
			break;
		case R.id.button_retry_map: {
			// The button will always start a misson in the same mode/map it
			// was started in, so a retry is basically a restart with the same
			// parameters.
			int lastLevel = currentGame.levelState.level;
			final int map = currentGame.mapIndex;
			final int mode = currentGame.mode;

			// For siege mode we need to remember the wave from which the played
			// started, not the one we died on.
			if (mode == 2 && currentGame.levelState.waveNumber > 0)
				lastLevel = lastLevel - currentGame.levelState.waveNumber + 1;

			closeGame();
			startGame(lastLevel, map, mode);
			break;
		}
		case 2131296459:
			hudOverlay.a(false);
			pauseOverlay.a(true);
			activePanelId = 2131296453;
			break;
		case R.id.button_pause_quit:
			if (currentGame != null)
				currentGame.saveGame(this);
			finish();
			break;
		case 2131296461:
			closeGame();
			break;
		case R.id.button_toggle_grid:
			if (actionButton.w()) {
				actionButton.y();
			} else {
				actionButton.x();
			}
			gridEnabled = actionButton.w();
			break;
		case R.id.button_toggle_vibration:
			if (actionButton.w()) {
				actionButton.y();
			} else {
				actionButton.x();
			}
			vibrationEnabled = actionButton.w();
			break;
		case 2131296481:
			if (currentGame != null)
				GameCenterOverlay.startGameLoad((int) currentGame.score);
			break;
		case 2131296482:
			GameCenterOverlay.hideOverlay();
			closeGame();
			handleButtonAction(2131296492, null);
			break;
		case 2131296483:
			closeGame();
			break;
		case 2131296485:
			currentGame.pausePanel.a(false);
			break;
		case 2131296489:
			if (achievementsButton.u()) {
				aboutPanel.a(true);
				activePanelId = 2131296496;
				break;
			}
			activePanelId = 2131296496;
			mainPanel.a(false);
			mapSelectPanel.a(true);
			updateUnlockButtons();
			break;
		case 2131296490:
			loadMainMenu();
			loadGameResources();
			currentGame = new GameScreen(h_2, this, mainMenuPanel);
			GameCenterOverlay.hideToast();
			a(mainMenuPanel, currentGame);
			hudOverlay.a(false);
			pauseOverlay.a(false);
			refreshGame();
			activePanelId = 2131296437;
			achievementsButton.b(false);
			break;
		case 2131296491: {
			mainPanel.a(false);
			achievementsPanel.a(true);
			((TextView) achievementsPanel
					.d(R.id.achievementText))
					.a(String.format(
							"You completed %d achievements of %d.",
							AchievementManager.instance.countUnlocked(),
							AchievementManager.instance.getItemCount()));
			AchievementManager.instance.refreshLabels();
			activePanelId = 2131296496;
		}
			break;
		case 2131296492:
			mainPanel.a(false);
			helpPanel.a(true);
			activePanelId = 2131296496;
			break;
		case 2131296493:
			if (GameScreen.hasSavedGame(this)) {
				try {
					FileInputStream fis = openFileInput("GAME.SAV");
					com.doodlemobile.basket.LittleEndianReader srd = new com.doodlemobile.basket.LittleEndianReader(fis);
					srd.readInt();
					srd.readInt();
					srd.readInt();
					srd.readInt();
					srd.readInt();
					GameCenterOverlay.startGameLoad((int) srd.readLong());
				} catch (Throwable t) {
					throw sneakyThrow(t);
				}
				break;
			}
			GameCenterOverlay.openGameCenter();
			break;
		case 2131296494:
			finish();
			break;
		case 2131296496:
			mainPanel.a(true);
			mapSelectPanel.a(false);
			confirmPanel.a(false);
			achievementsPanel.a(false);
			helpPanel.a(false);
			optionsPanel.a(false);
			aboutPanel.a(false);
			activePanelId = 2131296494;
			break;
		case 2131296497:
			activePanelId = 2131296496;
			aboutPanel.a(false);
			mainPanel.a(false);
			mapSelectPanel.a(true);
			updateUnlockButtons();
			break;
		case R.id.button_go_to_map:
			mapSelectPanel.a(false);
			final AnimationView confirmSelection = (AnimationView) confirmPanel
					.d(R.id.confirmMapIcon);
			confirmSelection.c(selectedMapIcons[Util.b(mapButtonIds,
					selectedMapButton.j())]);
			confirmPanel.a(true);
			break;
		case R.id.button_cancel:
			mapSelectPanel.a(true);
			confirmPanel.a(false);
			activePanelId = 2131296496;
			break;
		case R.id.button_level_up:
			final int countUp = levelCounter.a();
			if (!(countUp >= 999 || countUp >= UpgradeManager.INSTANCE
					.getRangeLimit())) {
				levelCounter.a(countUp + 1);
				levelText.a(levelCounter);
			}
			break;
		case R.id.button_level_down:
			final int countDown = levelCounter.a();
			if (countDown > 0) {
				levelCounter.a(countDown - 1);
				levelText.a(levelCounter);
			}
			break;
		case R.id.button_go_forward:
			int startLevel = levelCounter.a();
			loadGameResources();
			startGame(startLevel, Util.b(mapButtonIds,
					selectedMapButton.j()), Util.b(modeButtonIds,
					selectedModeButton.j()));
			break;
		case R.id.button_heightland:
		case R.id.button_forrest:
		case R.id.button_canyon:
			if (selectedMapButton == actionButton)
				break;
			if (selectedMapButton != null) {
				selectedMapButton.y();
			}
			selectedMapButton = actionButton;
			selectedMapButton.x();
			for (int i = 0; i < 3; ++i) {
				AnimationView icon = (AnimationView) levelSelectPanel
						.d(selectedMapIcons[i]);
				if (mapButtonIds[i] == selectedMapButton.j()) {
					icon.c(selectedMapIcons[i]);
					((AnimationView) levelSelectPanel
							.d(R.id.mapModeIcon))
							.c(modeIcons[i]);
				} else {
					icon.c(unselectedMapIcons[i]);
				}
			}
			if (selectedMapButton != null && selectedModeButton != null) {
				((TextView) levelSelectPanel
						.d(R.id.labelDescription))
						.a(mapDescriptions[Util.b(mapButtonIds,
								selectedMapButton.j())]
								+ modeDescriptions[Util.b(modeButtonIds,
										selectedModeButton.j())]);
			}

			break;
		case R.id.button_endless:
		case R.id.button_siegemode:
		case R.id.button_epicbattle:
			if (selectedModeButton == actionButton)
				break;
			if (selectedModeButton != null) {
				selectedModeButton.y();
			}
			selectedModeButton = actionButton;
			selectedModeButton.x();
			if (selectedMapButton != null && selectedModeButton != null) {
				((TextView) levelSelectPanel
						.d(R.id.labelDescription))
						.a(mapDescriptions[Util.b(mapButtonIds,
								selectedMapButton.j())]
								+ modeDescriptions[Util.b(modeButtonIds,
										selectedModeButton.j())]);
			}
			break;
		}
	}

	public static void clearClipRect() {
		GraphicsState.screen.glDisable(GL10.GL_SCISSOR_TEST);
	}

	private void loadMainMenu() {
		if (mainMenuPanel == null) {
			mainMenuPanel = new com.doodlemobile.basket.ui.f(h_2, this)
					.a(h_2
							.b(R.layout.panel_hud));
			hudOverlay = mainMenuPanel.d(R.id.panel_hud);
			pauseOverlay = mainMenuPanel
					.d(R.id.panel_hud_pausemenu);
			volumeBar = ((Progress) mainMenuPanel
					.d(R.id.progress_volume));

			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			float maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float volume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			volumeBar.a(volume / maxVolume);

			Button b = (Button) mainMenuPanel
					.d(R.id.button_toggle_grid);
			if (gridEnabled) {
				b.x();
			} else {
				b.y();
			}
			Button v = (Button) mainMenuPanel
					.d(R.id.button_toggle_vibration);
			if (vibrationEnabled) {
				v.x();
			} else {
				v.y();
			}
			AchievementManager.instance.panel = (Panel) mainMenuPanel
					.d(R.id.stackPanelAchievements1);
		}
	}

	private void loadGameResources() {
		GameScreen.level = ((RtsLayerFactory) new com.doodlemobile.basket.a.a_2(h_2,
				new EntityFactory(this)).a(h_2
				.b(R.layout.field_bg)));
	}

	@Override
	public final com.doodlemobile.basket.ui.d a(String name, com.doodlemobile.basket.resource.ResourceLoader context,
			AttributeSet attrs) {
		com.doodlemobile.basket.ui.d v;
		if (name.equals("BuildButton")) {
			v = new BuildButton(this, context, attrs);
		} else if (name.equals("Particle")) {
			v = new ParticleView(context, attrs);
		} else if (name.equals("FBMesh")) {
			v = new FBMeshView(context, attrs);
		} else if (name.equals("MenuButton")) {
			MainMenuButton b = new MainMenuButton(context, attrs);
			b.o = this;
			v = b;
		} else if (name.equals("Button")) {
			Button b = new Button(context, attrs);
			b.o = this;
			v = b;
		} else if (name.equals("MaskPanel")) {
			v = new MaskPanel(context, attrs);
		} else if (name.equals("HoldButton")) {
			HoldButton hb = new HoldButton(context, attrs);
			hb.o = this;
			v = hb;
		} else if (name.equals("Progress")) {
			Progress p = new Progress(context, attrs);
			p.listener = this;
			v = p;
		} else if (name.equals("ListPanel")) {
			v = new ListPanel(context, attrs);
		} else {
			v = com.doodlemobile.basket.ui.f.a(context, name, attrs);
		}
		return v;
	}

	private void closeGame() {
		if (currentGame != null) {
			if (!currentGame.gameOver) {
				currentGame.saveGame(this);
				achievementsButton.b(true);
			}

			currentGame = null;

			GameCenterOverlay.showToast();
			a(levelSelectPanel, null);

			handleButtonAction(2131296496, null);
		}
	}

	private void updateUnlockButtons() {
		boolean unlockMap = AchievementManager.instance
				.findItem(2000)
				.unlocked;

		confirmPanel.d(R.id.button_endless).a(unlockMap);
		confirmPanel.d(2131296525).a(unlockMap);

		unlockMap = AchievementManager.instance
				.findItem(2020)
				.unlocked;

		confirmPanel.d(R.id.button_siegemode).a(unlockMap);
		confirmPanel.d(2131296527).a(unlockMap);

		unlockMap = AchievementManager.instance
				.findItem(6000)
				.unlocked;

		Button b = (Button) mapSelectPanel
				.d(R.id.button_canyon);
		b.b(unlockMap);

		mapSelectPanel.d(R.id.icon_locked_canyon).a(
				unlockMap == false);

		unlockMap = AchievementManager.instance
				.findItem(6011)
				.unlocked;

		b = (Button) mapSelectPanel
				.d(R.id.button_heightland);
		b.b(unlockMap);

		mapSelectPanel.d(R.id.icon_locked_heightland)
				.a(unlockMap == false);
	}

	@Override
	public final void a(Button button) {
		handleButtonAction(button.j(), button);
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
				handleButtonAction(activePanelId, null);
				break;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		DoodleMobile.a(this);

		GameCenterOverlay.show(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		UpgradeManager.INSTANCE.saveProgress(this);

		SharedPreferences.Editor spe = getSharedPreferences("MMSETTING",
				Context.MODE_PRIVATE).edit();

		spe.putInt("MODE", Util.b(modeButtonIds, selectedModeButton.j()));
		spe.putInt("MAP", Util.b(mapButtonIds, selectedMapButton.j()));
		spe.putInt("LEVEL", levelCounter.a());
		spe.putBoolean("GRID", gridEnabled);
		spe.putBoolean("VIBRATION", vibrationEnabled);
		spe.putBoolean("ZOOMBUTTONS", zoomButtonsEnabled);
		spe.commit();

		FlurryAgent.onEndSession(this);

		DoodleMobileAnaylise.e();
		GameCenterOverlay.markHidden();

		AchievementManager.instance.saveProgress(this);

		if (currentGame != null) {
			currentGame.pause();
			currentGame.saveGame(this);
		}
	}

	@Override
	public final boolean advance(Progress slider, float percent) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float dVolume = 1f / maxVolume;
		if (percent < slider.progress - dVolume)
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
		else if (percent > dVolume + slider.progress)
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
		float volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeBar.a(volume / maxVolume);
		return true;
	}

	@Override
	public final void b() {
		if (com.doodlemobile.basket.ResourceManager.isWorkerRunning()) {
			if (!soundPlaying) {
				soundPlaying = true;
				GameCenterOverlay.showOverlay();
			}
		} else {
			if (soundPlaying) {
				soundPlaying = false;
				GameCenterOverlay.hideOverlay();
			}
		}
		super.b();
	}

	@Override
	public final void a(long dt) {
		com.doodlemobile.basket.sound.SoundManager.anySoundPlaying = false;
		super.a(dt);
		if (currentGame != null && currentGame.gameOver) {
			try {
				deleteFile("GAME.SAV");
				achievementsButton.b(false);
			} catch (Exception e) {
			}
		}
		if (pauseOverlay != null
				&& (pauseOverlay.l() || (volumeRefreshTimer -= dt) < 0)) {
			volumeRefreshTimer = 2000;
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			volumeBar.a(volume / maxVolume);
			if (currentGame != null)
				currentGame.soundPlayer.a(volume != 0);
		}
	}

	@Override
	public final void b(com.doodlemobile.basket.opengl.GL gl) {
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		super.b(gl);
	}

	@Override
	public final void c() {
		UpgradeManager.INSTANCE.loadProgress(this);
		levelSelectPanel = new com.doodlemobile.basket.ui.f(h_2, this)
				.a(h_2.b(R.layout.panel_mainmenu));
		achievementsButton = (Button) levelSelectPanel
				.d(2131296490);

		achievementsButton.b(GameScreen.hasSavedGame(this));

		mainPanel = levelSelectPanel.d(R.id.panelMainMenu);

		mapSelectPanel = levelSelectPanel
				.d(R.id.mapSelectPanel);
		confirmPanel = levelSelectPanel.d(R.id.confirmPanel);
		achievementsPanel = levelSelectPanel
				.d(R.id.achievementsPanel);
		helpPanel = levelSelectPanel.d(R.id.helpPanel);
		optionsPanel = levelSelectPanel.d(R.id.optionsPanel);
		aboutPanel = levelSelectPanel.d(R.id.aboutPanel);

		levelText = (TextView) levelSelectPanel
				.d(R.id.button_level_counter);
		levelText.a(levelCounter);

		UpgradeManager.INSTANCE.buildPanel(helpPanel, h_2);
		AchievementManager.instance.buildPanel(achievementsPanel, h_2);

		SharedPreferences pref = getSharedPreferences("MMSETTING",
				Context.MODE_PRIVATE);

		a((Button) levelSelectPanel
				.d(modeButtonIds[Math.max(pref.getInt("MODE", 0), 0)]));
		a((Button) levelSelectPanel
				.d(mapButtonIds[Math.max(pref.getInt("MAP", 0), 0)]));

		int startLevel = pref.getInt("LEVEL", 0);

		if (startLevel > UpgradeManager.INSTANCE.getRangeLimit())
			startLevel = UpgradeManager.INSTANCE.getRangeLimit();
		if (startLevel < 0)
			startLevel = 0;
		levelCounter.a(startLevel);

		gridEnabled = pref.getBoolean("GRID", true);
		vibrationEnabled = pref.getBoolean("VIBRATION", true);
		zoomButtonsEnabled = pref.getBoolean("ZOOMBUTTONS", true);

		GameCenterOverlay.showToast();

		a(levelSelectPanel, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		a((com.doodlemobile.basket.KeyListener) this);
		a(new RayBackground(this, h_2));

		loadGameResources();

		AchievementManager.instance = new AchievementManager(h_2,
				this);
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		activePanelId = 2131296494;

		a();

		DoodleMobileSettings.a((Context) this);
		DoodleMobileAnaylise.a(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		vibrator = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (currentGame != null)
			currentGame.pause();
	}

	// Rethrows checked exceptions from reading the save file without
	// declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
