package com.brirenix.td;

/**
 * A unit that plays a periodic sound and fades out when dying.
 */
public final class Tower extends com.doodlemobile.basket.a.g {

	/** The entry point this unit is placed at by {@link #n()}. */
	public EntryPoint template;
	
	public WaveSpawner effect;

	/** Cooldown for playing a sound effect. */
	private long cooldown = 0;
	
	/** Sprite frame held while fading out; -1 until then. */
	private int sourceIndex = -1;

    /** A reusable copy of an incoming buff, scaled by an upgrade level. */
    private com.doodlemobile.basket.a.m scratchModifier = new com.doodlemobile.basket.a.m();
	
	/**
	 * Constructs a new tower unit.
	 * 
	 * @param context  the context this unit is created in.
	 */
	public Tower(com.doodlemobile.basket.resource.ResourceLoader context) {
		super(context);
		H = true;
	}
	
	/**
	 * Updates this unit.
	 * 
	 * @param elapsed  the elapsed time in milliseconds.
	 */
	@Override
	public void a(long elapsed) {
		super.a(elapsed);
		
		// Determine whether to play a sound effect.
		if (!f() && y() == 1) {
			if ((cooldown -= elapsed) < 0) {
				
				Enemy enemyType = (Enemy) this.A();
				
				if (enemyType.walkSound != -1) {
                    com.doodlemobile.basket.sound.SoundManager soundPlayer = ((GameScreen)c.g()).soundPlayer;
					if (soundPlayer.a()) {
						soundPlayer.a(enemyType.walkSound, enemyType.walkVolume);
						cooldown = enemyType.walkSoundCooldown;
					}
				}
				else
					cooldown = enemyType.walkSoundCooldown;
			}
		}
		
		// Fade out while dying.
		if (this.y() == 3 && this.sourceIndex >= 0 && this.k() != 2131296549) {
			I = (float)(I - elapsed * 0.002);
			G = true;
			super.p();
		}
	}
	
	@Override
	public void a(com.doodlemobile.basket.a.m m, com.doodlemobile.basket.a.g source, boolean allowReset) {
		boolean rescale = false;
		
		switch (source.A().a()) {
		case 2131296391:
		case 2131296392:
		case 2131296396:
			rescale = true;
		}
		
		if (!rescale) {
			super.a(m, source, allowReset);
			return;
		}
		
		int grade = UpgradeManager.INSTANCE.getUpgradeLevel(4);
		float ratio = grade * 0.1f;

    	scratchModifier.b = m.b;
    	scratchModifier.c = m.c + Math.round(ratio * m.c);
    	scratchModifier.d = m.d;
    	scratchModifier.a = m.a;
    	
    	super.a(scratchModifier, source, allowReset);
	}

	/**
	 * Renders this unit.  While fading out, draws the held frame and its overlay.
	 * 
	 * @param queue   the queue the draw entries are added to.
	 * @param screen  the screen being rendered.
	 */
	@Override
	public void a(com.doodlemobile.basket.RenderQueue queue, com.doodlemobile.basket.game2d.j screen) {
		if (sourceIndex >= 0) {
			if (n > 0) {
				com.doodlemobile.basket.game2d.f b = d();
				b.a = this;
				b.b = a(screen);
				b.c = b(screen);
				b.d = f;
				b.e = g;
				b.f = h_2;
				b.g = k;
				b.h = l_2;
				b.i = m;
				b.j = n;
				b.k = sourceIndex;
				queue.addCommand(b);
			}
			
			int sourceId = j_3 != null ? j_3.a() : -1;
			if (j_3 != null && sourceId != -1) {
				com.doodlemobile.basket.game2d.f b = d();
				b.a = this;
				b.b = a(screen);
				b.c = b(screen);
				b.d = f;
				b.e = g;
				b.f = h_2;
				b.g = u.d;
				b.h = u.e;
				b.i = u.f;
				b.j = u.g;
				b.k = sourceId;	
				queue.addCommand(b);
			}
		} else {
			super.a(queue, screen);
		}
	}
	
	public void n() {
		this.a(template.x, template.y, template.z);	
	}
	
	/**
	 * Kills this unit.
	 */
	@Override
	public void o() {
		Enemy enemyType = (Enemy) this.A();
		enemyType.playDeathSound(((GameScreen)c.g()).soundPlayer);
		switch (u.a()) {
			case 2131296360:
			case 2131296361:
			case 2131296362:
				this.sourceIndex = m();
				this.a(2131296548);
				this.a(10, 0);
				this.b(3);
				break;
			default:
				super.o();
				break;
		}
		((GameScreen)c.g()).onEnemyKilled(this);
	}
	
	@Override
	public void p(){
		this.G = false;
		
		F = u.n;
		y = 1;
		k = u.d * I;
		m = u.f * I;
		l_2 = u.e * I;
		n = u.g * I;
		B = 0.0f;
		for (int i = 0; i < x.length; i++) {
			if (x[i] != null) {
				switch (x[i].b) {
					case 2131296395: {
							UpgradeManager upgrades = UpgradeManager.INSTANCE;
							int steelPlating = upgrades.getUpgradeLevel(5);
							int masonry = upgrades.getUpgradeLevel(6);
							F *= (1.0f - x[i].d);
							F /= 1.0f + 0.1f * steelPlating;
							B += 0.05f * masonry;
							k *= 112.0f / 255.0f;
							l_2 *= 194.0f / 255.0f;
							m *= 1.0f;
						}
						break;
				}
			}
		}
	}
}
