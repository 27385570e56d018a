/*
 * A tower unit whose behaviour branches on its unit type id and on UpgradeManager unlock flags 0,
 * 1, 2 and 6. upgrade swaps the tower to the type named by its upgradeId, keeps its tile row, and
 * resets its weapon timers. With flag 1, launchers get extra reach against airforce units. With
 * flag 2, frozen towers pick unslowed targets nearest their path's end. Without flag 6, sky towers
 * use a restricted search. Bunkers with flag 0 hit type-flag-4 targets with applyOnce plus
 * applyChain. Tapping a tower selects it in the GameScreen. refreshStats rebuilds its stats from
 * its type and speedup buffs.
 */
package com.brirenix.td;

import android.util.Log;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.game2d.Camera2;
import com.doodlemobile.basket.graphics.AnimationPlayer;
import com.doodlemobile.basket.tilemap.EffectApplier;
import com.doodlemobile.basket.tilemap.NodeQueue;
import com.doodlemobile.basket.tilemap.TileMap;
import com.doodlemobile.basket.tilemap.Unit;
import com.doodlemobile.basket.util.TouchEvent;

public final class ShotBall extends Unit {
	
	public ShotBall(ResourceLoader context) {
		super(context);
	}
	
	/**
	 * Does nothing when the registry has no type for upgradeId. The row offset is read before
	 * initializeUnit and restored after it. update(0L) then runs with zero elapsed time.
	 */
	public final void upgrade() {
		BuildingTower baseType = (BuildingTower) getUnitType();
		BuildingTower upgradedType = (BuildingTower) (baseType.registry.findUnitType(baseType.upgradeId));
		
		int oldLevel = getRowOffset();
		if (upgradedType != null) {
			upgradedType.initializeUnit(this, team);
			setProperty(AnimationPlayer.PROP_TILE_ROW, oldLevel);
			update(0L);
			
			// Upgrading into any level-3 bunker, frozen, launcher or laser type unlocks
			// achievement 20.
			switch (upgradedType.getTypeId()) {
			case R.id.bunker_3:
			case R.id.frozen_3:
			case R.id.launcher_3:
			case R.id.laser_3:
				AchievementManager.instance.unlockById(20);
				break;
			}
			
			for (int i = 0; i < weapons.length; i++) {
				weapons[i].timer = weapons[i].getCooldown();
				
				Log.d("Basket", "a=" + weapons[i].timer);
			}
		}
	}
	
	@Override
	protected final float getAttackRange(Unit other) {
		switch (getUnitType().getTypeId()) {
		case R.id.launcher_1:
		case R.id.launcher_2:
		case R.id.launcher_3:
			if (!UpgradeManager.INSTANCE.isUnlocked(1))
				break;
			if (other == null)
				break;
			if (!other.isAirforce())
				break;
			return 2.0f * getWeaponById(R.id.attack).spell.range;
		}
		return super.getAttackRange(other);
	}

	@Override
	protected final Unit findTargetByPriority(TileMap tm, int unitTeam, float maxRange) {	
		switch (getUnitType().getTypeId()) {
		case R.id.sky_tower_button:
			// Without flag 6, the sky tower uses findTargetInRange with arguments -1 and 2 instead
			// of the default priority search.
			if (!UpgradeManager.INSTANCE.isUnlocked(6))
				return super.findTargetInRange(tm, unitTeam, maxRange, -1, 2);
			return super.findTargetByPriority(tm, unitTeam, maxRange);
			
		case R.id.frozen_1:
		case R.id.frozen_2:
		case R.id.frozen_3:
			if (!UpgradeManager.INSTANCE.isUnlocked(2))
				return super.findTargetByPriority(tm, unitTeam, maxRange);
	
			// Closest to the end of its path wins, ties go to the lowest remaining value;
			// units carrying buff R.id.slow_down are skipped
			Unit aTarget = null;
			// Candidates are skipped if dead, on the same team, at negative X, slowed or without a
			// tile layer. Example: of (distance 5, remaining 40), (3, 90) and (3, 20), the unit at
			// (3, 20) wins. Returns null when no candidate qualifies.
			int curDistance = 0;
			float curHealth = 0.0f;
		
			NodeQueue q = tm.findUnit(getPosX(), 
					getPosY(), 
					maxRange, 
					unitTeam);
			
			while (true) {
				Unit candidate = q.poll();
				if (candidate == null)
					return aTarget;
				
				if (candidate.isDead())
					continue;
				if (candidate.getState() == UNIT_STATE_DEAD)
					continue;
				if (candidate.team == unitTeam)
					continue;
				if (candidate.getPosX() < 0.0f)
					continue;
				
				boolean slowed = false;
				for (int i = 0; i < candidate.buffs.length; i++) {
					if (candidate.buffs[i] != null)
						if (candidate.buffs[i].index == R.id.slow_down) {
							slowed = true;
							break;
						}
				}
				
				if (slowed)
					continue;
				if (candidate.getTileLayer() == null)
					continue;
				
				int thisDistance = candidate.getTileLayer().distanceAt(
						candidate.getTileX(), candidate.getTileY());
				
				float thisHealth = candidate.getRemaining();
				
				if (aTarget == null ||
						thisDistance < curDistance ||
						(thisDistance == curDistance && thisHealth < curHealth)) {
					curDistance = thisDistance;
					curHealth = thisHealth;
					aTarget = candidate;
				}
			}
			
		case R.id.launcher_1:
		case R.id.launcher_2:
		case R.id.launcher_3:
			if (!UpgradeManager.INSTANCE.isUnlocked(1))
				return super.findTargetByPriority(tm, unitTeam, maxRange);
			
			// Searches first at double range with arguments 2 and 0. If nothing is found, it
			// retries at normal range with -1 and 0.
			Unit found = super.findTargetInRange(tm, unitTeam, 
					maxRange * 2.0f, 2, 0);
			if (found == null)
				found = super.findTargetInRange(tm, unitTeam, 
						maxRange, -1, 0);
			return found;
			
		default:
			return super.findTargetByPriority(tm, unitTeam, maxRange);
		}
	}
	
