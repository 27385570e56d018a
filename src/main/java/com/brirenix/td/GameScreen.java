/*
 * Runs one tower-defence match as a tile-layer scene. A constructor either builds the HUD and map
 * and starts a new WaveManager, or rebuilds the whole match from a private save file, so both
 * depend on the static level factory being set first. Build buttons call onBuildTouch to drag a
 * tower preview and place towers. onTouch turns long or moving touches into camera pans and pinch
 * zooms through onTouchDown. onTime runs the world and the waves speedFactor times per frame.
 * Kills and leaks change score, money and lives through setters that keep the HUD in step, and the
 * end of a match fills a reward list.
 */
package com.brirenix.td;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import com.doodlemobile.basket.LittleEndianReader;
import com.doodlemobile.basket.LittleEndianWriter;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.CommandPool;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.sound.SoundManager;
import com.doodlemobile.basket.game2d.Camera2;
import com.doodlemobile.basket.game2d.StaticImageNode;
import com.doodlemobile.basket.game2d.SceneParser;
import com.doodlemobile.basket.game2d.Actor;
import com.doodlemobile.basket.game2d.Sprite;
import com.doodlemobile.basket.game2d.ActorLayer;
import com.doodlemobile.basket.graphics.BitmapTexture;
import com.doodlemobile.basket.graphics.BitmapFont;
import com.doodlemobile.basket.math.MathUtil;
import com.doodlemobile.basket.tilemap.PhysicsLayerGroup;
import com.doodlemobile.basket.tilemap.TileLayer;
import com.doodlemobile.basket.tilemap.UnitType;
import com.doodlemobile.basket.ui.AnimationView;
import com.doodlemobile.basket.ui.Button;
import com.doodlemobile.basket.ui.LayoutParams;
import com.doodlemobile.basket.ui.Panel;
import com.doodlemobile.basket.ui.TextView;
import com.doodlemobile.basket.ui.View2;
import com.doodlemobile.basket.util.NumberFormatter;
import com.doodlemobile.basket.util.TouchEvent;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedList;

public final class GameScreen extends TileLayer {
	/**
	 * Name of the file in app-private storage that saveGame writes and that hasSavedGame and the
	 * resume constructor read.
	 */
	static final String SAVE_FILE_NAME = "GAME.SAV";

	/**
	 * Shared factory for unit types and scene parsing. initUi, loadMap and the resume path all
	 * dereference it, so it must be assigned before either constructor runs.
	 */
	static RtsLayerFactory level;
	
	/**
	 * Indexed by the map argument and by the map index stored in a save file; an index outside
	 * this array throws in the constructor.
	 */
	static final int[] maps = new int[] {
		R.xml.map1, R.xml.map2, R.xml.map3,
	};
	
	private PhysicsLayerGroup stage;
	private ActorLayer effectLayer;
	private StaticImageNode cursor;
	private BuildButton sellButton;
	private BuildButton upgradeButton;
	private Panel buildPanel;
	private Panel speedPanel;
	private Panel gameMenuPanel;
	private Panel settingsPanel;
	private Panel sidePanel;
	private Panel dialogPanel;
	private TextView livesView;
	private TextView moneyView;
	private TextView scoreView;
	private TextView statusView;
	private Button pauseButton;
	private BitmapFont numberFont;
	private Button speedButton;
	
	/**
	 * Time and position of the last ACTION_DOWN, kept by onTouch to decide when a held or moved
	 * touch becomes a camera drag.
	 */
	private long touchDownTime;
	private float touchDownX;
	private float touchDownY;
	/**
	 * World point captured at the start of a pan or pinch; onTouchDown keeps it under the finger,
	 * or under the midpoint of two fingers, while they move.
	 */
	private float pinchCenterX;
	private float pinchCenterY;
	/**
	 * Pointer spread at pinch start multiplied by the zoom of that moment, so the new zoom is this
	 * value divided by the current spread.
	 */
	private float pinchBaseDistance;
	
	/**
	 * Range of camera positions that keeps the view inside the 800x480 map; setSize recomputes it
	 * and clampCamera applies it.
	 */
	private float maxX;
	private float maxY;
	private float minX;
	private float minY;
		
	private Sprite previewSprite;
	/**
	 * Grid cell under the dragged build button, kept so that onTime can test placement every
	 * frame.
	 */
	private int gridX;
	private int gridY;
	private BuildingTower pendingTowerType;
	/**
	 * Drag position normalised to about -0.5..0.5 of the screen, centred on zero; onTime pans the
	 * camera when either value passes ±0.45.
	 */
	private float dragX;
	private float dragY;
	private BitmapFont popupFont;
	
	/**
	 * Each formatter also holds the value it shows last, and the setters compare against it to
	 * skip HUD updates when nothing changed.
	 */
	private NumberFormatter livesFormat = new NumberFormatter("", 3, false);
	private NumberFormatter moneyFormat = new NumberFormatter("$", 8, false);
	private NumberFormatter scoreFormat = new NumberFormatter("Score: ", 20, false);

	/**
	 * Placeholders only; onResize replaces them with 5 pixels expressed as a fraction of the
	 * screen size.
	 */
	private float dragToleranceX = 0.0005f;
	private float dragToleranceY = 0.0005f;
	
	private float screenWidth = 800;
	private float screenHeight = 400;
	/**
	 * World units per screen pixel: the layer size is the screen size times zoom, so a larger
	 * value shows more of the map.
	 */
	float zoom = 4;
	private float maxZoom = 4;
	private float minZoom = 0.5f;
	
	private boolean pinching = false;
	boolean paused = false;
	/**
	 * Number of simulation steps run per onTime call; toggleSpeed cycles it through 1, 2, 4 and 8.
	 */
	private int speedFactor = 1;
	ShotBall selectedTower = null;
	boolean gameOver = false;
	boolean won = false;
	/**
	 * Cleared by the first leaked enemy; while it is set, kills get a tier multiplier and a
	 * winning match gets the perfect bonus.
	 */
	boolean perfect = true;
	private int killCount = 0;
	private ListPanel resultList = null;
	private long winTimer = 0;
	
	/* Player action flags */
	boolean upgraded = false;
	/**
	 * These flags and towersBuilt are written to the save file after the waves and read back in
	 * the same order.
	 */
	boolean sold = false;
	boolean canBuildTypeA = true;
	boolean canBuildTypeB = true;
	int towersBuilt = 0;
	
