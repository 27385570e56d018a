package com.brirenix.td;

/**
 * A unit that plays a periodic sound and fades out when dying.
 */
public final class Tower extends com.doodlemobile.basket.tilemap.Unit {

	/** The entry point this unit is placed at by {@link #returnToEntry()}. */
	public EntryPoint entry;
	
	public WaveSpawner spawner;

	/** Cooldown for playing a sound effect. */
	private long cooldown = 0;
	
	/** Sprite frame held while fading out; -1 until then. */
	private int sourceIndex = -1;

    /** A reusable copy of an incoming buff, scaled by an upgrade level. */
    private com.doodlemobile.basket.tilemap.Record scratchModifier = new com.doodlemobile.basket.tilemap.Record();
	
	/**
	 * Constructs a new tower unit.
	 * 
	 * @param context  the context this unit is created in.
	 */
	public Tower(com.doodlemobile.basket.resource.ResourceLoader context) {
		super(context);
		inDamage = true;
	}
	
	/**
	 * Updates this unit.
	 * 
	 * @param elapsed  the elapsed time in milliseconds.
	 */
	@Override
	public void update(long elapsed) {
		super.update(elapsed);
		
		// Determine whether to play a sound effect.
		if (!isDead() && getState() == UNIT_STATE_MOVE) {
			// cooldown counts down in milliseconds. While sound is disabled it is not reset, so
			// the check repeats every frame and plays as soon as sound is enabled.
			if ((cooldown -= elapsed) < 0) {
				
				// Assumes the unit type is an Enemy; any other type throws ClassCastException.
				Enemy enemyType = (Enemy) this.getUnitType();
				
				if (enemyType.walkSound != -1) {
                    com.doodlemobile.basket.sound.SoundManager soundPlayer = ((GameScreen)layout.getScene()).soundPlayer;
					if (soundPlayer.isSoundEnabled()) {
						soundPlayer.play(enemyType.walkSound, enemyType.walkVolume);
						cooldown = enemyType.walkSoundCooldown;
					}
				}
				else
					cooldown = enemyType.walkSoundCooldown;
			}
		}
		
		// Fade out while dying.
		if (this.getState() == UNIT_STATE_DEAD && this.sourceIndex >= 0 && this.getFrameIndex() != R.id.empty) {
			// fadeAlpha falls by 1.0 every 500 ms; refreshStats then scales the colours by it.
			fadeAlpha = (float)(fadeAlpha - elapsed * 0.002);
			needsRefresh = true;
			super.refreshStats();
		}
	}
	
	@Override
	public void addBuff(com.doodlemobile.basket.tilemap.Record m, com.doodlemobile.basket.tilemap.Unit source, boolean allowReset) {
		boolean rescale = false;
		
		// Only buffs from frozen_1 to frozen_3 are rescaled; all others pass through unchanged.
		switch (source.getUnitType().getTypeId()) {
		case R.id.frozen_1:
		case R.id.frozen_2:
		case R.id.frozen_3:
			rescale = true;
		}
		
		if (!rescale) {
			super.addBuff(m, source, allowReset);
			return;
		}
		
		int grade = UpgradeManager.INSTANCE.getUpgradeLevel(4);
		// Example: upgrade level 3 gives ratio 0.3, so a stamp of 1000 becomes 1000 + 300 = 1300.
		float ratio = grade * 0.1f;

    	// The scaled copy goes to super, leaving the caller's record unchanged.
    	scratchModifier.index = m.index;
    	scratchModifier.stamp = m.stamp + Math.round(ratio * m.stamp);
    	scratchModifier.weight = m.weight;
    	scratchModifier.unit = m.unit;
    	
    	super.addBuff(scratchModifier, source, allowReset);
	}

	/**
	 * Renders this unit.  While fading out, draws the held frame and its overlay.
	 * 
	 * @param queue   the queue the draw entries are added to.
	 * @param screen  the screen being rendered.
	 */
	@Override
	public void draw(com.doodlemobile.basket.RenderQueue queue, com.doodlemobile.basket.game2d.Camera2 screen) {
		// sourceIndex is set only in die() for jeep, airship and copter. It draws the held frame
		// with faded colours, then the animator tile with the unit type's unfaded colours.
		if (sourceIndex >= 0) {
			if (alpha > 0) {
				com.doodlemobile.basket.game2d.RenderItem b = obtain();
				b.drawable = this;
				b.translateX = distanceXFrom(screen);
				b.translateY = distanceYFrom(screen);
				b.rotation = rotation;
				b.scaleX = scaleX;
				b.scaleY = scaleY;
				b.colorR = red;
				b.colorG = green;
				b.colorB = blue;
				b.colorA = alpha;
				b.index = sourceIndex;
				queue.addCommand(b);
			}
			
			int sourceId = animator != null ? animator.getTile() : -1;
			if (animator != null && sourceId != -1) {
				com.doodlemobile.basket.game2d.RenderItem b = obtain();
				b.drawable = this;
				b.translateX = distanceXFrom(screen);
				b.translateY = distanceYFrom(screen);
				b.rotation = rotation;
				b.scaleX = scaleX;
				b.scaleY = scaleY;
				b.colorR = unitType.red;
				b.colorG = unitType.green;
				b.colorB = unitType.blue;
				b.colorA = unitType.alpha;
				b.index = sourceId;	
				queue.addCommand(b);
			}
		} else {
			super.draw(queue, screen);
		}
	}
	
	public void returnToEntry() {
		this.placeAt(entry.entryX, entry.entryY, entry.entryDirection);	
	}
	
	/**
	 * Kills this unit.
	 */
	@Override
	public void die() {
		Enemy enemyType = (Enemy) this.getUnitType();
		enemyType.playDeathSound(((GameScreen)layout.getScene()).soundPlayer);
		// Only these types keep a held frame and fade out; the rest use the default death.
		switch (unitType.getTypeId()) {
			case R.id.jeep_1:
			case R.id.airship_1:
			case R.id.copter_1:
				this.sourceIndex = getTile();
				this.setFrame(R.id.dead);
				this.setProperty(com.doodlemobile.basket.graphics.AnimationPlayer.PROP_TILE_ROW, 0);
				this.setState(UNIT_STATE_DEAD);
				break;
			default:
				super.die();
				break;
		}
		((GameScreen)layout.getScene()).onEnemyKilled(this);
	}
	
	@Override
	public void refreshStats(){
		this.needsRefresh = false;
		
		// Stats are rebuilt from the unit type on each call, so buffs never compound across
		// refreshes.
		speed = unitType.speed;
		defaultScale = 1;
		red = unitType.red * fadeAlpha;
		blue = unitType.blue * fadeAlpha;
		green = unitType.green * fadeAlpha;
		alpha = unitType.alpha * fadeAlpha;
		vulnerability = 0.0f;
		for (int i = 0; i < buffs.length; i++) {
			if (buffs[i] != null) {
				switch (buffs[i].index) {
					case R.id.slow_down: {
							UpgradeManager upgrades = UpgradeManager.INSTANCE;
							int steelPlating = upgrades.getUpgradeLevel(5);
							int masonry = upgrades.getUpgradeLevel(6);
							// Example: weight 0.3 and steelPlating 2 give speed × 0.7 / 1.2, about
							// 0.58 of base. Each slow buff adds 0.05 × masonry to vulnerability.
							speed *= (1.0f - buffs[i].weight);
							speed /= 1.0f + 0.1f * steelPlating;
							vulnerability += 0.05f * masonry;
							red *= 112.0f / 255.0f;
							green *= 194.0f / 255.0f;
							blue *= 1.0f;
						}
						break;
				}
			}
		}
	}
}