	@Override
	protected final void attackTarget(EffectApplier wp, Unit other) {	
		switch (getUnitType().getTypeId()) {
		case R.id.bunker_1:
		case R.id.bunker_2:
		case R.id.bunker_3:
			if ((other.getTypeFlags() & 4) == 0)
				break;
			if (!UpgradeManager.INSTANCE.isUnlocked(0))
				break;
			
			boolean enhanced = rollDodge();
			wp.applyOnce(other, enhanced);
			wp.applyChain(other, enhanced);
			return;
		}
		
		super.attackTarget(wp, other);
	}
		
	@Override
	public final boolean collidesWith(TouchEvent te, Camera2 vpos) {
		float mx1 = distanceXFrom(vpos);
		float my = distanceYFrom(vpos);
		
		if (Math.abs(mx1 - te.getX()) < 20.0f && 
				Math.abs(my - te.getY()) < 20.0f)
			return true;
		else
			return false;
	}
	
	@Override
	public final boolean checkCollision(TouchEvent te) {
		switch (te.getAction()) {
		case 1:
			GameScreen world = (GameScreen) getLayout().getScene();
			world.selectTower(this);
			break;
		}
		
		return true;
	}
		
	@Override
	protected final int angleToDirection(float radians) {
		switch (getUnitType().getTypeId()) {
		case R.id.sky_tower_button:
		case R.id.laser_1:
		case R.id.laser_2:
		case R.id.laser_3:
			return 0;
		}
		
		return super.angleToDirection(radians);
	}
	
	@Override
	public final void updateAI(long tickLen) {
		switch (getUnitType().getTypeId()) {
		case R.id.sky_tower_button:
			// The sky tower leaves its cooldown frame for stand once its first weapon is done.
			if (getFrameIndex() == R.id.cooldown 
					&& weapons[0].isDone()) 
				{
					setFrame(R.id.stand);
				}
			break;
			
		// Drop the current target once it carries buff R.id.slow_down
		case R.id.frozen_1:
		case R.id.frozen_2:
		case R.id.frozen_3:
			// This runs before super.updateAI, so the base logic sees the cleared target.
			if (target != null 
					&& UpgradeManager.INSTANCE.isUnlocked(2)) 
				{
					for (int i = 0; i < target.buffs.length; i++)
						if (target.buffs[i] != null
								&& target.buffs[i].index == R.id.slow_down) {
							target = null;
							break;
						}
				}
			break;
		}
		super.updateAI(tickLen);
	}

	/**
	 * A negative upgradeId means there is no upgrade.
	 */
	public final boolean canUpgrade() {
		BuildingTower buildType = (BuildingTower)getUnitType();
		return buildType.upgradeId >= 0;
	}
	
	@Override
	public final void refreshStats() {
		needsRefresh = false;
		
		BuildingTower tower = (BuildingTower)unitType;	
	
		red = unitType.red;
		blue = unitType.blue;
		green = unitType.green;
		alpha = unitType.alpha;
		mode = tower.damage;
		speed = unitType.speed;
		defaultScale = 1.0f;
		
		for (int i = 0; i < buffs.length; i++) {
			if (buffs[i] == null)
				continue;
			
	        switch (buffs[i].index) {
			case R.id.speedup:
				defaultScale += buffs[i].weight;
				break;
			}
		}
		defaultScale *= 1.0f + tower.fireRate;
		
        dodgeChance = tower.critChance;
	}
}
