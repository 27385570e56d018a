/*
 * Tower type definitions built from layout attributes. The constructor reads the action frame,
 * upgrade id and price, works out a tier of 1 to 3 from the type id, and derives damage, fire rate
 * and crit bonuses from UpgradeManager levels. parse then adjusts the parsed skills' range,
 * splash, chaining or multiplier from further upgrades. Each unit this type creates is a ShotBall,
 * which starts on the action frame. loadSounds walks every skill's effect tree and loads the sound
 * effects.
 */
package com.brirenix.td;

import android.content.Context;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.doodlemobile.basket.sound.SoundManager;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.tilemap.Effect;
import com.doodlemobile.basket.tilemap.Skill;
import com.doodlemobile.basket.tilemap.Unit;
import com.doodlemobile.basket.tilemap.UnitFactory;
import com.doodlemobile.basket.tilemap.UnitType;
import com.doodlemobile.basket.tilemap.UnitTypeRegistry;

public final class BuildingTower extends UnitType implements UnitFactory {

	int action;
	int upgradeId;
	int price;
	
	int damage = 0;
	float fireRate = 0;
	float critChance = 0;

	public BuildingTower(ResourceLoader context, AttributeSet attrs,
			UnitTypeRegistry widgetRegistry) {
		super(context, attrs, widgetRegistry);

		factory = this;
		// -1 marks a missing action or upgrade attribute, and price defaults to 1.
		action = attrs.getAttributeResourceValue(null, "action", -1);
		upgradeId = attrs.getAttributeResourceValue(null, "upgrade", -1);
		price = attrs.getAttributeIntValue(null, "price", 1);
		
		UpgradeManager manager = UpgradeManager.INSTANCE;
		// Tier stays 0 for any type id not listed, such as the sky or space tower buttons.
		int tier = 0;
		switch (typeId) {
		case R.id.bunker_1:
		case R.id.launcher_1:
		case R.id.laser_1:
			tier = 1;
			break;
		case R.id.bunker_2:
		case R.id.launcher_2:
		case R.id.laser_2:
			tier = 2;
			break;
		case R.id.bunker_3:
		case R.id.launcher_3:
		case R.id.laser_3:
			tier = 3;
			break;
		}
		
		// Damage and fire rate keep their initial 0 for type ids not listed below, so those towers
		// get no bonus here.
		critChance = 0;
		switch (typeId) {
		case R.id.sky_tower_button:
			fireRate = 0.25f* manager.getUpgradeLevel(13);
			break;
		case R.id.bunker_1:
		case R.id.bunker_2:
		case R.id.bunker_3:
			// Example: bunker_2 with upgrade 1 at level 3 gives 2*2*3 = 12 damage.
			damage = tier*2*manager.getUpgradeLevel(1);
			fireRate = 0.10f*manager.getUpgradeLevel(2);
			critChance = 0.01f*manager.getUpgradeLevel(3);
			break;
		case R.id.launcher_1:
		case R.id.launcher_2:
		case R.id.launcher_3:
			damage = tier*(manager.getUpgradeLevel(8)*30);
			fireRate = 0.15f*manager.getUpgradeLevel(7);
			break;
		case R.id.laser_1:
		case R.id.laser_2:
		case R.id.laser_3:
			// Unlike the other towers, this uses tier+1, so laser_1 with upgrade 10 at level 2
			// gives 200*2*2 = 800.
			damage = 200 * manager.getUpgradeLevel(10)*(tier+1);
			fireRate = 0.20f*manager.getUpgradeLevel(11);
			break;
		}
	}

	@Override
	public final void parse(XmlPullParser parser, AttributeSet attrs,
			UnitTypeRegistry widgetRegistry) throws IOException,
			XmlPullParserException {
		super.parse(parser, attrs, widgetRegistry);

		UpgradeManager manager = UpgradeManager.INSTANCE;
		
		// These adjustments act on the skills after the base parse, and they read upgrade state
		// only at parse time.
		switch (typeId) {
		case R.id.sky_tower_button:
			if (manager.isUnlocked(6)) {
				findSkill(R.id.attack).range = 100;
			}
			break;
		case R.id.space_tower_button: {
			int count = manager.getUpgradeLevel(14);
			Skill skill = findSkill(R.id.aura);
			// Each upgrade 14 level adds 20 to the aura range, so level 3 adds 60.
			skill.range += count * 20;
			skill.effects[0].repeatable = manager.isUnlocked(7);
			break;
		}
		case R.id.launcher_1:
		case R.id.launcher_2:
		case R.id.launcher_3: {
			int splash = manager.getUpgradeLevel(9);
			Skill skill = findSkill(R.id.attack);
			// Level 5 of upgrade 9 adds 0.05 to splash and 10 to splash range.
			skill.splash += 0.01f * splash;
			skill.splashRange += 2 * splash;
			break;
		}
		case R.id.laser_1:
		case R.id.laser_2:
		case R.id.laser_3: {
			int splash = manager.getUpgradeLevel(12);
			Skill skill = findSkill(R.id.attack);
			// Assigned, not added, so any parsed chaining value is replaced: level 4 gives 0.08.
			skill.chainingAmount = 0.02f * splash;
			if (manager.isUnlocked(3)) {
				skill.multiplier = 1.15f;
			}
			break;
		}
		}
	}

	@Override
	public final Unit createUnit(ResourceLoader context) {
		return new ShotBall(context);
	}

	@Override
	public final void initializeUnit(Unit unit, int direction) {
		super.initializeUnit(unit, direction);

		// Starts the new unit on the frame read from the "action" attribute, in state 0.
		unit.setFrame(action);
		unit.setState(0);
	}

	/**
	 * Recurses into each effect's children, so sounds nested at any depth are loaded, and only
	 * effects of type 10 load effect.value.
	 */
	private void loadEffectSounds(SoundManager soundPlayer, Context context,
			Effect[] effects) {
		for (Effect effect : effects) {
			switch (effect.type) {
			case 10:
				soundPlayer.load(context, effect.value);
				break;
			}

			if (effect.children != null) {
				loadEffectSounds(soundPlayer, context, effect.children);
			}
		}
	}

	public final void loadSounds(SoundManager soundPlayer, Context context) {
		for (Skill skill : this.skills) {
			loadEffectSounds(soundPlayer, context, skill.effects);
		}
	}
}
