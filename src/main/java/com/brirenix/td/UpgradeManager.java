/*
 * Holds the player's upgrade points, the level of each of 17 upgrades and the unlock flags of 8
 * special items, and builds the scrolling shop list that shows and sells them. loadProgress fills
 * that state from shared preferences. buildPanel then creates one row per upgrade and special item
 * and keeps the buttons and labels it made. addPoints, purchaseUpgrade, unlockItem and
 * onLevelEvent change the state and rewrite those labels, so they need buildPanel to have run
 * first. Prices come from getUpgradeCost over a static formula table, refreshButtons enables only
 * what the points can pay for, and saveProgress writes back only after a point, purchase or unlock
 * change has set the dirty flag.
 */
package com.brirenix.td;

import android.content.Context;
import android.content.SharedPreferences;

import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.ui.Button;
import com.doodlemobile.basket.ui.TextView;
import com.doodlemobile.basket.ui.LayoutParams;

public final class UpgradeManager {
	
	// The upgrades' names
	private static String[] UPGRADE_NAMES = {
		"Unlock Levels",
		"Bullet Power",
		"Continuous Fire",
		"Aimed Shot",
		"Longer Slowdown",
		"Absolute Zero",
		"Brash Ice",
		"Faster Reload",
		"Powerful Rocket",
		"Explosive",
		"Electric Power",
		"Circuit Technology",
		"Chain Lightning", 
		"Hyperspace Efficiency",
		"Energy Route",
		"Base Resistance",
		"Starting Cash"
	};
	
	/**
	 * Its length of 8 sizes the unlock arrays, and index i lines up with UNLOCK_DESCRIPTIONS[i]
	 * and UNLOCK_COSTS[i]; entries 4 and 5 are prerequisites checked in refreshButtons.
	 */
	private static String[] SPECIAL_NAMES = {
		"Armor-piercing Bullet",
		"Antiair Missiles",
		"Crowd Technic",
		"Ball Lightning",
		"Teleport Gateway",
		"Energy Center",
		"Telekinesis",
		"Multichannels"
	};
	
	// Short instructions of the upgrades.
	private static String[] UPGRADE_DESCRIPTIONS = {
		"Unlock more challenging levels. Current max: %d.",          
		"Increase bunker damage by (%d/%d/%d).", 
		"Bunker will shoot %d%% faster.",
		"Bunker have %d%% chance to make a crit shot.",
		"Increase frozen duration by %d%%.",
		"Frozen unit slow down extra %d%%.",
		"Frozen unit receive %d%% extra damage.",
		"Reload launchers %d%% faster.",
		"Increase rocket damage by (%d/%d/%d).",
		"Rockets make %d%% splash damage in range %d.",
		"Increase electric strike damage by (%d/%d/%d). ",
		"Electric towers recover %d%% faster.",
		"Electric stroke have %d%% chance jumping to nearby enemies.",
		"Teleport gateway cooldown %d%% faster.",
		"Increase range of energy center by %d.",
		"Increase base health by %d.",
		"Increase starting cash by %d."
	};
	
	// Detail instructions of the upgrades displayed under cost
	private static String[] UPGRADE_DETAILS = {
		"Win a level %d game to unlock level %d-%d",
		"Upgrade: increase damage -> (%d/%d/%d)",
		"Upgrade: shoot faster -> %d%%",
		"Upgrade: crit chance -> %d%%",
		"Upgrade: increase duration -> %d%%",
		"Upgrade: extra slowdown -> %d%%",
		"Upgrade: extra damage -> %d%%",
		"Upgrade: reload faster -> %d%%",
		"Upgrade: increase damage -> (%d/%d/%d)",
		"Upgrade: splash damage -> %d%%  range -> %d",
		"Upgrade: increase damage -> (%d/%d/%d)",
		"Upgrade: recover faster -> %d%%",
		"Upgrade: jumping chance -> %d%%",
		"Upgrade: cooldown faster -> %d%%",
		"Upgrade: increase range -> %d",
		"Upgrade: increase health -> %d",
		"Upgrade: increase starting cash -> %d"
	};
	