	/**
	 * First int of every save file. hasSavedGame accepts a file only when it matches; the resume
	 * constructor skips it without checking.
	 */
	private static final int SAVE_VERSION = 3;
	/**
	 * Mode 1 shows the score multiplier and next-wave button and earns a mode bonus on a win; mode
	 * 2 uses its own reward formula.
	 */
	int mode;
	WaveManager levelState;
	MapBoard board;
	public ActorLayer mapLayer;
	Actor leftHint;
	Actor rightHint;
	Panel resultPanel;
	Panel pausePanel;
	/**
	 * Mirror what the HUD shows; change them through setLives, setMoney and setScore so the
	 * display follows.
	 */
	int lives;
	int money;
	public long score;
	int mapIndex = 0;
	TextView scoreMultiplierView;
	Button nextWaveButton;
	
	public SoundManager soundPlayer;
	
	/**
	 * Builds the HUD, then parses maps[map] into layers, then starts a fresh wave manager at
	 * startLevel.
	 */
	public GameScreen(ResourceLoader g, Context context, int map, int startLevel, int mode, View2 ui) {
		super(g);
		this.mode = mode;
		initUi(g, context, ui);
		
		mapIndex = map;
		loadMap(g, maps[map]);
		levelState = new WaveManager(this, level, startLevel, ui);
	}
	
	/**
	 * Does nothing when the formatter already shows this amount. Otherwise it refreshes the text,
	 * enables only build buttons priced at or below the new amount (price 50 with money 40 stays
	 * disabled), and updates the upgrade hint and button for a selected tower.
	 */
	private void setMoney (int money) {
		if (moneyFormat.getIntValue() != money) {
			moneyView.setText(moneyFormat.formatInt(money));
			this.money = money;
			
			if (buildPanel != null) {
				for (int i = 0; i < buildPanel.getChildCount(); ++i) {
					BuildButton button = (BuildButton)buildPanel.getChild(i);
					button.setEnabled(button.priceFormat.getIntValue() <= money);
				}
			}
			
			if (selectedTower != null) {
				// Upgrading needs both a further tower type and money at least equal to the
				// upgrade price set in selectTower.
				boolean canUpgrade = selectedTower.canUpgrade() && upgradeButton.priceFormat.getIntValue() <= money;
				
				rightHint.setVisible(canUpgrade);
				upgradeButton.setEnabled(canUpgrade);
			}
		}
	}
	
	private void setLives (int lives) {
		if (livesFormat.getIntValue() != lives) {
			livesView.setText(livesFormat.formatInt(lives));
			this.lives = lives;
		}
	}
	
	/**
	 * Clamps each axis into the bounds from setSize, which never leave min above max. Example:
	 * view width 600 gives x bounds 300..500, so a request for x = 100 lands on 300.
	 */
	private void clampCamera(float x, float y) {
		float myx = x;
		float myy = y;
		
		if (myx < minX) {
			myx = minX;
		}
		
		if (myx > maxX) {
			myx = maxX;
		}
		
		if (myy < minY) {
			myy = minY;
		}
		
		if (myy > maxY) {
			myy = maxY;
		}
		camera.setPosition(myx, myy);
	}
	
	private void setScore (long score) {
		if (scoreFormat.getLongValue() != score) {
			scoreView.setText(scoreFormat.formatLong(score));
			this.score = score;
		}
	}

	/**
	 * Parses the map XML with the level factory into a layer group. The group's physics layer
	 * becomes the board, the layer with id effect_layer becomes mapLayer and the one with id
	 * upper_layer becomes effectLayer. The range cursor, both hints and the tower preview are then
	 * added to effectLayer, hidden until selection or drag shows them.
	 */
	private void loadMap (ResourceLoader g, int resource) {
		PhysicsLayerGroup s = (PhysicsLayerGroup)new SceneParser(g, level).parse(g.openXml(resource));
		this.stage = s;
		setLayers(s.getLayers());
		
		board = (MapBoard)s.getPhysicsLayer();
		mapLayer = (ActorLayer)s.findLayerById(R.id.effect_layer);
		effectLayer = (ActorLayer)s.findLayerById(R.id.upper_layer);
		
		BitmapTexture texture = BitmapTexture.load(g, R.drawable.hex_selected);
		cursor = new StaticImageNode(g, texture);
		cursor.setVisible(false);
		effectLayer.addChild(cursor);

		leftHint = new Sprite(g);
		leftHint.setVisible(false);
		effectLayer.addChild(leftHint);
		
		rightHint = new Sprite(g);
		rightHint.setVisible(false);
		effectLayer.addChild(rightHint);
		
		previewSprite = new Sprite(g);
		previewSprite.setVisible(false);
		effectLayer.addChild(previewSprite);
	}
	
