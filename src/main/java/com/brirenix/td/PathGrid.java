package com.brirenix.td;

import com.doodlemobile.basket.tilemap.FlowField;

/**
 * Flow field whose search starts from the entry's exit cells. At an exit it returns that exit's
 * stored step instead of the computed one.
 */
public final class PathGrid extends FlowField {
	public PathGrid(MapBoard grid, EntryPoint entry, int cost) {
		super(grid, cost);
		this.entry = entry;
	}

	EntryPoint entry;

	@Override
	public final int pickStep(int x, int y) {
		for (int i = 0; i < entry.exits.length; i += 3) {
			if (x == entry.exits[i] && y == entry.exits[i + 1]) {
				return entry.exits[i + 2];
			}
		}
		return super.pickStep(x, y);
	}

	@Override
	protected final void seed() {
		head = 0;
		tail = 0;
		
		for (int i = 0; i < entry.exits.length; i += 3) {
			
			int x = entry.exits[i];
			int y = entry.exits[i+1];
			
			
			// Cells are indexed row-major: with 20 columns, exit (3,2) becomes 43.
			queue[tail] = (x + y * map.getColumns());
			distances[queue[tail]] = 0;
			tail++;
		}
	}
}