	private static String[] UNLOCK_DESCRIPTIONS = {
		"Bunkers make double damage to vehicles.",
		"Launchers can double the range when focusing airforces.",
		"Frozen nozzle will choose targets more intelligently.",
		"Electric damage will increase 15% after each jump.",
		"A special building who teleport enemies back to entry point.",
		"Energy center improve speed of all nearby building.",
		"Let gateway be able to teleport airforces and increase its range.",
		"Every tower can be effected by several energy centers."
	};
	
	// The upgrade cost table, seven entries per upgrade; the first one selects the formula
	// 0 (NULL):          cost is always 0
	// 1 (FIXED_POINT):   F, S, r, J, k, D
	//                    cost(1) = F, cost(2) = S,
	//                    cost(n) = cost(n-2) / r / J * J + cost(n-1) + k * (n-1) + D
	// 2 (WEIGHTED_GROW): sum of level^p * max(150 - 2^p * p, 1) for p = 1, 2, ...,
	//                    the level dropping by 2^(2p-1) after each term, rounded down to tens
	
	private static int[] UPGRADE_TABLE = {
		// 1. Unlock levels
		// NULL
		0, 400, 500, 100, 0, 0, 0,
		
		// 2. Bullet power
		1, 200, 300, 5, 100, 100, 0, 
		
		// 3. Continuous Fire
		1, 150, 300, 5, 100, 100, 50,
		
		// 4. Aimed shot
		1, 400, 600, 5, 100, 100, 100,
		
		// 5. Longer slowdown
		1, 1000, 2000, 3, 100, 1000, 0,
		
		// 6. Absolute zero
		1, 1500, 3000, 3, 100, 1000, 500,
		
		// 7 Brash ice
		1, 3000, 5000, 3, 100, 1000, 1000,
		
		// 8. Faster reload
		1, 1500, 2500, 4, 100, 1000, 0,
		
		// 9. Powerful Rocket
		1, 2500, 4000, 4, 100, 1000, 500,
		
		// 10. Explosive
		1, 3000, 5000, 4, 100, 1000, 1000,
		
		// 11. Electric power
		1, 12000, 18000, 2, 100, 6000, 0,
		
		// 12. Circuit technology
		1, 20000, 32000, 2, 100, 6000, 6000,
		
		// 13. Chain lighting
		1, 35000, 52000, 2, 100, 6000, 11000,
		
		// 14. Hyperspace efficiency
		1, 150000, 210000, 1, 100000, 50000, 10000,
		
		// 15. Energy route
		1, 180000, 270000, 1, 100000, 60000, 30000,
		
		// 16. Base resistance
		2, 100, 0, 0, 0, 0, 0,
		
		// 17. Starting cash
		2, 150, 0, 0, 0, 0, 0
	};
	
	/**
	 * One price per special item, paid once by unlockItem.
	 */
	private static int[] UNLOCK_COSTS = {
		  25000, 50000, 75000, 100000, 200000, 200000, 400000, 800000
	};

	/**
	 * Shared instance used by the game.
	 */
	public final static UpgradeManager INSTANCE = new UpgradeManager();

	/**
	 * Purchased level per upgrade, between 0 and getMaxLevel(i); for index 0 it drives
	 * getRangeLimit instead of being bought.
	 */
	private int[] upgradeLevels = new int[UPGRADE_NAMES.length];
	private boolean[] unlocked = new boolean[SPECIAL_NAMES.length];
	
	/**
	 * Set by addPoints, purchaseUpgrade and unlockItem and checked by saveProgress.
	 */
	private boolean dirty = false;
	
	private Button[] upgradeButtons = new Button[UPGRADE_NAMES.length];
	private Button[] unlockButtons = new Button[SPECIAL_NAMES.length];
	
	private TextView[] upgradeLevelViews = new TextView[UPGRADE_NAMES.length];
	private TextView[] unlockStatusViews = new TextView[SPECIAL_NAMES.length];
	private TextView[] upgradeDescViews = new TextView[UPGRADE_NAMES.length];
	private TextView[] upgradeDetailViews = new TextView[UPGRADE_NAMES.length];
	private TextView pointsLabel;
	
	private long points = 0;
	
	private Animation buttonAnimation;
	private com.doodlemobile.basket.graphics.BitmapFont descFont;
	private com.doodlemobile.basket.graphics.BitmapFont font;
	private com.doodlemobile.basket.graphics.BitmapFont smallFont;
	