	private void initUi (ResourceLoader g, Context context, View2 ui) {
		// Clears the static drag flag on BuildButton so that a drag left open by an earlier screen
		// does not carry over.
		BuildButton.globalDragging = false;
		
		gameMenuPanel = (Panel)ui.findViewById(R.id.panel_hud);
		settingsPanel = (Panel)ui.findViewById(R.id.panel_hud_pausemenu);
		sidePanel = (Panel)ui.findViewById(R.id.side_panel);
		dialogPanel = (Panel)ui.findViewById(R.id.stackPanelAchievements1);
		sidePanel.setVisible(Main.zoomButtonsEnabled);
		speedButton = (Button)ui.findViewById(R.id.button_toggle_speed);
		speedButton.stopAnimation();
		speedButton.setAnimationInterval(1000);
		statusView = (TextView)ui.findViewById(R.id.status_text);
		statusView.setVisible(false);
		pauseButton = (Button)ui.findViewById(R.id.pause_button);
		pauseButton.setFrame(R.id.playing_panel);
		speedPanel = (Panel)ui.findViewById(R.id.speed_panel);
		resultPanel = (Panel)ui.findViewById(R.id.result_panel);
		resultPanel.setVisible(false);
		pausePanel = (Panel)ui.findViewById(R.id.pause_panel);
		// The pause panel starts visible, and onTime skips all game updates while it is shown.
		pausePanel.setVisible(true);
		buildPanel = (Panel)ui.findViewById(R.id.tower_panel);

		// Every child of the tower panel must be a BuildButton whose typeId resolves to a
		// BuildingTower, or the casts fail; the price comes from that unit type.
		for (int i = 0; i < buildPanel.getChildCount(); ++i) {
			BuildButton button = (BuildButton)buildPanel.getChild(i);
			BuildingTower tower = (BuildingTower)level.findUnitType(button.typeId);
			
			button.setPrice(tower.price);
		}
		
		sellButton = (BuildButton)ui.findViewById(R.id.sell_button);
		upgradeButton = (BuildButton)ui.findViewById(R.id.upgrade_button);
		livesView = (TextView)ui.findViewById(R.id.remaining_lives);
		moneyView = (TextView)ui.findViewById(R.id.current_money);
		scoreView = (TextView)ui.findViewById(R.id.current_score);
		scoreMultiplierView = (TextView) ui.findViewById(R.id.score_multiplier);
		scoreMultiplierView.setVisible(mode == 1);
		
		if (mode == 1) {
			scoreMultiplierView.setText("Score Multiplier: 1.0");
		}
		
		Panel buildPanel = (Panel)ui.findViewById(R.id.tower_panel);
		UpgradeManager um = UpgradeManager.INSTANCE;
		// Visible buttons are laid out leftward from -86 in steps of 86, so three visible buttons
		// sit at -86, -172 and -258. Buttons hidden by locked upgrades 4 and 5 take no slot.
		float x = -86.0f;
		
		for (int i = 0; i < buildPanel.getChildCount(); ++i) {
			BuildButton button = (BuildButton)buildPanel.getChild(i);
			
			if ((button.typeId == R.id.sky_tower_button && !um.isUnlocked(4)) ||
				(button.typeId == R.id.space_tower_button && !um.isUnlocked(5))) {
				button.setVisible(false);
			} else {
				button.setVisible(true);
				
				LayoutParams position = button.getLayoutParams();
				position.offsetX = x;
				button.invalidate();
				
				x -= 86;
			}
		}
		
		Camera2 sceneCamera = new Camera2(g);
		setCamera(sceneCamera);
		// Priming with 0 and 1 makes the later calls differ from whatever the formatters held, so
		// the text is always written; score goes 1 then 0 for this reason.
		setLives(0);
		setMoney(0);
		setScore(1);
		// Upgrades 15 and 16 raise the start: lives gain 2 per level and money 5 per level, so
		// money upgrade level 3 starts at 35.
		setLives(20 + UpgradeManager.INSTANCE.getUpgradeLevel(15) * 2);
		setMoney(20 + UpgradeManager.INSTANCE.getUpgradeLevel(16) * 5);
		setScore(0);
		
		camera.setPosition(width / 2.0f, height / 2.0f);
		popupFont = BitmapFont.getFont(g, R.drawable.ffont0);
		
		soundPlayer = new SoundManager(1);
		
		// Every Enemy and BuildingTower type loads its sounds into this screen's sound manager;
		// other unit types load none.
		for (int i = 0; i < level.unitTypes.size(); ++i) {
			UnitType type = (UnitType)level.unitTypes.get(i);
			
			if (type instanceof Enemy) {
				((Enemy)type).loadSounds(soundPlayer, context);
			} else if (type instanceof BuildingTower) {
				((BuildingTower)type).loadSounds(soundPlayer, context);
			}
		}
		
		nextWaveButton = (Button) ui.findViewById(R.id.next_button);
		
		nextWaveButton.setVisible(mode == 1);
		nextWaveButton.setEnabled(true);
		
		// A click listener is attached only in mode 1, the only mode where the button is shown.
		if (nextWaveButton.isVisible()) {
			nextWaveButton.clickListener = new PlayClickListener(this);
		}
		
		AchievementManager.instance.panel.setVisible(false);
		
		showBuildPanel();
	}
	
	/**
	 * Restores the HUD parts that onBuildTouch hides while a tower is being dragged.
	 */
	private void showBuildPanel() {
		buildPanel.setVisible(true);
		nextWaveButton.setVisible(mode == 1);
		speedPanel.setVisible(true);
		sidePanel.setVisible(Main.zoomButtonsEnabled);
	}
	
