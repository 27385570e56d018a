/*
 * Holds a grid of integer tile flags, loaded from comma-separated Data text, and sorts each Unit
 * child into a bucket for its display tile on every update, so radius queries only visit nearby
 * cells. onUpdate moves the units, rebuilds the buckets, updates every child and then re-sorts the
 * children by Y. Both find methods read those buckets and return their hits chained through
 * nextHit in one shared NodeQueue, so each call overwrites the previous result.
 */
package com.doodlemobile.basket.tilemap;

import android.util.AttributeSet;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.game2d.Actor;
import com.doodlemobile.basket.game2d.ActorLayer;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A Layer that implements a tile map.
 */
public class TileMap extends ActorLayer {
	protected int columns, rows;
	protected int flags[];
	/**
	 * Heads of singly linked unit lists, one per cell, chained through nextUnit and indexed
	 * columns * y + x; onUpdate rebuilds them from scratch.
	 */
	private Unit[] cellHeads;
	protected float tileWidth, tileHeight;
	private float width, height;
	/**
	 * Reused by both find methods, so callers must read a result before the next query.
	 */
	private NodeQueue hitResult = new NodeQueue();

	public TileMap(ResourceLoader ctx, AttributeSet attrs) {
		super(ctx, attrs);
		// Defaults apply when an attribute is absent: 40 by 40 tiles, 20 columns and 12 rows.
		this.tileWidth = attrs.getAttributeFloatValue(null, "tilew", 40);
		this.tileHeight = attrs.getAttributeFloatValue(null, "tileh", 40);
		this.columns = attrs.getAttributeIntValue(null, "columns", 20);
		this.rows = attrs.getAttributeIntValue(null, "rows", 12);
		// Zero columns or rows pass this check and give empty arrays.
		if (columns < 0 || rows < 0)
			throw new RuntimeException("Invalid width/height!");
		this.flags = new int[columns * rows];
		this.cellHeads = new Unit[columns * rows];
		width = columns * this.tileWidth;
		height = rows * this.tileHeight;
	}

	protected int compareItems(Actor a, Actor b) {
		// Orders by ascending Y; equal Y returns 0, so sortItems never swaps those two items.
		return a.getPosY() > b.getPosY() ? 1 : (a.getPosY() < b.getPosY() ? -1 : 0);
	}

	public final NodeQueue findUnit(float x, float y, float radius,
			int playerIndex) {
		Unit first = null;
		final float r2 = (radius * radius);
		int count = -1;
		// Scans every cell that the bounding square touches; for example x = 100, radius = 30 and
		// tileWidth = 40 give columns 1 to 3. Off-map cells are skipped, and the exact circle test
		// below filters the units.
		for (int sx = (int) ((x - radius) / tileWidth), endX = (int) ((x + radius) / tileWidth); sx <= endX; sx++) {
			if (sx < 0 || sx >= columns)
				continue;
			for (int sy = (int) ((y - radius) / tileHeight), endY = (int) ((y + radius) / tileHeight); sy <= endY; sy++) {
				if (sy < 0 || sy >= rows)
					continue;
				int idx = columns * sy + sx;
				Unit head = cellHeads[idx];
				for (Unit u = head; u != null; u = u.nextUnit) {
					if (u.isDead())
						continue;
					if (u.state == Unit.UNIT_STATE_DEAD)
						continue;
					// Units on playerIndex's own team are left out.
					if (playerIndex == u.team)
						continue;
					final float dist = ((u.getPosX() - x) * (u.getPosX() - x))
							+ ((u.getPosY() - y) * (u.getPosY() - y));
					if (dist <= r2) {
						// Prepending builds the hit list in reverse discovery order without
						// allocating.
						u.nextHit = first;
						first = u;
						if (--count == 0) {
							this.hitResult.tail = this.hitResult.head = first;
							return this.hitResult;
						}
					}
				}
			}
		}
		this.hitResult.tail = this.hitResult.head = first;
		return this.hitResult;
	}

	public final NodeQueue findUnitFiltered(float x, float y, float radius,
			int playerIndex, boolean enemyOnly, int flags, int ignoreFlags) {
		// The parameter flags hides the field of the same name; hasFlag below still reads the tile
		// grid.
		Unit first = null;
		final float r2 = (radius * radius);
		int count = -1;
		for (int sx = (int) ((x - radius) / tileWidth), endX = (int) ((x + radius) / tileWidth); sx <= endX; sx++) {
			if (sx < 0 || sx >= columns)
				continue;
			for (int sy = (int) ((y - radius) / tileHeight), endY = (int) ((y + radius) / tileHeight); sy <= endY; sy++) {
				if (sy < 0 || sy >= rows)
					continue;
				int idx = columns * sy + sx;
				// a search for type flag 1 alone skips cells with tile flag 4
				if (flags == 1 && hasFlag(sx, sy, 4))
					continue;
				Unit head = cellHeads[idx];
				for (Unit u = head; u != null; u = u.nextUnit) {
					if (u.isDead())
						continue;
					if (u.state == Unit.UNIT_STATE_DEAD)
						continue;
					if ((u.typeFlags & flags) == 0)
						continue;
					if ((u.typeFlags & ignoreFlags) != 0)
						continue;
					// With enemyOnly set, only units whose team equals playerIndex pass; otherwise
					// only units of other teams pass.
					if (enemyOnly) {
						if (playerIndex != u.team)
							continue;
					} else {
						if (playerIndex == u.team)
							continue;
					}
					final float dist = ((u.getPosX() - x) * (u.getPosX() - x))
							+ ((u.getPosY() - y) * (u.getPosY() - y));
					if (dist <= r2) {
						u.nextHit = first;
						first = u;
						if (--count == 0) {
							this.hitResult.tail = this.hitResult.head = first;
							return this.hitResult;
						}
					}
				}
			}
		}
		this.hitResult.tail = hitResult.head = first;
		return this.hitResult;
	}

