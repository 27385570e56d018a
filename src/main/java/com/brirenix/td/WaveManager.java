package com.brirenix.td;

import android.util.Log;

import com.doodlemobile.basket.game2d.Actor;
import com.doodlemobile.basket.math.MathUtil;
import com.doodlemobile.basket.tilemap.UnitType;
import com.doodlemobile.basket.ui.View2;
import com.doodlemobile.basket.ui.TextView;

import java.util.LinkedList;
import java.util.Random;

/**
 * Schedules enemy waves. spawnWave builds one wave's WaveSpawners, nextWave advances the wave and
 * level counters and updates score and labels, and update runs the spawners, retires finished ones
 * and counts down to the next wave. Times are in milliseconds, as formatTime divides by 1000 for
 * seconds. countdown covers the final seconds before a wave, while nextWaveTime is the longer
 * timer used in mode 1. Once a second, refreshTargets recomputes each spawner's count so update
 * can tell when a spawner is done.
 */
public final class WaveManager {
	/**
	 * Each element is an ItemList whose items are WaveSpawners, oldest wave first.
	 */
	public LinkedList waves = new LinkedList();
	int waveNumber = 0;
	int level;
	TextView levelText;
	long countdown = 0;
	long totalWaveTime = 0;
	long nextWaveTime = 0;
	float scoreMultiplier = 0;

	private GameScreen game;

	private RtsLayerFactory levelModel;
	private TextView nextWaveText;
	private int lastDisplayedSecond = -1;

	public WaveManager(GameScreen screen, RtsLayerFactory model, int level,
			View2 displayView) {
		this.game = screen;
		this.level = level;
		this.levelModel = model;
		// The first wave starts when this 10000 ms countdown runs out in update.
		this.countdown = 10000;
		levelText = ((TextView) displayView.findViewById(R.id.target_text));
		levelText.setText("Level: " + level + "-1");
		nextWaveText =  ((TextView) displayView.findViewById(R.id.next_wave_text));
		nextWaveText.setVisible(false);
	}

	private static String formatTime(int seconds) {
		// 3725 formats as "1:02:05" and 125 as "2:05".
		if (seconds >= 3600) {
			return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60
					% 60, seconds % 60);
		}
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	private void refreshTargets() {
		// Sets each spawner's count to its remaining spawns, then adds one per board Tower
		// referencing it. A count of 0 thus means nothing is left to spawn and none of its units
		// remain.
		for (Object o : waves) {
			ItemList wave = (ItemList) o;
			for (Object spawner : wave.items) {
				((WaveSpawner) spawner).count = ((WaveSpawner) spawner).remainingSpawns;
			}
		}

		MapBoard board = game.board;

		for (int i = 0; i < board.getChildCount(); i++) {
			Actor tile = board.getChild(i);

			if (tile instanceof Tower) {
				Tower tower = (Tower) tile;
				if (tower.spawner != null) {
					tower.spawner.count++;
				}
			}
		}
	}

	private Random random = new Random();