	/**
	 * A null event means a plain click from the sell or upgrade button, identified by id. A
	 * non-null event is a drag from a build button: it moves a preview that snaps to the grid, and
	 * on release places the tower when the board allows it.
	 */
	public void onBuildTouch(TouchEvent input, BuildButton button) {
		if (input == null) {
			switch (button.getId()) {
			case R.id.sell_button:
				if (selectedTower != null) {
					sold = true;
					board.removeTower(selectedTower);
					// The selection is cleared before money changes, so setMoney does not refresh
					// hints for a tower that no longer exists. The refund is the sell price
					// selectTower set, 40% of the type's price.
					selectTower(null);
					setMoney(money + sellButton.getPrice());
					AchievementManager.instance.unlockById(21);
					
					if (Main.vibrationEnabled) {
						Main.vibrator.vibrate(60);
					}
				}
				break;
				
			case R.id.upgrade_button:
				if (selectedTower != null && selectedTower.canUpgrade()) {
					upgraded = true;
					selectedTower.upgrade();
					// selectTower(null) leaves the button prices alone, so the price deducted next
					// is still the one set when this tower was selected.
					selectTower(null);
					
					setMoney(money - upgradeButton.getPrice());
					
					if (Main.vibrationEnabled) {
						Main.vibrator.vibrate(60);
					}
				}
				break;
			}
		} else {
			// Rescales the event to screen fractions and shifts it so the screen centre is 0;
			// dragX and dragY are taken from this form.
			input.reset();
			input.scale(1.0f / owner.getScreenWidth(), 1.0f / owner.getScreenHeight());
			input.translate(-0.5f, -0.5f);
			dragX = input.getX();
			dragY = input.getY();
			setTouchBounds(input);
			
			int eventType = input.getAction();
			// Cells are 40 units square. The cursor is shifted back by 30 units times zoom so the
			// tower shows up away from the finger. Example: cursorX 95 gives 95/40 - 0.5 = 1.875,
			// rounded to cell 2.
			float squareSize = 40;
			float iconSize = squareSize * 3 / 4;
			float cursorX = input.getX() + camera.getX() - iconSize * zoom;
			float cursorY = input.getY() + camera.getY() - iconSize * zoom;
			int convertedGridX = (int)Math.round(cursorX / squareSize - 0.5f);
			int convertedGridY = (int)Math.round(cursorY / squareSize - 0.5f);
			gridX = convertedGridX;
			gridY = convertedGridY;

			convertedGridX = MathUtil.clamp(convertedGridX, 19);
			convertedGridY = MathUtil.clamp(convertedGridY, 14);
			gridX = convertedGridX;
			gridY = convertedGridY;
			
			if (eventType != MotionEvent.ACTION_CANCEL && eventType != MotionEvent.ACTION_UP) {
				// At the start of a drag the HUD is hidden, any selection cleared, and the preview
				// and range circle take the tower's animation, scale and range diameter.
				if (eventType == MotionEvent.ACTION_DOWN) {
					buildPanel.setVisible(false);
					nextWaveButton.setVisible(false);
					speedPanel.setVisible(false);
					sidePanel.setVisible(false);
					selectTower(null);
					
					BuildingTower tower = (BuildingTower)level.findUnitType(button.typeId);
					pendingTowerType = tower;
					previewSprite.setAnimation(tower.animation);
					previewSprite.setFrame(tower.action);
					previewSprite.scaleX = tower.scaleX;
					previewSprite.scaleY = tower.scaleY;
					previewSprite.setVisible(true);
					
					cursor.scaleX = cursor.scaleY = tower.getRange() * 2.0f;
					cursor.setVisible(true);
				}
			
				// Snaps to the centre of the cell, so cell 2 gives (2 + 0.5) * 40 = 100.
				float placeX = (convertedGridX + 0.5f) * squareSize;
				float placeY = (convertedGridY + 0.5f) * squareSize;
				previewSprite.setPosition(placeX, placeY);
				cursor.setPosition(placeX, placeY);
				
				// A second finger passes the event to the pinch handler, and zeroing the drag
				// position stops edge panning while it lasts.
				if (input.getPointerCount() >= 2) {
					onTouchDown(input);
					dragX = dragY = 0;
				}
			} else {
				previewSprite.setVisible(false);
				cursor.setVisible(false);
				
				// Only a real release places a tower, and only on a cell the board accepts. A
				// cancel just hides the preview; both cases restore the HUD below.
				if (eventType == MotionEvent.ACTION_UP) {
					BuildingTower tower = (BuildingTower)level.findUnitType(button.typeId);
					pendingTowerType = tower;
					
					if (board.canPlaceTower(tower, convertedGridX, convertedGridY)) {
						ShotBall towerBase = (ShotBall)tower.createUnit(R.id.tower_base);
						board.placeTower(towerBase, convertedGridX, convertedGridY);
						money -= button.getPrice();
						setMoney(money);
						
						// Placing bunker_1 clears canBuildTypeB; placing any other type clears
						// canBuildTypeA.
						if (tower.getTypeId() == R.id.bunker_1) {
							canBuildTypeB = false;
						} else {
							canBuildTypeA = false;
						}
						
						AchievementManager.instance.onPlayerAction(towerBase);
						++towersBuilt;
						
						if (Main.vibrationEnabled) {
							Main.vibrator.vibrate(80);
						}
					}
				}
				
				showBuildPanel();
			}
		}
	}
	
	/**
	 * Selection works as a toggle: it selects only when nothing is selected and a tower is given.
	 * Every other call clears the selection, including a call with a second tower while one is
	 * already selected.
	 */
	public void selectTower(ShotBall tower) {
		if (selectedTower == null && tower != null) {
			selectedTower = tower;
			
			BuildingTower towerType = (BuildingTower)tower.getUnitType();
			// Sell price is 40% of the type price, truncated: price 100 gives 40. Upgrade price is
			// the difference in type prices: 250 - 100 = 150.
			sellButton.setPrice((int)(0.4f * towerType.price));
			
			if (tower.canUpgrade()) {
				BuildingTower upgradeType = (BuildingTower)level.findUnitType(towerType.upgradeId);
				upgradeButton.setPrice(upgradeType.price - towerType.price);
			} else {
				upgradeButton.setPrice(0);
			}
			
			float centerX = tower.getPosX();
			float centerY = tower.getPosY();
			float range = towerType.getRange();
			cursor.scaleX = cursor.scaleY = 2.0f * range;
			cursor.setPosition(centerX, centerY);
			cursor.setVisible(true);
			cursor.colorR = 34.0f / 255.0f;
			cursor.colorG = 124.0f / 255.0f;
			cursor.colorB = 44.0f / 255.0f;
			
			// Hints sit at least 80 units from the centre: range 80 gives 80, range 200 gives 150.
			float offset = Math.max(range * 0.75f, 80.0f);
			leftHint.setPosition(centerX - offset, centerY);
			leftHint.setVisible(true);
			rightHint.setPosition(centerX + offset, centerY);
			rightHint.setVisible(tower.canUpgrade() && money >= upgradeButton.getPrice());
		
			Actor activeHint = null;
			// When the left hint would be left of zero, or the right hint past the board width,
			// that hint moves onto the vertical axis at centerY - offset if that stays above zero,
			// otherwise at centerY + offset.
			if (centerX < offset) {
				activeHint = leftHint;
			} else if (centerX + offset > board.getWidth()) {
				activeHint = rightHint;
			}
			
			if (activeHint != null) {
				if (centerY > offset) {
					activeHint.setPosition(centerX, centerY - offset);
				} else {
					activeHint.setPosition(centerX, centerY + offset);
				}
			}
		} else {
			selectedTower = null;
			cursor.setVisible(false);
			leftHint.setVisible(false);
			rightHint.setVisible(false);
		}
	}
	
