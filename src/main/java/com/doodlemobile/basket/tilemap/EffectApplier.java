/*
 * Applies a skill's effects from a caster unit to target units. applyChain hits the first target
 * and then, with a fixed chance per jump, moves on to the nearest further target, multiplying mult
 * by the skill's multiplier at each hop. applyEffectList handles each effect by its numeric type
 * (damage, tower return, sprites, projectiles, buffs, beam visuals), plays a sound for types 5 and
 * 10, and can trigger area splash. timer grows by one cooldown per chain, and isDone reports when
 * it has fallen to zero or below.
 */
package com.doodlemobile.basket.tilemap;

import com.doodlemobile.basket.game2d.Actor;
import com.doodlemobile.basket.game2d.Sprite;
import com.doodlemobile.basket.math.MathUtil;
import com.brirenix.td.AchievementManager;
import com.brirenix.td.GameScreen;
import com.brirenix.td.Tower;

public final class EffectApplier {
	public Skill spell;
	public int timer;

	public Unit caster;
	
	public EffectApplier(Unit caster, Skill spell) {
		this.spell = spell;
		timer = 0;
		this.caster = caster;
	}
	
	public void applyChain(Unit u, boolean critical) {
		float mult = 1.0f;
		// The cooldown is added before any effect runs, so it is charged even when every effect is
		// skipped.
		timer += getCooldown();

		applyEffectList(u, spell.effects, critical, false, 1.0f, null);
		
		int n = 0;
		float chance = spell.chainingAmount;
		Unit host = u;
		// A chainingLimit of -1 means there is no hop limit. The roll uses the same chainingAmount
		// each time, so with 0.5 a second hop has a 0.25 overall chance. For example, with a
		// multiplier of 0.5 the hops deal 0.5, then 0.25 of the base.
		while ((spell.chainingLimit == -1 || n < spell.chainingLimit) && Unit.random.nextFloat() < chance) {
			Unit t = host.findNearestTarget(spell.chainingRange, caster.team);

			// host links record the chain so each link's beam starts at the previous target; the
			// link is stored even when no target is found.
			host.host = t;
			if (t != null) {
				mult *= spell.multiplier;
				
				applyEffectList(t, spell.effects, critical, false, mult, host);
				host = t;
				n++;
			} else {
				break;
			}
		}
	
		// Fires only when exactly 8 hops happened.
		if (n == 8) {
			AchievementManager.instance.unlockById(5009);
		}
		Unit t = u;
		// Walks the host links from the first target and clears each one, so no link outlives this
		// chain.
		while (t != null) {
			Unit temp = t.host;
			t.host = null;
		
			t = temp;
		}
	}
	
	public void applyEffects(Unit u, Effect[] effects, float mult, boolean critical) {
		applyEffectList(u, effects, critical, true, mult, null);
	}
	
