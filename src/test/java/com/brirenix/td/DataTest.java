/*
 * Parses the game's menu and HUD layouts, every map and the unit rules with the game's own
 * parsers, and checks that each view id, view class, road and unit type the game code looks up is
 * there with the expected class. Each test shares one TestResourceLoader and a Main that is built
 * but never created, and parses the rules again through rules().
 */
package com.brirenix.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.doodlemobile.basket.ResourceManager;
import com.doodlemobile.basket.game2d.SceneParser;
import com.doodlemobile.basket.resource.TestResourceLoader;
import com.doodlemobile.basket.tilemap.PhysicsLayerGroup;
import com.doodlemobile.basket.tilemap.RuleParser;
import com.doodlemobile.basket.ui.AnimationView;
import com.doodlemobile.basket.ui.Button;
import com.doodlemobile.basket.ui.Panel;
import com.doodlemobile.basket.ui.TextView;
import com.doodlemobile.basket.ui.UIInflater;
import com.doodlemobile.basket.ui.View2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The data files read by the game's own parsers: menus and HUD, maps, rules
@RunWith(RobolectricTestRunner.class)
public class DataTest {
	private final TestResourceLoader loader = new TestResourceLoader();
	/**
	 * Built only, not created; it is passed to the inflaters and the entity factory.
	 */
	private final Main main = Robolectric.buildActivity(Main.class).get();

	@After
	public void loadWhatWasQueued() {
		// Runs once each test is over, so anything loadAll throws fails that test.
		ResourceManager.loadAll();
	}

	/**
	 * The cast throws a ClassCastException if the rule file yields another factory type.
	 */
	private RtsLayerFactory rules() {
		return (RtsLayerFactory) new RuleParser(loader, new EntityFactory(main)).parse(loader.openXml(R.xml.rule));
	}

	/**
	 * findViewById gives null for a missing id and isInstance(null) is false, so a missing view
	 * fails like one of the wrong class; the message names the id and the expected class.
	 */
	private static void assertViews(View2 root, Class<?> type, int... ids) {
		for (int id : ids) {
			assertTrue(id + " is a " + type.getSimpleName(), type.isInstance(root.findViewById(id)));
		}
	}

	@Test
	public void bothUiFilesInflateThroughMainWithEveryIdTheCodeLooksUp() {
		View2 menu = new UIInflater(loader, main).inflate(loader.openXml(R.xml.ui_mainmenu));
		assertViews(menu, View2.class, R.id.panelMainMenu, R.id.mapSelectPanel, R.id.confirmPanel, R.id.achievementsPanel,
				R.id.helpPanel, R.id.optionsPanel, R.id.aboutPanel, R.id.icon_locked_canyon, R.id.icon_locked_heightland,
				R.id.selmode_extended_title, R.id.selmode_endless_title);
		assertViews(menu, Button.class, R.id.button_resume, R.id.button_epicbattle, R.id.button_endless, R.id.button_siegemode,
				R.id.button_forrest, R.id.button_canyon, R.id.button_heightland);
		assertViews(menu, AnimationView.class, R.id.mapforrest, R.id.mapcanyon, R.id.mapheightland, R.id.mapModeIcon,
				R.id.confirmMapIcon);
		assertViews(menu, TextView.class, R.id.button_level_counter, R.id.labelDescription, R.id.achievementText,
				R.id.points_label);
		// Searched from inside the panel, so each list must sit within that panel, not just
		// anywhere in the menu.
		assertViews(menu.findViewById(R.id.helpPanel), ListPanel.class, R.id.upgrades);
		assertViews(menu.findViewById(R.id.achievementsPanel), ListPanel.class, R.id.list_AchievementList);

		View2 game = new UIInflater(loader, main).inflate(loader.openXml(R.xml.ui_game));
		assertViews(game, Panel.class, R.id.panel_hud, R.id.panel_hud_pausemenu, R.id.stackPanelAchievements1,
				R.id.side_panel, R.id.speed_panel, R.id.result_panel, R.id.pause_panel, R.id.tower_panel);
		assertViews(game, Button.class, R.id.button_toggle_grid, R.id.button_toggle_vibration, R.id.button_toggle_speed,
				R.id.pause_button, R.id.next_button);
		assertViews(game, BuildButton.class, R.id.sell_button, R.id.upgrade_button);
		assertViews(game, TextView.class, R.id.status_text, R.id.remaining_lives, R.id.current_money,
				R.id.current_score, R.id.score_multiplier, R.id.target_text, R.id.next_wave_text);
		assertViews(game, Progress.class, R.id.progress_volume);
		assertViews(game, ListPanel.class, R.id.result_list);
		assertViews(game, AnimationView.class, R.id.complete_title);
		Panel popup = (Panel) game.findViewById(R.id.stackPanelAchievements1);
		// Children 1 and 2 of the achievement popup must be text views; child 0 is not checked.
		assertTrue(popup.getChild(1) instanceof TextView && popup.getChild(2) instanceof TextView);

		RtsLayerFactory rules = rules();
		Panel towers = (Panel) game.findViewById(R.id.tower_panel);
		// Exactly six children; a child that is not a BuildButton fails the cast, and each typeId
		// must resolve to a BuildingTower.
		assertEquals(6, towers.getChildCount());
		for (int i = 0; i < towers.getChildCount(); i++) {
			assertTrue(rules.findUnitType(((BuildButton) towers.getChild(i)).typeId) instanceof BuildingTower);
		}
	}

	@Test
	public void eachMapYieldsRoadsWhoseFlowFieldsReachAnExit() {
		RtsLayerFactory rules = rules();
		for (int map = 0; map < GameScreen.maps.length; map++) {
			PhysicsLayerGroup stage = (PhysicsLayerGroup) new SceneParser(loader, rules)
					.parse(loader.openXml(GameScreen.maps[map]));
			MapBoard board = (MapBoard) stage.getPhysicsLayer();
			assertNotNull(stage.findLayerById(R.id.effect_layer));
			assertNotNull(stage.findLayerById(R.id.upper_layer));
			// Map index i must hold i + 1 roads: the first map one, the third three.
			assertEquals(map + 1, board.roads.length);
			for (EntryPoint road : board.roads) {
				// Both distance fields must be positive at each road's entry cell; a 0 there
				// fails.
				assertTrue(road.roadLayer.distanceAt(road.entryX, road.entryY) > 0);
				assertTrue(road.groundLayer.distanceAt(road.entryX, road.entryY) > 0);
			}
		}
	}

	@Test
	public void theRulesYieldEveryUnitClassTheCodeNames() {
		RtsLayerFactory rules = rules();
		// Walks every id from footman_1 to blood_crow inclusive, so every id generated between
		// them must be an enemy.
		for (int id = R.id.footman_1; id <= R.id.blood_crow; id++) {
			assertTrue(id + " is an enemy", rules.findUnitType(id) instanceof Enemy);
		}
		for (int id : new int[] { R.id.sky_tower_button, R.id.space_tower_button, R.id.bunker_1, R.id.bunker_2,
				R.id.bunker_3, R.id.frozen_1, R.id.frozen_2, R.id.frozen_3, R.id.launcher_1, R.id.launcher_2,
				R.id.launcher_3, R.id.laser_1, R.id.laser_2, R.id.laser_3 }) {
			BuildingTower tower = (BuildingTower) rules.findUnitType(id);
			// An upgradeId of -1 means no upgrade; any other must resolve to a tower too, and a
			// listed id that is not a tower fails the cast.
			assertTrue(id + " is a tower", tower.upgradeId == -1 || rules.findUnitType(tower.upgradeId) instanceof BuildingTower);
		}
	}
}