	/**
	 * Returns the points needed to reach the given level, reading row index*7 of UPGRADE_TABLE.
	 * Level 0 costs 0 under every formula, and formula 0 is used only by row 0, whose other six
	 * numbers are never read.
	 */
	private static long getUpgradeCost(int index, int level) {
		index *= 7;
		switch(UPGRADE_TABLE[index]) {
			case 0: return 0;
			case 1: 
			{
				int F = UPGRADE_TABLE[index+1];
				int S = UPGRADE_TABLE[index+2];
				int r = UPGRADE_TABLE[index+3];
				int J = UPGRADE_TABLE[index+4];
				int k = UPGRADE_TABLE[index+5];
				int D = UPGRADE_TABLE[index+6];
				// Levels 1 and 2 come straight from the table; from 3 on, the loop walks the
				// recurrence, keeping only the last two costs.
				switch(level) {
				case 0: return 0;
				case 1: return F;
				case 2: return S;
				default:
					long last = 0;
					long costBeforePrevious = F;
					long previousCost = S;
					for (int i = 3; i <= level; i++) {
						// Integer division rounds cost(n-2)/r down to a multiple of J. For Bullet
						// Power at level 3, 200/5 = 40 rounds down to 0, giving 0 + 300 + 100*2 +
						// 0 = 500. For Electric Power, 12000/2 = 6000 stays 6000, giving 6000 +
						// 18000 + 6000*2 + 0 = 36000.
						last = costBeforePrevious / r / J * J + previousCost + k * (i - 1) + D;
						costBeforePrevious = previousCost;
						previousCost = last;
					}
					return last;
				}
			}
			// Only the formula code of the row is read here, so rows 16 and 17 price identically.
			// For level 3, p=1 adds 3*148 = 444 and level drops to 1, then p=2 adds 1*142 and
			// level drops to -7, which ends the loop; 586 rounds down to 580. Level 0 adds 0 and
			// returns 0. From p=5 the weight 150 - 32*5 is negative, and the max keeps it at 1.
			case 2: 
				long sum = 0;
				int p = 1;
				while (level>=0) {
					sum += power(level, p) * Math.max(150 - (1 << p) * p, 1);
					level -= 1 << (2*p-1);
					p++;
				}
				// make points round
				return sum / 10 * 10;
		}
		// Reached only for a formula code other than 0, 1 or 2.
		return 0;
	}
	
	/**
	 * Exponentiation by squaring: power(3,5) squares power(3,2) = 9 to 81 and, since 5 is odd,
	 * multiplies by 3 to get 243.
	 */
	private static long power(long a, int power) {
		if (power == 0) return 1;
		long p = power(a, power >> 1);
		return (power & 1) != 0 ? p * p * a : p * p;
	}
	
	/**
	 * Turns a level into the numbers the upgrade's template expects. It is called with the current
	 * level for descriptions and the next level for details. For example, index 1 at level 3 gives
	 * "(6/12/18)", and index 9 at level 2 gives 12 and 24.
	 */
	private static String formatLevelText(int i, int level, String[] table) {
		switch (i) {
		case 0:
			return String.format(table[i], (level + 1) * 10);
		case 1:
			return String.format(table[i], level * 2, level * 4, level * 6);
		case 2:
			return String.format(table[i], level * 10);
		case 3:
			return String.format(table[i], level);
		case 4:
			return String.format(table[i], level * 10);
		case 5:
			return String.format(table[i], level * 10);
		case 6:
			return String.format(table[i], level * 5);
		case 7:
			return String.format(table[i], level * 15);
		case 8:
			return String.format(table[i], level * 30, level * 60, level * 90);    
		case 9:
			return String.format(table[i], 10+level, 20+level*2);
		case 10:
			return String.format(table[i], level * 400, level * 600, level * 800);
		case 11:
			return String.format(table[i], level * 20);
		case 12:
			return String.format(table[i], level * 2);
		case 13:
			return String.format(table[i], level * 25);
		case 14:
			return String.format(table[i], level * 20);
		case 15:
			return String.format(table[i], level * 2);
		case 16:
			return String.format(table[i], level * 5);
		}
		return table[i];
	}
	
