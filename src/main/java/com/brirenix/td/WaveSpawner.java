package com.brirenix.td;

public final class WaveSpawner {
	private GameScreen level;
	public int remainingSpawns;
	public int count;
	boolean finished = false;
	int spawnInterval;
	int spawnTimer;
	Enemy enemyType;
	EntryPoint route;
	public int bonus;
	public float speedScale;
	public int damage;
	public int range;
	
	public WaveSpawner(GameScreen level) {
		this.level = level;
	}
	
	public void update(long adv) {
		spawnTimer -= adv;
		while (spawnTimer <= 0 && !finished) {
			com.doodlemobile.basket.tilemap.Unit unit = enemyType.createUnit(R.id.attacker);
			unit.setFrame(R.id.walk);
			unit.setState(1);
			unit.maxHealth *= 0.8f + speedScale * 0.2f;
			unit.health = unit.maxHealth;
			level.board.placeOnRoad(unit, route);
			((Tower) unit).effect = this;
			spawnTimer += spawnInterval;
			if (--remainingSpawns <= 0) finished = true;
		}
	}
}