	@Override
	protected final void onUpdate(long time) {
		// Clearing every bucket first keeps units that moved or were removed out of stale cells.
		for (int i = 0; i < cellHeads.length; i++)
			cellHeads[i] = null;
		for (int i = 0; i < items.size(); i++) {
			Actor gobj = items.get(i);
			if (!Unit.class.isInstance(gobj))
				continue;
			Unit u = (Unit) gobj;
			// Movement runs before bucketing, so the buckets reflect positions after this tick's
			// path step.
			u.moveAlongPath(time);
			int dtx = u.getDisplayTileX(), dty = u.getDisplayTileY();
			// A unit whose display tile lies off the map joins no bucket and cannot be found by
			// either find method.
			if (dtx < 0 || dty < 0 || dtx >= columns || dty >= rows)
				continue;
			int idx = dtx + dty * columns;
			u.nextUnit = cellHeads[idx];
			cellHeads[idx] = u;
		}
		// Every child, unit or not, is updated only after all buckets are built, so queries made
		// during update see the full set.
		for (int i = 0; i < items.size(); i++)
			items.get(i).update(time);
		afterUpdate();
		sortItems();
	}

	public final void placeUnit(Unit unit, int x, int y) {
		super.addChild(unit);
		unit.placeAtTile(x, y);
	}

	public final void placeObject(Actor gobj, int x, int y) {
		super.addChild(gobj);
		if (Unit.class.isInstance(gobj))
			((Unit) gobj).placeAtTile(x, y);
		else {
			// Non-unit objects are centred in their tile: x = 2 with tileWidth 40 gives 100.
			gobj.setPosX((x + 0.5F) * tileWidth);
			gobj.setPosY((y + 0.5F) * tileHeight);
		}
	}

	public final void placeObjectLayer(Actor gobj, int x, int y, int layer) {
		super.addChild(gobj);
		if (Unit.class.isInstance(gobj))
			((Unit) gobj).placeAt(x, y, layer);
		else {
			gobj.setPosX((x + 0.5F) * tileWidth);
			gobj.setPosY((y + 0.5F) * tileHeight);
		}
	}

	@Override
	protected void loadAttributes(XmlPullParser parser, AttributeSet attrs)
			throws IOException, XmlPullParserException {
		// Walks the children of the current element until its end tag and reads only Data elements
		// at direct child depth.
		final int startDepth = parser.getDepth();
		while (true) {
			final int eventType = parser.next();
			if (eventType == XmlPullParser.END_TAG
					&& parser.getDepth() <= startDepth)
				break;
			if (eventType == XmlPullParser.END_DOCUMENT)
				break;
			if (eventType == XmlPullParser.START_TAG
					&& parser.getDepth() <= startDepth + 1
					&& parser.getName().equals("Data")) {
				final int depth = parser.getDepth();
				while (true) {
					final int e = parser.next();
					if (e == XmlPullParser.END_TAG && parser.getDepth() <= depth)
						break;
					if (e == XmlPullParser.END_DOCUMENT)
						break;
					if (e == XmlPullParser.TEXT) {
						// The text must hold exactly columns * rows comma-separated integers in
						// row-major order; Integer.valueOf throws NumberFormatException on any
						// non-numeric entry, including one padded with whitespace.
						String[] sp = parser.getText().split(",");
						if (sp.length != flags.length)
							throw new RuntimeException("Data length ");
						for (int i = 0; i < sp.length; i++)
							flags[i] = Integer.valueOf(sp[i]);
						// Only the first text event is parsed; the inner loop stops there instead
						// of at the Data end tag.
						break;
					}
				}
			}
		}
	}

	public final boolean isSolid(int x, int y) {
		if (x < 0 || y < 0 || x >= columns || y >= rows)
			return false;
		// Tile flag 4 marks a solid cell, and coordinates off the map count as not solid.
		return (flags[columns * y + x] & 4) != 0;
	}

	/**
	 * Has no bounds check: callers must pass coordinates inside the grid, or the index may throw
	 * or land in another row.
	 */
	protected final boolean hasFlag(int x, int y, int flag) {
		return (flags[columns * y + x] & flag) != 0;
	}

	@Override
	protected final void sortItems() {
		final int len = items.size();
		boolean sorted = true;
		// A cocktail shaker sort: forward and backward passes alternate until a full round makes
		// no swap. It is stable and cheap when the list is nearly sorted.
		for (int count = 0; count < len - 1 && sorted; count++) {
			sorted = false;
			for (int j = 0; j < len - 1; j++)
				if (compareItems(items.get(j),
						items.get(j + 1)) > 0) {
					Actor g = items.get(j);
					items.set(j, items.get(j + 1));
					items.set(j + 1, g);
					sorted = true;
				}
			for (int j = len - 2; j >= 0; j--)
				if (compareItems(items.get(j),
						items.get(j + 1)) > 0) {
					Actor g = items.get(j);
					items.set(j, items.get(j + 1));
					items.set(j + 1, g);
					sorted = true;
				}
		}
	}

	public final int getColumns() {
		return columns;
	}

	public final int getRows() {
		return rows;
	}

	/**
	 * Computed from columns and tileWidth on each call instead of read from the width field.
	 */
	public final float getWidth() {
		return columns * tileWidth;
	}
}