	/**
	 * Recomputes the enabled state of every upgrade button except index 0 and of every special
	 * button from the current points, levels and unlocks. Callers run it after every change so
	 * that prices and points stay in step.
	 */
	private void refreshButtons() {
		// update buttons
		// i == 0 is levels unlocking
		long cost = 0;
		boolean b = false;
		// Starts at 1 because index 0 only rises through onLevelEvent, and buildPanel leaves its
		// button disabled.
		for (int i = 1; i < UPGRADE_NAMES.length; i++) {
			Button b0 = upgradeButtons[i];
			// Upgrades 13 and 14 stay disabled until special items 4 and 5 are unlocked, whatever
			// the points.
			if ((i == 13 && !unlocked[4]) || (i == 14 && !unlocked[5]))
				b0.setEnabled(false);
			else {
				int level = upgradeLevels[i];
				int maxLevel = getMaxLevel(i);
				if (level < maxLevel) {
					cost = getUpgradeCost(i, level + 1);
					b = cost <= points;
				} else {
					b = false;
				}
				b0.setEnabled(b);
			}
		}
		
		for (int i = 0; i < SPECIAL_NAMES.length; i++) {
			Button b0 = unlockButtons[i];
			// Special items 6 and 7 likewise require special items 4 and 5.
			boolean b1 = !((i == 6 && !unlocked[4]) || (i == 7 && !unlocked[5]));
			// b1 == false means the item is locked
			if (!b1 || unlocked[i] || (cost = UNLOCK_COSTS[i]) > points)
				b = false;
			else b = true;
			b0.setEnabled(b);
		}
	}
	
	/**
	 * Text for the level already owned.
	 */
	private String getUpgradeDescription(int i) {
		int level = upgradeLevels[i];
		return formatLevelText(i, level, UPGRADE_DESCRIPTIONS);
	}
	
	/**
	 * Text for the next level, left empty once the cap is reached.
	 */
	private String getUpgradeDetail(int i) {
		int level = upgradeLevels[i];
		String desc = "";
		if (level < getMaxLevel(i)) {
			// The index 0 template has three placeholders, but formatLevelText supplies one value,
			// which String.format would reject with a MissingFormatArgumentException. At level 2
			// this gives "Win a level 30 game to unlock level 31-40", matching getRangeLimit.
			if (i == 0) {
				desc = String.format(UPGRADE_DETAILS[i], (level+1)*10, (level+1)*10+1, (level+2)*10);
			} else {
				desc = formatLevelText(i, level+1, UPGRADE_DETAILS);
			}
		}
		return desc;
	}
	
	/**
	 * Caps used to stop purchases, clamp loaded levels and hide detail lines. The 99 for index 0
	 * lets getRangeLimit reach 99*10+10 = 1000, which it caps at 999.
	 */
	private static int getMaxLevel(int i) {
		switch(i) {
		case 0: return 99;
		case 13:
		case 14:
			return 10;
		case 15:
		case 16:
			return 100;
		default:
			return 50;
		}
	}
	