	/**
	 * Score starts from the enemy value times (level + 1) times (wave + 1). A perfect run
	 * multiplies it further, and the total is then rounded down to 10 times a power of two. Money
	 * grows by the plain enemy value, not by the score.
	 */
	public void onEnemyKilled(Tower tower) {
		++killCount;
		
		Enemy enemyType = (Enemy)tower.getUnitType();
		long points = enemyType.value;
		
		points *= tower.spawner.level + 1;
		points *= tower.spawner.waveNumber + 1;
		
		if (perfect) {
			int n = tower.spawner.level;
			int bitCount = 0;
			
			/* Compute floor(log_2) of the bonus tier */
			n = (n + 9) / 10;
			
			while (n > 1) {
				n >>= 1;
				++bitCount;
			}
			
			points *= (bitCount + 1);
		}
		
		/* Round (points / 10) down to a power of two */
		long pow = points / 10;
				
		// Clearing the lowest set bit until one bit remains leaves the highest power of two.
		// Example: 60 points give pow 6, then 4, so 40 points. A pow of 0 leaves the loop at once
		// and is raised to 1.
		while (((pow - 1) & pow) != 0) {
			pow &= pow - 1;
		}
		
		if (pow <= 0) {
			pow = 1;
		}
		
		points = 10 * pow;
		
		if (mode == 1) {
			// The float product is truncated back to long: 40 points with multiplier 0.5 give 60.
			points *= 1 + levelState.scoreMultiplier;
		}
		
		setScore(score + points);
		setMoney(money + enemyType.value);
		
		TimedSprite scorePopup = new TimedSprite(owner, popupFont);
		scorePopup.scaleX = 0.75f;
		scorePopup.scaleY = 0.75f;
		scorePopup.resetColor();
		scorePopup.setText(enemyType.label);
		scorePopup.setPosition(tower.getPosX(), tower.getPosY() - 0.5f * enemyType.height);
		
		effectLayer.addChild(scorePopup);
		// The spawner's count tracks how many of its enemies are still alive; the resume
		// constructor rebuilds it from the same idea.
		--tower.spawner.count;
		
		AchievementManager.instance.onScoreEvent(this, tower);
	}
	
	/**
	 * Ignored once the game is over. Each leak costs one life and clears perfect, and the last
	 * life ends the game as a loss.
	 */
	public void onEnemyLeaked(Tower tower) {
		if (!gameOver) {
			if (Main.vibrationEnabled) {
				Main.vibrator.vibrate(100);
			}
			
			perfect = false;
			setLives(lives - 1);
			
			if (lives == 0) {
				gameOver = true;
				won = false;
				showResults();
				saveCurrentGame();
			} else {
				--tower.spawner.count;	
			}
			
			if (mode == 1) {
				// Each leak halves the mode-1 multiplier: 0.5 becomes 0.25 and the label shows
				// 1.25.
				levelState.scoreMultiplier /= 2.0f;
				scoreMultiplierView.setText("Score Multiplier: " + (1.0f + levelState.scoreMultiplier));
			}
			
			AchievementManager.instance.unlockById(22);
		}
	}
	
	public final void saveCurrentGame() {
		saveGame(owner.getContext());
	}
	
