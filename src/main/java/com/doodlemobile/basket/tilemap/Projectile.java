/*
 * A sprite that flies at a fixed speed toward a target unit and applies its effect's child effects
 * on arrival. Each update moves it along the line to the target's current position, or to the last
 * recorded position once finished is set. It kills itself when the next step would reach that
 * point.
 */
package com.doodlemobile.basket.tilemap;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.game2d.Sprite;
import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.math.MathUtil;

public final class Projectile extends Sprite {
	private Effect effect;
	private EffectApplier applier;

	public Unit origin;
	public Unit target;
	public float targetX;
	public float targetY;
	
	/**
	 * Distance per second; update scales it by dt in milliseconds.
	 */
	private float speed = 400.0f;

	public boolean finished = false;
	
	public Projectile(ResourceLoader resources, Animation anim, Effect effect, EffectApplier applier, Unit origin, Unit target) {
		super(resources, anim);
		this.effect = effect;
		this.applier = applier;
		
		this.origin = origin;
		this.target = target;
		setPosition(origin.getPosX(), origin.getPosY() - 10);
		
		targetX = target.getPosX();
		targetY = target.getPosY();
	}
	
	@Override
	public void update(long dt) {
		float dx, dy;
		float sdt = speed * dt / 1000.0f;
		
		// Once finished is set, the aim point is frozen, so the projectile still lands where the
		// target last was.
		if (!finished) {
			targetX = target.getPosX();
			targetY = target.getPosY();
		}
		
		if (target.isDead() || target.getState() == Unit.UNIT_STATE_DEAD) {
			finished = true;
		}
		
		dx = targetX - getPosX();
		// Aims 10 units above the target's position, the same offset the constructor uses for the
		// launch point.
		dy = targetY - 10 - getPosY();
		
		float dist = MathUtil.sqrt(dx * dx + dy * dy);
		// The projectile arrives when the remaining distance is less than one step. For example,
		// dt = 50 gives a step of 20, so any distance below 20 lands.
		if (dist < sdt) {
			// The result of origin.rollDodge() is passed as the critical flag of the child
			// effects.
			applier.applyEffectList(target, effect.children, origin.rollDodge(), false, 1.0f, null);
			kill();
		} else {
			rotation = MathUtil.atan2(dy, dx) + 1.570796327f;
			
			float r = sdt / dist;
			posX += dx * r;
			posY += dy * r;

			super.update(dt);
		}
	}
}