	/**
	 * Rebuilds the whole shop list from the current state and stores its buttons and labels for
	 * later updates. Run it after loadProgress so the rows show the saved levels and points.
	 */
	public void buildPanel(com.doodlemobile.basket.ui.View2 root, com.doodlemobile.basket.resource.ResourceLoader resources) {
		pointsLabel = (TextView) root.findViewById(R.id.points_label);
		ListPanel upgrades = (ListPanel) root.findViewById(R.id.upgrades);
		
		// Fonts and the button animation are loaded on the first build and reused by later
		// rebuilds.
		if (font == null)
			font = com.doodlemobile.basket.graphics.BitmapFont.getFont(resources, R.drawable.ffont_h1);
		if (buttonAnimation == null)
			buttonAnimation = Animation.load(resources, R.drawable.a_titles);
		if (descFont == null)
			descFont = com.doodlemobile.basket.graphics.BitmapFont.getFont(resources, R.drawable.ffont0);
		
		if (smallFont == null)
			smallFont = com.doodlemobile.basket.graphics.BitmapFont.getFont(resources, R.drawable.ffont1);
		
		LayoutParams b0;
		TextView text;
		Button button;
		
		// Without clearing first, each rebuild would append a second set of rows.
		upgrades.removeAllChildren();
		// c alternates the shade values given to MaskPanel and is not reset between the two loops,
		// so the special rows continue the alternation.
		boolean c = false;
		float rowWidth = upgrades.getLayoutParams().width;
		for (int i = 0; i < UPGRADE_NAMES.length; i++) {
			MaskPanel item = new MaskPanel(resources, c ? 0 : 0.1f, c ? 0 : 0.1f, c ? 0 : 0.1f);
			c = !c;
			b0 = new LayoutParams();
			b0.width = rowWidth;
			b0.height = 60;
			item.setLayoutParams(b0);
			upgrades.addChild(item);
			
			int level = upgradeLevels[i];
			int maxLevel = getMaxLevel(i);
			button = new Button(
					resources, buttonAnimation, 
					R.id.upgrade_normal, R.id.upgrade_down, R.id.upgrade_disable
				);
			
			b0 = new LayoutParams();
			b0.width = 99;
			b0.height = 50;
			b0.parentAnchorX = 0.5f;
			b0.offsetX = -65;
			
			button.setLayoutParams(b0);
			item.addChild(button);
			// Index 0 is never enabled, since its level is earned by winning and not bought.
			button.setEnabled(level < maxLevel && getUpgradeCost(i, level + 1) <= points && i != 0);
			upgradeButtons[i] = button;
			
			button.setId(i); // the listener then knows which button is clicked
			button.clickListener = new DebugClickListener(this);
			
			text = new TextView(resources, font, UPGRADE_NAMES[i].length());
			text.setText(UPGRADE_NAMES[i]);
			// The name's measured width places the level label just to its right (offsetX len +
			// 15).
			float len = font.measureWidth(UPGRADE_NAMES[i]);
			
			b0 = new LayoutParams();
			b0.anchorX = -0.5f;
			b0.parentAnchorX = -0.5f;
			b0.anchorY = -0.5f;
			b0.parentAnchorY = -0.5f;
			b0.offsetX = 5;
			b0.offsetY = 5;
			text.setColor(1f, 1f, 0f);
			text.setLayoutParams(b0);
			
			item.addChild(text);
			
			text = new TextView(resources, smallFont, UPGRADE_DESCRIPTIONS[i].length()+30);
			text.setText(getUpgradeDescription(i));
			b0 = new LayoutParams();
			b0.anchorX = -0.5f;
			b0.parentAnchorX = -0.5f;
			b0.anchorY = -0.5f;
			b0.parentAnchorY = -0.5f;
			b0.offsetX = 15;
			b0.offsetY = 24;
			
			text.setLayoutParams(b0);
			item.addChild(text);
			upgradeDescViews[i] = text;
			
			text = new TextView(resources, smallFont, UPGRADE_DETAILS[i].length()+30);
			text.setText(getUpgradeDetail(i));
			b0 = new LayoutParams();
			b0.anchorX = -0.5f;
			b0.parentAnchorX = -0.5f;
			b0.anchorY = -0.5f;
			b0.parentAnchorY = -0.5f;
			b0.offsetX = 15;
			b0.offsetY = 40;
			
			text.setColor(0.4f, 0.6f, 1f);
			text.setLayoutParams(b0);
			item.addChild(text);
			// A maxed upgrade has no next level to describe.
			text.setVisible(level < maxLevel);
			upgradeDetailViews[i] = text;
			
			String s;
			// Index 0 shows its level plus one, out of 100, with no price; the others show the
			// next level's price, e.g. Bullet Power at level 2 reads "[Lv: 2/50 Price: 500]".
			if (i == 0) {
				s = String.format("[Lv: %d/%d]", level + 1, maxLevel + 1);
			} else if (level < maxLevel) {
				s = String.format("[Lv: %d/%d Price: %d]", level, maxLevel, getUpgradeCost(i, level + 1));
			} else {
				s = String.format("[Lv: %d/%d]", level, maxLevel);
			}
			
			text = new TextView(resources, smallFont, 40);
			text.setText(s);
			b0 = new LayoutParams();
			b0.anchorX = -0.5f;
			b0.parentAnchorX = -0.5f;
			b0.anchorY = -0.5f;
			b0.parentAnchorY = -0.5f;
			b0.offsetX = len + 15;
			b0.offsetY = 5;
			
			text.setLayoutParams(b0);
			text.setColor(0f, 1f, 1f);
			item.addChild(text);
			upgradeLevelViews[i] = text;
		}
		
		// Special upgrades
		for (int i = 0; i < SPECIAL_NAMES.length; i++) {
			MaskPanel item = new MaskPanel(resources, c ? 0 : 0.1f, c ? 0 : 0.1f, c ? 0 : 0.1f);
			c = !c;
			b0 = new LayoutParams();
			b0.width = rowWidth;
			b0.height = 60;
			item.setLayoutParams(b0);
			upgrades.addChild(item);

			button = new Button(
					resources, buttonAnimation, 
					R.id.unlock_normal, R.id.unlock_down, R.id.unlock_disable
				);
			
			b0 = new LayoutParams();
			b0.width = 99;
			b0.height = 50;
			b0.parentAnchorX = 0.5f;
			b0.offsetX = -65;
			button.setLayoutParams(b0);
			item.addChild(button);
			// This ignores the prerequisites of items 6 and 7, so the refreshButtons call at the
			// end is needed.
			button.setEnabled(!unlocked[i] && UNLOCK_COSTS[i] <= points);
			button.setId(i);
			// Special ids restart at 0 and overlap the upgrade ids, so the two lists get different
			// listener classes.
			button.clickListener = new BuildClickListener(this);
			unlockButtons[i] = button;

			text = new TextView(resources, font, SPECIAL_NAMES[i].length());
			text.setText(SPECIAL_NAMES[i]);
			float len = font.measureWidth(SPECIAL_NAMES[i]);
			
			b0 = new LayoutParams();
			b0.anchorX = -0.5f;
			b0.parentAnchorX = -0.5f;
			b0.anchorY = -0.5f;
			b0.parentAnchorY = -0.5f;
			b0.offsetX = 5;
			b0.offsetY = 5;
			text.setColor(1f, 1f, 0f);
			text.setLayoutParams(b0);
			
			item.addChild(text);
			
			text = new TextView(resources, smallFont, UNLOCK_DESCRIPTIONS[i].length());
			text.setText(UNLOCK_DESCRIPTIONS[i]);
			b0 = new LayoutParams();
			b0.anchorX = -0.5f;
			b0.parentAnchorX = -0.5f;
			b0.anchorY = -0.5f;
			b0.parentAnchorY = -0.5f;
			b0.offsetX = 15;
			b0.offsetY = 24;
			
			text.setLayoutParams(b0);
			item.addChild(text);
			
			String s = unlocked[i] ? "[UNLOCKED]" : String.format("[Price: %d]", UNLOCK_COSTS[i]);
			text = new TextView(resources, smallFont, 30);
			text.setText(s);
			b0 = new LayoutParams();
			b0.anchorX = -0.5f;
			b0.parentAnchorX = -0.5f;
			b0.anchorY = -0.5f;
			b0.parentAnchorY = -0.5f;
			b0.offsetX = len + 15;
			b0.offsetY = 5;
			text.setColor(0f, 1f, 1f);
			text.setLayoutParams(b0);
			item.addChild(text);
			unlockStatusViews[i] = text;
		}
		// The list holds 17 + 8 = 25 rows of height 60, so the content is 1500 tall and can scroll
		// by that minus the visible height.
		upgrades.maxScrollOffset = 1500 - upgrades.getLayoutParams().height;
		upgrades.invalidate();
		
		pointsLabel.setText("Points: " + points);
		// Applies the prerequisite gating for upgrades 13 and 14 and special items 6 and 7, which
		// the per-row setEnabled calls above skip.
		refreshButtons();
	}
	
