/*
 * Spawns one wave's enemies on a timer, placing each new unit on the road of its entry route until
 * remainingSpawns runs out.
 */
package com.brirenix.td;

public final class WaveSpawner {
	private GameScreen game;
	public int remainingSpawns;
	public int count;
	boolean finished = false;
	int spawnInterval;
	int spawnTimer;
	Enemy enemyType;
	EntryPoint route;
	public int level;
	public float costLimit;
	public int waveNumber;
	public int range;
	
	public WaveSpawner(GameScreen game) {
		this.game = game;
	}
	
	public void update(long adv) {
		spawnTimer -= adv;
		// A long step spawns several units: with an interval of 500, a timer at -1100 spawns three
		// units and ends at 400.
		while (spawnTimer <= 0 && !finished) {
			com.doodlemobile.basket.tilemap.Unit unit = enemyType.createUnit(R.id.attacker);
			unit.setFrame(R.id.walk);
			unit.setState(1);
			unit.maxHealth *= 0.8f + costLimit * 0.2f;
			unit.health = unit.maxHealth;
			game.board.placeOnRoad(unit, route);
			((Tower) unit).spawner = this;
			spawnTimer += spawnInterval;
			if (--remainingSpawns <= 0) finished = true;
		}
	}
}