	public void applyEffectList(Unit u, Effect[] effects, boolean critical, boolean splash, float mult, Unit source) {
		if (effects == null) {
			return;
		}
	
		int count = effects.length;
		for (int i = 0; i < count; i++) {
			Effect e = effects[i];
			// In splash mode only enabled effects apply; otherwise every effect in the list runs.
			if (!splash || e.enabled) {
				switch (e.type) {
				case 0:
					// Damage skips dead units and units on the caster's team.
					if (u.isDead() || u.team == caster.team) {
						continue;
					}
					
					if (u.getState() == Unit.UNIT_STATE_DEAD) {
						continue;
					}
					
					// Example: amount 3 and mode 2 give 5, a critical hit doubles that to 10, and
					// mult 0.5 leaves 5. The floor of 1 is applied before mult, so the final value
					// can fall below 1.
					float dmg = e.amount + caster.mode;
					
					if (critical) {
						dmg *= 2.0f;
					}
					
					if (dmg < 1.0f) {
						dmg = 1.0f;
					}
					
					u.takeDamage(dmg * mult);
					continue;
				case 1:
					{
						if (u.isDead() || u.getState() == Unit.UNIT_STATE_DEAD) {
							continue;
						}
						
						((Tower) u).returnToEntry();

						GameScreen gs = (GameScreen) u.getLayout().getScene();
						int n = gs.mapLayer.getChildCount();
						for (int j = 0; j < n; j++){
							Actor spr = gs.mapLayer.getChild(j);
							if (spr instanceof Projectile) {
								Projectile proj = (Projectile) spr;
								// Projectiles aimed at this unit are marked finished, so they fly
								// to its last recorded position instead of following it.
								if (proj.target == u) {
									proj.finished = true;
								}
							}
						}
					}
					continue;
				case 2:
					{
						if (caster.isDead()) {
							continue;
						}
						
						GameScreen gs = (GameScreen) u.getLayout().getScene();
						Sprite anim = new Sprite(spell.context, e.animation);
						anim.setFrame(e.actionId);
						anim.setPosition(caster.getPosX(), caster.getPosY());
						gs.mapLayer.addChild(anim);
					}
					continue;
				case 3:
					{
						if (u.isDead()) {
							continue;
						}
						
						GameScreen gs = (GameScreen) u.getLayout().getScene();
						Sprite anim = new Sprite(spell.context, e.animation);
						anim.setFrame(e.actionId);
						anim.setPosition(u.getPosX(), u.getPosY());
						gs.mapLayer.addChild(anim);
					}
					continue;
				case 4:
					{
						GameScreen gs = (GameScreen) u.getLayout().getScene();
						Projectile projectile = new Projectile(spell.context, e.animation, e, this, caster, u);

						projectile.setFrame(e.actionId);
						projectile.setPosition(caster.getPosX(), caster.getPosY());
						gs.mapLayer.addChild(projectile);
						// update(0) sets the projectile's heading without moving it.
						projectile.update(0);
					}
					continue;
				case 5:
					if (u.isDead() || u.getState() == Unit.UNIT_STATE_DEAD) {
						continue;
					}
		
					u.addBuff(e.buff, caster, e.repeatable);
					// break rather than continue, so a buff also reaches the sound step below.
					break;
				case 6:
					{
						if (caster.isDead() || u.isDead()) {
							continue;
						}
						
						GameScreen gs = (GameScreen) u.getLayout().getScene();
						Sprite anim = new Sprite(spell.context, e.animation);
						anim.setFrame(e.actionId);
						// The first link starts at the caster, 33 units up; later links start at
						// the previous target, 10 units up.
						float csrcy = -10;
						// the first link starts at the caster
						if (source == null) {
							source = caster;
							csrcy = -33;
						}

						float csrcx = source.getPosX();
						csrcy = source.getPosY() + csrcy;
						
						float cdstx = u.getPosX();
						float cdsty = u.getPosY() - 10;

						// The sprite sits at the midpoint, is stretched along Y by distance times
						// e.chance, and is rotated by a quarter turn less than the angle, so its
						// vertical axis points from source to target.
						anim.setPosition((csrcx + cdstx) * 0.5f, (csrcy + cdsty) * 0.5f);
						
						float dx = cdstx - csrcx;
						float dy = cdsty - csrcy;
						
						float dist = MathUtil.sqrt(dx * dx + dy * dy);
						anim.scaleY = dist * e.chance;
						
						anim.rotation = MathUtil.atan2(dy, dx) - 1.570796327f;
						gs.mapLayer.addChild(anim);
					}
					continue;
				case 10:
					break;
				default:
					continue;
				}
		
				// Only types 5 and 10 get here; the sound plays e.value with e.chance as its
				// second argument.
				if (caster == null || caster.getLayout() == null ) {
					continue;
				}
			
				GameScreen gs = (GameScreen) caster.getLayout().getScene();
				gs.soundPlayer.play(e.value, e.chance);
			}
		}
		
		// Splash is triggered only from a non-splash call, so the area pass, which runs in splash
		// mode, cannot start another one.
		if (!splash && spell.splash > 0 && spell.splashRange > 0) {
			u.applyEffectsInArea(this, effects, spell.splash, spell.splashRange, critical);
		}
	}

	public boolean isDone() {
		return timer <= 0;
	}
	
	public int getCooldown() {
		// Truncated to an int; for example, a cooldown of 30 with defaultScale 1.5 gives 20.
		return (int)(spell.cooldown / caster.defaultScale);
	}
	
	public void applyOnce(Unit u, boolean critical) {
		// Runs in splash mode, which applies only enabled effects and triggers no area splash.
		applyEffectList(u, spell.effects, critical, true, 1.0f, null);
	}
}