	/**
	 * Raises the level-unlock upgrade when a won game in mode 0 or 1 was played at exactly the
	 * current range limit. With upgradeLevels[0] = 2 the limit is 30, so winning level 30 raises
	 * it to 3 (limit 40), while winning level 25 changes nothing. It stops at 99 and does not set
	 * the dirty flag.
	 */
	public void onLevelEvent(GameScreen screen) {
		if ((screen.mode == 0 || screen.mode == 1) && 
				screen.won && screen.levelState.level == getRangeLimit()) {
			if (upgradeLevels[0] < UpgradeManager.getMaxLevel(0)) {
				++upgradeLevels[0];
				upgradeDescViews[0].setText(getUpgradeDescription(0));
				upgradeLevelViews[0].setText(String.format("[Lv: %d/%d]", upgradeLevels[0] + 1, 
						UpgradeManager.getMaxLevel(0) + 1));
				upgradeDetailViews[0].setText(getUpgradeDetail(0));
			}
		}
	}
	
	/**
	 * Highest level currently playable: 10 at upgrade level 0, 20 at level 1, and so on, capped at
	 * 999.
	 */
	public int getRangeLimit() {
		return  Math.min(upgradeLevels[0] * 10 + 10, 999);
	}
	
	/**
	 * Keys missing from the "UPGRADES" preferences read as 0 points, level 0 and locked. A stored
	 * level above the cap is clamped, so 60 for Bullet Power becomes 50. Views are not touched
	 * here.
	 */
	public void loadProgress(Context c) {
		SharedPreferences prefs = c.getSharedPreferences("UPGRADES", Context.MODE_PRIVATE);
		points = prefs.getLong("POINTS", 0);
		for (int i = 0; i < UPGRADE_NAMES.length; i++) {
			upgradeLevels[i] = prefs.getInt("UPGRADE_" + i, 0);
			if (upgradeLevels[i] > getMaxLevel(i)) {
				upgradeLevels[i] = getMaxLevel(i);
			}
		}
		for (int i = 0; i < SPECIAL_NAMES.length; i++) {
			unlocked[i] = prefs.getBoolean("UNLOCK_" + i, false);
		}
	}
	