	private void spawnWave(int waveNum) {

		Log.d("Basket", "wave starting...");

		// Example: wave 1 at level 1 gives (20.02*5)/20 = 5.
		int waveBudget = (int) ((waveNum + 19 + level * waveNum / 50.0F)
				* (level / 10 + 5) / 20.0F);

		if (game.mode == 1) {
			// Integer math: a budget of 5 at level 1 gives 15000*100/101 = 14851 ms.
			totalWaveTime = (waveBudget * 1000 + 10000) * 100 / (level + 100);
			nextWaveTime = totalWaveTime;
		}

		// Wave 1 at level 1 gives about 1.03, so limit is 1 and only enemies of level 2 or lower
		// get positive weight.
		float costLimit = (waveNum + level * waveNum / 50.0F + level / 5
				+ waveNum * waveNum * (level + 300) / 50000.0F)
				* (1.0F + level / 200.0F);

		boolean doConcurrent = true;

		// 10 spawns per spawner below level 50, then 5 more for each further 50 levels.
		int maxSpawns = level / 50 * 5 + 10;

		ItemList wave = new ItemList();
		int last = 0;
		int spawnTime = 0;

		while (doConcurrent) {
			int limit = (int) costLimit;

			// weighted pick: the further an enemy's cost lies below the limit, the likelier it is
			int totalWeight = 0;
			for (int j = 0; j < levelModel.unitTypes.size(); j++) {
				UnitType type = (UnitType) levelModel.unitTypes.get(j);
				if (type instanceof Enemy) {
					int weight = limit - ((Enemy) type).level + 1;
					if (weight > 0) {
						totalWeight += weight;
					}
				}
			}
			// nextInt needs a positive total, so at least one enemy's level must be at most
			// limit+... that is, within limit+1.
			int pick = random.nextInt(totalWeight);

			// used when the pick runs past all enemy types
			int typeId = R.id.footman_1;
			for (int j = 0; j < levelModel.unitTypes.size(); j++) {
				UnitType type = (UnitType) levelModel.unitTypes.get(j);
				if (!(type instanceof Enemy)) {
					continue;
				}
				int weight = limit - ((Enemy) type).level + 1;
				if (weight <= 0) {
					continue;
				}
				if (pick >= weight) {
					pick -= weight;
					continue;
				}
				typeId = type.getTypeId();
				break;
			}

			Enemy enemyType = (Enemy) levelModel.findUnitType(typeId);
			// An enemy worth more than half the budget is rejected and the loop draws again. Once
			// a spawner exists and under 10 budget remains, the wave stops instead.
			if (enemyType.value * 2 > waveBudget) {
				if (last != 0 && waveBudget < 10) {
					break;
				}
			} else {
				doConcurrent = false;
				WaveSpawner spawner = new WaveSpawner(game);
				spawner.enemyType = enemyType;
				spawner.level = level;
				spawner.costLimit = costLimit;
				spawner.waveNumber = waveNum;
				spawner.range = last;
				spawner.spawnTimer = spawnTime;
				spawner.remainingSpawns = waveBudget / enemyType.value;
				spawner.count = spawner.remainingSpawns;
				// Capped spawners keep the loop going, with the capped share taken from the
				// budget, so large waves split into several spawners.
				if (spawner.remainingSpawns > maxSpawns) {
					doConcurrent = true;
					spawner.remainingSpawns = maxSpawns;
					waveBudget -= spawner.remainingSpawns * enemyType.value;
				}

				spawner.spawnInterval = (int) (((long) ((long) (spawner.remainingSpawns * 100)
						+ spawner.remainingSpawns * 1000 * 25 * 25 / (level + 25) / (waveNum + 25)
						* MathUtil.sqrt(enemyType.value))
						+ spawner.remainingSpawns * 500 * 100 * 100 / (level + 100) / (waveNum + 100))
						/ spawner.remainingSpawns);

				// Clamped to at least 300 ms and at most 2000 times MathUtil.sqrt of the enemy
				// value.
				if (spawner.spawnInterval < 300) {
					spawner.spawnInterval = 300;
				} else if (spawner.spawnInterval > 2000.0F
						* MathUtil.sqrt(enemyType.value)) {
					spawner.spawnInterval = (int) (MathUtil
							.sqrt(enemyType.value) * 2000.0F);
				}

				// Whenever costLimit is at most 100 this always holds, so later spawners get a
				// spawnTime past this spawner's full run. Otherwise they may share its start time.
				if (random.nextFloat() <= 100f / costLimit) {
					spawnTime += spawner.spawnInterval
							* spawner.remainingSpawns;
				}

				spawner.route = game.board.randomRoad();

				wave.items.add(spawner);
			}
			last++;

		}

		waves.add(wave);
	}