	/**
	 * Writes nothing once gameOver is set. Field order must match the resume constructor exactly:
	 * header, world, wave manager, spawners, flags, then entities. Any exception is logged and the
	 * save is abandoned.
	 */
	public final void saveGame(Context context) {
		if (gameOver) {
			return;
		}
		
		try (FileOutputStream stream = context.openFileOutput(SAVE_FILE_NAME, Context.MODE_PRIVATE)) {
			LittleEndianWriter writer = new LittleEndianWriter(stream);
			
			writer.writeInt(SAVE_VERSION);
			writer.writeInt(mode);
			writer.writeInt(mapIndex);
			writer.writeInt(lives);
			writer.writeInt(money);
			writer.writeLong(score);
			
			GameStateSerializer serializer = new GameStateSerializer();
			serializer.map = level;
			serializer.world = board;
			serializer.writeWorld(board, writer);
			
			/* Convert spawn data to indices */
			writer.writeInt(levelState.level);
			writer.writeInt(levelState.waveNumber);
			writer.writeLong(levelState.countdown);
			writer.writeFloat(levelState.scoreMultiplier);
			writer.writeLong(levelState.nextWaveTime);
			writer.writeLong(levelState.totalWaveTime);
			writer.writeInt(levelState.completedWaves);
			// Each wave holds a count of spawners, and each spawner its fields and route entry
			// index. Then come the board-child indices of the enemies it owns, ended by -1.
			writer.writeInt(levelState.waves.size());
			
			for (ItemList list : (LinkedList<ItemList>) levelState.waves) {
				writer.writeInt(list.items.size());
				
				for (WaveSpawner spawner : (LinkedList<WaveSpawner>) list.items) {
					writer.writeInt(spawner.level);
					writer.writeFloat(spawner.costLimit);
					writer.writeInt(spawner.waveNumber);
					writer.writeInt(spawner.range);
					writer.writeInt(spawner.enemyType.getTypeId());
					writer.writeInt(spawner.remainingSpawns);
					writer.writeInt(spawner.count);
					writer.writeInt(spawner.spawnInterval);
					writer.writeInt(spawner.spawnTimer);
					writer.writeBoolean(spawner.finished);
					writer.writeInt(spawner.route.entryIndex);
					
					// Indices refer to board child order, so they stay valid only if readWorld
					// rebuilds the children in the same order.
					for (int i = 0; i < board.getChildCount(); ++i) {
						Actor child = board.getChild(i);
						
						if (child instanceof Tower) {
							Tower t = (Tower)child;
							
							if (t.spawner == spawner) {
								writer.writeInt(i);
							}
						}
					}
					
					writer.writeInt(-1);
				}
			}
			
			/* Write player action flags */
			writer.writeBoolean(perfect);
			writer.writeBoolean(upgraded);
			writer.writeBoolean(sold);
			writer.writeBoolean(canBuildTypeA);
			writer.writeBoolean(canBuildTypeB);
			writer.writeInt(towersBuilt);
			serializer.writeEntities(mapLayer, writer);
			
			writer.close();
			stream.close();
		} catch (Exception e) {
			Log.d("Basket", "Cannot save current game.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports true only when the file opens and its first int equals SAVE_VERSION; a missing,
	 * short or unreadable file gives false.
	 */
	public static boolean hasSavedGame(Context context) {
		boolean result = false;
		
		try (FileInputStream stream = context.openFileInput(SAVE_FILE_NAME)) {
			LittleEndianReader reader = new LittleEndianReader(stream);
			
			result = reader.readInt() == SAVE_VERSION;
			reader.close();
		} catch (Exception e) {
			result = false;
		}
	
		return result;
	}
	
	/**
	 * Resumes from the save file. Mode and map index are read first because initUi and loadMap
	 * depend on them; the rest follows saveGame's order.
	 */
	public GameScreen(ResourceLoader g, Context context, View2 ui) {
		super(g);
		
		try (FileInputStream stream = context.openFileInput(SAVE_FILE_NAME)) {
			/* Resume game */
			LittleEndianReader reader = new LittleEndianReader(stream);
			
			/* Skip the save version */
			reader.readInt();
			mode = reader.readInt();
			int mapIndex = reader.readInt();
			
			initUi(g, context, ui);
			loadMap(g, maps[mapIndex]);
			this.mapIndex = mapIndex;
			
			setLives(reader.readInt());
			setMoney(reader.readInt());
			setScore(reader.readLong());
			
			GameStateSerializer serializer = new GameStateSerializer();
			serializer.map = level;
			serializer.world = board;
			
			// Sound is switched off only while readWorld rebuilds the board, then restored, so
			// rebuilding makes no sound; it stays off when the player has it off.
			if (soundPlayer.isSoundEnabled()) {
				soundPlayer.setSoundEnabled(false);
				serializer.readWorld(board, reader);
				soundPlayer.setSoundEnabled(true);
			} else {
				serializer.readWorld(board, reader);
			}
			
			/* Convert indices to spawn data */
			WaveManager waveManager = new WaveManager(this, GameScreen.level, 0, ui);
			
			waveManager.level = reader.readInt();
			waveManager.waveNumber = reader.readInt();
			waveManager.countdown = reader.readLong();
			waveManager.scoreMultiplier = reader.readFloat();
			waveManager.nextWaveTime = reader.readLong();
			waveManager.totalWaveTime = reader.readLong();
			waveManager.completedWaves = reader.readInt();
			
			int waves = reader.readInt();
			
			for (int i = 0; i < waves; ++i) {
				ItemList waveItems = new ItemList();
				int spawners = reader.readInt();
				
				for (int j = 0; j < spawners; ++j) {
					WaveSpawner spawner = new WaveSpawner(this);
					spawner.level = reader.readInt();
					spawner.costLimit = reader.readFloat();
					spawner.waveNumber = reader.readInt();
					spawner.range = reader.readInt();
					spawner.enemyType = (Enemy)GameScreen.level.findUnitType(reader.readInt());
					spawner.remainingSpawns = reader.readInt();
					spawner.count = reader.readInt();
					spawner.spawnInterval = reader.readInt();
					spawner.spawnTimer = reader.readInt();
					spawner.finished = reader.readByte() != 0;
					// The saved entry index selects the route from the board's roads; an index
					// outside that array throws and ends the restore.
					spawner.route = board.roads[reader.readInt()];
					waveItems.items.add(spawner);
					
					// The saved count is overwritten. Live count is rebuilt as remaining spawns
					// plus each linked enemy found below, so 3 remaining with 2 alive gives 5.
					spawner.count = spawner.remainingSpawns;
					
					while (true) {
						int index = reader.readInt();
						
						if (index == -1) {
							break;
						} else {
							Actor child = board.getChild(index);
							
							if (child instanceof Tower) {
								Tower enemy = (Tower)child;
								enemy.spawner = spawner;
								++spawner.count;
							}
						}
					}
				}
				
				waveManager.waves.add(waveItems);
			}
			
			waveManager.levelText.setText("Level: " + waveManager.level + "-" + waveManager.waveNumber);
			this.levelState = waveManager;
			
			if (mode == 1) {
				scoreMultiplierView.setText("Score Multiplier: " + (1 + levelState.scoreMultiplier));
			}
			
			// Flags written with writeBoolean are read back as bytes, with any nonzero value
			// meaning true.
			perfect = reader.readByte() != 0;
			upgraded = reader.readByte() != 0;
			sold = reader.readByte() != 0;
			canBuildTypeA = reader.readByte() != 0;
			canBuildTypeB = reader.readByte() != 0;
			towersBuilt = reader.readInt();
			serializer.readEntities(mapLayer, reader);
			
			reader.close();
			stream.close();
			// One zero-length step refreshes per-frame state such as preview tint and sprite
			// cleanup straight after loading.
			onTime(0L);
		} catch (Exception e) {
			e.printStackTrace();
			// If reading fails before the wave manager is assigned, a fresh one starting at level
			// 0 is made; whatever was restored before the failure stays.
			if (levelState == null) {
				levelState = new WaveManager(this, GameScreen.level, 0, ui);
			}
		}
	}
	
	/* Called once the game is over: fills the result list and awards reward points */
	private void showResults() {
		GameCenterOverlay.showPromptOrOverlay();
		AchievementManager.instance.onGameState(this);
		UpgradeManager.INSTANCE.onLevelEvent(this);
				
		// addResultRow draws with numberFont, so it must be loaded before any row is added;
		// winTimer delays the result panel in onTime.
		numberFont = BitmapFont.getFont(owner, R.drawable.ffont0);
		winTimer = 1000;
		
		AnimationView animationV = (AnimationView) resultPanel.findViewById(R.id.complete_title);
		animationV.setFrame(won ? R.id.level_complete : R.id.game_over);
		
		resultList = (ListPanel) resultPanel.findViewById(R.id.result_list);
		resultList.removeAllChildren();
		addResultRow("Final Score :", score);
		
		int completedWaves = this.levelState.completedWaves;
		int level = this.levelState.level;
		long points = 0;
		
		// Mode 2 pays floor((L+10)² × max(floor(W/200) + 0.5, 1) × W/100): level 0 after 50 waves
		// gives 100 × 1 × 0.5 = 50.
		if (mode == 2) {
			points = (long)Math.floor((level + 10) * (level + 10)
					* Math.max(Math.floor(completedWaves / 200.0) + 0.5, 1.0) * (completedWaves / 100.0));
		} else if (completedWaves > 0) {
			// Other modes start each wave at (L+10)²/300, growing 2% per wave with at least 1 per
			// wave, and add (L+10)² × lives / 100. Example: level 0, three waves, 20 lives gives 3
			// + 20 = 23.
			double basePoints = (level + 10) * (level + 10) / 300.0;
			long killPoints = 0;
			
			for (int i = 0; i < completedWaves; ++i) {
				killPoints += Math.max(Math.floor(basePoints), 1);
				basePoints *= 1.02;
			}
			
			points = (level + 10) * (level + 10) * lives / 100 + killPoints;
			if (won && money > 500) {
				points += (level + 10) * (level + 10) * Math.sqrt((money - 500) / 1000.0);
			}
		}
		// Scales by 1 + mapIndex/2 in integer math: map 2 doubles 23 to 46.
		if (mapIndex > 0) {
			points += mapIndex * points / 2;
		}
		
		// This row shows the total before bonuses, while the amount added to the upgrade points
		// below includes every bonus.
		addResultRow("Reward Points", points);
		
		level = levelState.level;
		
		if (won) {
			// At level 0 on map 0 a win adds 100, and a perfect win another 100.
			points += (level + 10) * (level + 10) * (mapIndex + 1);
			addResultRow("Winner Bonus:", (level + 10) * (level + 10) * (mapIndex + 1));
			
			if (perfect) {
				points += (level + 10) * (level + 10) * (mapIndex + 2) / 2;
				addResultRow("Perfect Bonus:", (level + 10) * (level + 10) * (mapIndex + 2) / 2);
			}
			
			if (mode == 1) {
				int bonus = (int)((level + 10) * (level + 10) * (1 + levelState.scoreMultiplier)) * (mapIndex + 1);
				
				points += bonus;
				addResultRow("Mode Bonus:", bonus);
			}
		}
		
		// This bonus does not depend on winning: (L+10)² × waveNumber / 100, in integer steps,
		// times (mapIndex + 1).
		if (mode == 2) {
			int bonus = (level + 10) * (level + 10) * levelState.waveNumber / 100 * (mapIndex + 1);
			
			points += bonus;
			addResultRow("Mode Bonus:", bonus);
		}
		
		UpgradeManager.INSTANCE.addPoints(points);
		
		resultList.invalidate();
	}
	
	@Override
	public final void onRender(RenderQueue queue) {
		if (layers != null) {
			CommandPool.submitPreRender(queue, this);
			
			for (int i = 0; i < layers.length; ++i) {
				/* Layer R.id.grid_layer is only drawn when enabled in Main */
				if (Main.gridEnabled || layers[i].getLayerId() != R.id.grid_layer) {
					layers[i].draw(queue);
				}
			}
			
			board.buildHealthBars(queue, camera);
			CommandPool.submitPostRender(queue, this);
		}
	}
	
	/**
	 * Adds a 420 by 29 row with the label anchored toward the left and the value toward the right.
	 */
	private void addResultRow(String description, long value) {
		int descLen = description.length();
		
		Panel row = new Panel(owner);
		LayoutParams dim = new LayoutParams();
		dim.width = 420;
		dim.height = 29;
		row.setLayoutParams(dim);
		
		TextView desc = new TextView(owner, numberFont, descLen);
		desc.setText(description);
		LayoutParams dim2 = new LayoutParams();
		dim2.parentAnchorX = -0.4f;
		dim2.anchorX = -0.5f;
		desc.setLayoutParams(dim2);
		row.addChild(desc);
		
		TextView number = new TextView(owner, numberFont, descLen);
		number.setText(String.valueOf(value));
		LayoutParams dim3 = new LayoutParams();
		dim3.parentAnchorX = 0.3f;
		dim3.anchorX = 0.5f;
		number.setLayoutParams(dim3);
		row.addChild(number);
		
		resultList.addChild(row);
	}
	
	@Override
	public final void onResize(int width, int height) {
		if (width > 0 && height > 0) {
			screenWidth = width;
			screenHeight = height;
			
			dragToleranceX = 5.0f / screenWidth;
			dragToleranceY = 5.0f / screenHeight;
			maxZoom = Math.max(800.0f / width, 480.0f / height);
			
			clampZoom();
		}
		
		setSize(width * zoom, height * zoom);
	}
	
	@Override
	public final void setSize(float width, float height) {
		super.setSize(width, height);
		
		/* Camera bounds on an 800x480 map */
		if (width <= 800.0f) {
			minX = width / 2.0f;
			maxX = 800.0f - minX;
		} else {
			minX = 400.0f;
			maxX = 400.0f;
		}
		
		if (height <= 480.0f) {
			minY = height / 2.0f;
			maxY = 480.0f - minY;
		} else {
			minY = 240.0f;
			maxY = 240.0f;
		}
	}
	
	@Override
	public final void onTime(long timeStep) {
		AchievementManager.instance.updatePopup(this, timeStep);
		
		if (gameOver) {
			
			if (!(resultPanel.isVisible() || 
					dialogPanel.isVisible()) && (winTimer -= timeStep) <= 0) {
				resultPanel.setVisible(true);
			}
		} else if (!(pausePanel.isVisible() ||
				gameMenuPanel.isVisible() ||
				settingsPanel.isVisible())) {
			// Simulation and waves advance only when not paused. Preview tinting, edge panning and
			// sprite cleanup run in every iteration even while paused, so panning also speeds up
			// with speedFactor.
			for (int i = 0; i < speedFactor; ++i) {
				if (!paused) {
					super.onTime(timeStep);
					levelState.update(timeStep);
				}
				
				if (previewSprite.isVisible()) {
					if (board.canPlaceTower(pendingTowerType, gridX, gridY)) {
						previewSprite.blue = 1.0f;
						previewSprite.green = 1.0f;
						previewSprite.red = 1.0f;
						cursor.colorR = 34.0f / 255.0f;
						cursor.colorG = 124.0f / 255.0f;
						cursor.colorB = 44.0f / 255.0f;
					} else {
						previewSprite.red = 1.0f;
						previewSprite.blue = 0.0f;
						previewSprite.green = 0.0f;
						cursor.colorR = 146.0f / 255.0f;
						cursor.colorG = 0.0f;
						cursor.colorB = 0.0f;
					}
					
					float panX;
					float panY;
					boolean pan = false;
					
					// A drag past 0.45 of the half-screen, the outer 5% on each side, pans by 0.5
					// × timeStep per step toward that edge, clamped to the map.
					if (dragX < -0.45f) {
						panX = -1.0f;
						pan = true;
					} else if (dragX > 0.45f) {
						panX = 1.0f;
						pan = true;
					} else {
						panX = 0.0f;
					}
					
					if (dragY < -0.45f) {
						panY = -1;
						pan = true;
					} else if (dragY > 0.45f) {
						panY = 1;
						pan = true;
					} else {
						panY = 0.0f;
					}
					
					if (pan) {
						clampCamera(camera.getX() + panX * 0.5f * timeStep, camera.getY() + panY * 0.5f * timeStep);
					}
				}
				
				for (int j = 0; j < mapLayer.getChildCount(); ++j) {
					Actor child = mapLayer.getChild(j);
					if(child instanceof Sprite)
					{
						Sprite childSprite = (Sprite)child;
						int id = childSprite.getFrameIndex();
						
						// Sprites in mapLayer showing frame -1 or effect_text are killed on each
						// step.
						if (id == -1 || id == R.id.effect_text) {
							childSprite.kill();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Clamps into minZoom..maxZoom with maxZoom applied last, so it wins if onResize makes it the
	 * smaller of the two.
	 */
	private void clampZoom() {
		float myZoom = zoom;
		
		if (myZoom < minZoom) {
			myZoom = minZoom;
		}
		
		if (myZoom > maxZoom) {
			myZoom = maxZoom;
		}
		zoom = myZoom;
	}
	
	@Override
	public final boolean onTouchDown(TouchEvent input) {
		int type = input.getAction();
		
		// A lifted finger also re-arms, so the remaining finger takes a new anchor instead of
		// jumping.
		if (type != MotionEvent.ACTION_POINTER_UP
				&& type != MotionEvent.ACTION_POINTER_DOWN
				&& type != MotionEvent.ACTION_DOWN) {
			if (pinching) {
				pinching = false;
				
				if (input.getPointerCount() >= 2) {
					float dx = input.getPointerRawX(0) - input.getPointerRawX(1);
					float dy = input.getPointerRawY(0) - input.getPointerRawY(1);
					
					pinchCenterX = camera.getX() + (input.getPointerX(0) + input.getPointerX(1)) / 2.0f;
					pinchCenterY = camera.getY() + (input.getPointerY(0) + input.getPointerY(1)) / 2.0f;
					// Spread is the larger axis distance between the two raw pointers, not the
					// straight-line distance.
					pinchBaseDistance = Math.max(Math.abs(dx), Math.abs(dy)) * zoom;
				} else {
					pinchCenterX = camera.getX() + input.getX();
					pinchCenterY = camera.getY() + input.getY();
				}
			} else {
				float x;
				float y;
				
				if (input.getPointerCount() >= 2) {
					x = 0.5f * (input.getPointerX(0) + input.getPointerX(1));
					y = 0.5f * (input.getPointerY(0) + input.getPointerY(1));
					
					float dx = input.getPointerRawX(0) - input.getPointerRawX(1);
					float dy = input.getPointerRawY(0) - input.getPointerRawY(1);
					float dDist = Math.max(Math.abs(dx), Math.abs(dy));
					
					zoom = pinchBaseDistance / dDist;
					clampZoom();
					setSize(screenWidth * zoom, screenHeight * zoom);
				} else {
					x = input.getX();
					y = input.getY();
				}
				
				clampCamera(pinchCenterX - x, pinchCenterY - y);
			}
		} else {
			pinching = true;
		}

		return true;
	}
	
	@Override
	public final boolean onTouch(TouchEvent input) {
		float myx = input.getX();
		float myy = input.getY();
		
		if (input.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownTime = input.getEventTime();
			touchDownX = myx;
			touchDownY = myy;
		}
		
		boolean passOn;
		if (focusedLayer != null &&
				input.getAction() == MotionEvent.ACTION_MOVE &&
				(input.getEventTime() - touchDownTime > 300 ||
				Math.abs(myx - touchDownX) > dragToleranceX ||
				Math.abs(myy - touchDownY) > dragToleranceY)){
			setTouchBounds(input);
			input.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouch(input);
			input.setAction(MotionEvent.ACTION_DOWN);
			setTouchBounds(input);
			passOn = onTouchDown(input);
		} else if (focusedLayer != null && input.getAction() == MotionEvent.ACTION_POINTER_DOWN){
			setTouchBounds(input);
			input.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouch(input);
			input.setAction(MotionEvent.ACTION_DOWN);
			onTouchDown(input);
			input.setAction(MotionEvent.ACTION_POINTER_DOWN);
			onTouchDown(input);
			passOn = true;
		} else {
			passOn = super.onTouch(input);
		}
		
		return passOn;
	}
	
	/**
	 * Does nothing unless paused. It also resets speed to 1, so resuming always runs at normal
	 * speed.
	 */
	public final void resume() {
		if (paused) {
			speedFactor = 1;
			paused = false;
			
			if (pauseButton != null) {
				pauseButton.setFrame(R.id.playing_panel);
			}
			
			if (statusView != null) {
				statusView.setVisible(false);
			}
			
			soundPlayer.resume();
			speedButton.stopAnimation();
		}
	}

	/**
	 * Raises world units per pixel by 1.6%, showing more map. The camera is clamped again because
	 * a larger view narrows the allowed range.
	 */
	public final void zoomOut() {
		zoom *= 1.016f;
		clampZoom();
		setSize(screenWidth * zoom, screenHeight * zoom);
		clampCamera(camera.getX(), camera.getY());
	}

	/**
	 * A smaller view only widens the camera bounds, so the current position stays valid and no
	 * clamp is needed.
	 */
	public final void zoomIn() {
		zoom *= 0.98f;  
		clampZoom();
		setSize(screenWidth * zoom, screenHeight * zoom);
	}
	
	/**
	 * Calls resume first, so a paused game restarts at speed 1 and then steps to 2. Speed cycles
	 * 1, 2, 4, 8, 1, and the button animation interval follows it.
	 */
	public final void toggleSpeed() {
		resume();
		
		if (speedFactor == 8) {
			speedFactor = 1;
			statusView.setVisible(false);
			speedButton.stopAnimation();
		} else {
			speedFactor *= 2;
			statusView.setVisible(true);
			statusView.setText("SPEED x" + speedFactor);
			speedButton.startAnimation();
			
			int interval;
			
			switch (speedFactor) {
			case 2:
				interval = 1000;
				break;
				
			case 4:
				interval = 1500;
				break;
				
			case 8:
				interval = 2500;
				break;
				
			default:
				interval = 0;
				break;
			}
			
			speedButton.setAnimationInterval(interval);
		}
	}
	
	/**
	 * won is set before showResults, which picks the title and the win bonuses from it.
	 */
	final void win() {
		gameOver = true;
		won = true;
		showResults();
		saveCurrentGame();
	}
	
	/**
	 * Only the first call has an effect. speedFactor is kept here, but resume resets it to 1.
	 */
	public final void pause() {
		if (!paused) {
			paused = true;
			
			if (statusView != null) {
				statusView.setVisible(true);
				statusView.setText("PAUSED");
			}
			
			if (pauseButton != null) {
				pauseButton.setFrame(R.id.pause_button);
			}
			
			soundPlayer.pause();
			speedButton.stopAnimation();
		}
	}
}