	public int getUpgradeLevel(int index) {
		return upgradeLevels[index];
	}
	
	// The game points increase
	public void addPoints(long p) {
		// Needs buildPanel to have run, since the label and buttons are written at once.
		points += p;
		pointsLabel.setText("Points: " + points);
		refreshButtons();
		dirty = true;
	}
	
	/**
	 * Writes nothing unless dirty was set. When it writes, it stores every value under the same
	 * keys loadProgress reads, and commit writes synchronously.
	 */
	public void saveProgress(Context c) {
		if (dirty) {
			SharedPreferences prefs = c.getSharedPreferences("UPGRADES", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("POINTS", points);
			for (int i = 0; i < UPGRADE_NAMES.length; i++)
				editor.putInt("UPGRADE_" + i, upgradeLevels[i]);
			
			for (int i = 0; i < SPECIAL_NAMES.length; i++)
				editor.putBoolean("UNLOCK_" + i, unlocked[i]);
	
			editor.commit();
		}
	}
	
	public boolean isUnlocked(int i) {
		return unlocked[i];
	}
	
	/**
	 * Buys the next level of upgrade i if the points cover it; at the cap or when short of points,
	 * nothing changes. After the call, level holds the newly bought level, so Bullet Power going
	 * from 2 to 3 costs 500 and the label then shows the level-4 price of 800.
	 */
	final void purchaseUpgrade(int i) {
		int level = upgradeLevels[i];
		int maxLevel = getMaxLevel(i);
		if (level >= maxLevel) return;
		++level;
		long cost = getUpgradeCost(i, level);
		if (points >= cost) {
			points -= cost;
			++upgradeLevels[i];
			upgradeDescViews[i].setText(getUpgradeDescription(i));
			// At the cap the label loses its price and the detail line is hidden, as buildPanel
			// does for maxed rows.
			if (level < maxLevel) {
				upgradeLevelViews[i].setText(String.format("[Lv: %d/%d Price: %d]", level, maxLevel, getUpgradeCost(i, level + 1)));
				upgradeDetailViews[i].setText(getUpgradeDetail(i));
			} else {
				upgradeLevelViews[i].setText(String.format("[Lv: %d/%d]", level, maxLevel));
				upgradeDetailViews[i].setVisible(false);
			}
			
			pointsLabel.setText("Points: " + points);
			upgradeButtons[i].setEnabled(level < maxLevel && getUpgradeCost(i, level + 1) <= points);
			refreshButtons();
			dirty = true;
		}
	}
	
	/**
	 * Takes the price and marks the item unlocked if the points cover it. The refreshButtons call
	 * afterwards can enable items or upgrades that depend on items 4 and 5.
	 */
	final void unlockItem(int i) {
		long cost = UNLOCK_COSTS[i];
		if (points >= cost) {
			points -= cost;
			unlocked[i] = true;
			pointsLabel.setText("Points: " + points);
			unlockButtons[i].setEnabled(false);
			unlockStatusViews[i].setText("[UNLOCKED]");
			refreshButtons();
			dirty = true;
		}
	}
}
