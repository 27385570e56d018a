package com.brirenix.td;

import android.util.AttributeSet;

import com.doodlemobile.basket.tilemap.FlowField;

/**
 * Holds an entry cell and direction read from attributes, plus three PathGrid flow fields over the
 * same board. Ground costs 2 per step, while road and path cost 1.
 */
public final class EntryPoint {
	/**
	 * Flat triples of x, y and step. This is not set here, yet PathGrid reads its length, so it
	 * must be assigned first.
	 */
	int[] exits;
	int entryX;
	int entryY;
	int entryDirection;
	int entryIndex;

	public FlowField roadLayer;
	public FlowField groundLayer;
	public FlowField pathLayer;
	private MapBoard grid;

	public EntryPoint(MapBoard grid, AttributeSet attrs) {
		this.grid = grid;
		entryIndex = 0;
		entryX = attrs.getAttributeIntValue(null, "entryx", 0);
		// Defaults: entry at x 0, y 6, direction 0.
		entryY = attrs.getAttributeIntValue(null, "entryy", 6);
		entryDirection = attrs.getAttributeIntValue(null, "entryd", 0);

		groundLayer = new PathGrid(grid, this, 2);
		roadLayer = new PathGrid(grid, this, 1);
		pathLayer = new PathGrid(grid, this, 1);
	}

}
