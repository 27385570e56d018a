package com.doodlemobile.basket.tilemap;

import java.util.Arrays;

/**
 * Used for path planning. Contains a grid of distances over the tiles
 * of the TileMap that a path is being planned on. Provides the
 * "pickStep" function which determines the next step a given unit
 * should take to head toward a target.
 *
 */
public class FlowField {
	protected TileMap map;
	protected int[] distances;
	private int passableFlags;
	/**
	 * Shared by every FlowField, so two fields must not run computeDistances at the same time.
	 */
	protected static int head, tail;
	protected static int[] queue;
	/**
	 * Pairs of (dx, dy): index 0 is +x, 1 is +y, 2 is -y, 3 is -x.
	 */
	public static final int[] directions = { 1, 0, 0, 1, 0, -1, -1, 0 };
	private int startX = -1, startY = -1;
	private static int[] stepBuf = new int[4];
	private int[] tieCounter;

	/**
	 * The start cell must lie inside the map. It is queued at distance 0 and is never tested for
	 * passability.
	 */
	protected void seed() {
		head = 0;
		tail = 1;
		queue[0] = this.startX + this.startY * map.columns;
		distances[queue[0]] = 0;
	}

	/**
	 * Breadth-first fill from the start cell. Each reached passable cell gets its step count, and
	 * every other cell stays -1. A cell is queued only while it is still -1, so the queue never
	 * needs more than one slot per cell.
	 */
	public final void computeDistances() {
		if (queue == null || queue.length < distances.length)
			queue = new int[distances.length];
		Arrays.fill(distances, -1);
		final int columns = map.columns, rows = map.rows;
		seed();
		while (head < tail) {
			final int idx = queue[head];
			// For example, with 20 columns, index 45 is x 5, y 2.
			final int x = idx % columns, y = idx / columns;
			for (int i = 0; i < 4; i++) {
				final int nx = directions[i * 2] + x, ny = directions[i * 2 + 1]
						+ y, ni = ny * columns + nx;
				if (0 <= nx && 0 <= ny && nx < columns && ny < rows
						&& map.hasFlag(nx, ny, passableFlags) && distances[ni] == -1) {
					distances[ni] = distances[idx] + 1;
					queue[tail++] = ni;
				}
			}
			head++;
		}
	}

	/**
	 * Initializes a FlowField
	 * 
	 * @param map
	 *            The TileMap that the field will cover
	 * 
	 * @param passableFlags
	 *            The tile flags a cell needs to be passable
	 */
	public FlowField(TileMap map, int passableFlags) {
		distances = new int[map.getColumns() * map.getRows()];
		tieCounter = new int[distances.length];
		this.map = map;
		this.passableFlags = passableFlags;
	}

	/**
	 * Determines the next step in a path planned on this FlowField.
	 * 
	 * @param x
	 *            The x-coordinate to check against
	 * @param y
	 *            The y-coordinate to check against
	 * @return The index of the direction to take, or -1 if there is none
	 */
	public int pickStep(int x, int y) {
		final int columns = map.getColumns(), rows = map.getRows();
		final int idx = y * columns + x;
		if (0 <= x && 0 <= y && x < columns && y < rows) {
			// This takes the smallest reached neighbour, not only neighbours closer than this
			// cell.
			int shortest = Integer.MAX_VALUE;
			for (int i = 0; i < 4; i++) {
				final int nx = directions[i * 2] + x, ny = directions[i * 2 + 1]
						+ y, ni = ny * columns + nx;
				if (0 <= nx && 0 <= ny && nx < columns && ny < rows) {
					if (distances[ni] >= 0) {
						shortest = Math.min(shortest, distances[ni]);
					}
				}
			}
			if (shortest == Integer.MAX_VALUE)
				return -1;
			else {
				int count = 0;
				for (int i = 0; i < 4; i++) {
					final int nx = directions[i * 2] + x, ny = directions[i * 2 + 1]
							+ y, ni = ny * columns + nx;
					if (0 <= nx && 0 <= ny && nx < columns && ny < rows) {
						if (distances[ni] >= 0 && distances[ni] == shortest) {
							// Direction 0 (+x) wins any tie at once.
							if (i == 0)
								return 0;
							stepBuf[count++] = i;
						}
					}
				}
				if (count == 0)
					return -1;
				// Each cell keeps its own counter that rotates through the tied directions. If
				// ties are 1 and 3, successive calls give 3, 1, 3 and so on. On overflow the
				// counter is reset to 0 so the modulo stays non-negative.
				if (++tieCounter[idx] < 0)
					tieCounter[idx] = 0;
				return stepBuf[tieCounter[idx] % count];
			}
		} else
			return -1;
	}

	public final boolean canStepTo(int x1, int y1, int x2, int y2) {
		final int columns = map.getColumns(), rows = map.getRows();
		if (x1 < 0 || x1 >= columns || y1 < 0 || y1 >= rows || x2 < 0
				|| x2 >= columns || y2 < 0 || y2 >= rows)
			return false;
		final int idx1 = y1 * columns + x1, idx2 = columns * y2 + x2;
		// True when the first cell was reached and the second is either unreached or farther from
		// the start.
		return (distances[idx1] >= 0)
				&& ((distances[idx2] == -1) || (distances[idx2] > distances[idx1]));
	}

	/**
	 * Returns -1 both off the map and for unreached cells.
	 */
	public final int distanceAt(int x, int y) {
		final int columns = map.getColumns(), rows = map.getRows();
		if (x < 0 || x >= columns)
			return -1;
		if (y < 0 || y >= rows)
			return -1;
		return distances[y * columns + x];
	}

	public final TileMap getMap() {
		return map;
	}
}