	public final void nextWave() {

		// Modes 0 and 1 stop at wave 100. Other modes keep going.
		if (game.mode < 2 && waveNumber >= 100)
			return;

		// The remaining time, as a share of the wave time, is clamped to 0..1 in mode 1 and scales
		// the multiplier.
		float f = Math.max(nextWaveTime, countdown);
		f /= ((float)totalWaveTime);

		if (game.mode == 1 && waveNumber>1) {
			if (f < 0)
				f = 0;

			if (f > 1)
				f = 1;
			
			float scoreMul = 0.5f + 0.5f*f;
			scoreMultiplier *= scoreMul;
			// Starting at 0, f=1 gives 1 (shown as 2.0), then f=0 gives 1*0.5+1 = 1.5 (shown as
			// 2.5).
			scoreMultiplier += 1; 
			game.scoreMultiplierView.setText("Score Multiplier: "+(1+scoreMultiplier));
		}

		if (game.mode == 2 && waveNumber > 0) {
			// Mode 2 raises the level with every wave after the first.
			level += 1;
		}
		waveNumber += 1;
		spawnWave(waveNumber);

		levelText.setText("Level: " + level + "-" + waveNumber);

		if (game.mode == 1) {

			lastDisplayedSecond = (int) (nextWaveTime / 1000L);
			nextWaveText.setText("Next Wave: "
					+ formatTime(lastDisplayedSecond));
			game.nextWaveButton.setEnabled(waveNumber < 100);
		}
		else
		{
			nextWaveText.setVisible(false);
		}
		
		
		// Clearing the countdown returns update to the nextWaveTime branch until the wave is
		// cleared.
		countdown = 0;
	}

	int completedWaves = 0;
	private int timerCount = 0;

	public final void update(long frame) {

		for (Object wave_a : waves) {
			ItemList newWave = (ItemList) wave_a;
			for (Object spawner_a : newWave.items) {
				WaveSpawner spawner = (WaveSpawner) spawner_a;
				if (!spawner.finished)
					spawner.update(frame);
			}

			// Only leading spawners are dropped, so a spent spawner waits behind an unfinished
			// one.
			while (newWave.items.size() > 0
					&& ((WaveSpawner) newWave.items.getFirst()).count == 0) {
				newWave.items.removeFirst();
			}
		}

		while (waves.size() > 0 && ((ItemList)waves.getFirst()).items.size() == 0) {
			waves.removeFirst();
			completedWaves++;
			if (waves.size() == 0) {
				Log.d("Basket", "wave completed");

				AchievementManager.instance.onCountEvent(game, waveNumber);

				// Epic battle and endless win at wave 100. The continue skips the countdown, and
				// the loop then ends because no waves remain. Other cases fall through to a 5000
				// ms countdown.
				switch (Main.modeButtonIds[game.mode]) {
				case R.id.button_epicbattle:
				case R.id.button_endless:
					if (waveNumber == 100) {
						game.win();
						continue;
					}
				default:
				}
				countdown = 5000L;
			}
		}

		if (countdown > 0) {
			countdown -= frame;

			if (countdown <= 0) {
				nextWave();
				// The game is saved right after each new wave starts.
				game.saveCurrentGame();
			} else {
				nextWaveText.setVisible(true);
				// The label is rewritten only when the displayed second changes.
				if (lastDisplayedSecond != countdown / 1000l) {
					lastDisplayedSecond = (int) (countdown / 1000L);
					nextWaveText.setText("Next Wave: "
							+ formatTime(lastDisplayedSecond));
				}
			}
		} else {
			if (game.mode == 1) {

				if (lastDisplayedSecond != nextWaveTime / 1000l) {
					lastDisplayedSecond = (int) (nextWaveTime / 1000L);
					nextWaveText.setText("Next Wave: "
							+ formatTime(lastDisplayedSecond));
				}

				nextWaveTime -= frame;
				// In mode 1, the last 5000 ms move into countdown, so the next wave starts even if
				// enemies remain.
				if (nextWaveTime <= 5000L) {
					countdown = nextWaveTime;
				}
			}
			
			timerCount += frame;
			// refreshTargets runs at most about once per second and only while no countdown is
			// running.
			if (timerCount > 1000) {
				refreshTargets();
				
				timerCount = 0;
			}
		}
	}

}
