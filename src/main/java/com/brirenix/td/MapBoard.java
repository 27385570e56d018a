/*
 * A tile map for a tower-defence board that parses its roads from XML, keeps tile flags in step
 * with tower placement, and draws unit health bars. loadAttributes first gives border tiles flag 0
 * and interior tiles -1. It then ORs 3 onto each Road's entry and Exit tiles and computes the
 * three distance layers of every road. placeTower, removeTower and canPlaceTower flip bits 1 and 4
 * of a tile, and after a bit-1 change they recompute road layers. update removes units that reach
 * state 0 and reports them to the GameScreen. buildHealthBars packs line vertices into RenderBatch
 * objects taken from a static free list, which each batch rejoins in prepare.
 */
package com.brirenix.td;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.game2d.Actor;
import com.doodlemobile.basket.game2d.Camera2;
import com.doodlemobile.basket.game2d.Sprite;
import com.doodlemobile.basket.tilemap.TileMap;
import com.doodlemobile.basket.tilemap.Unit;
import com.doodlemobile.basket.tilemap.UnitType;
import com.doodlemobile.basket.util.TouchEvent;
import com.doodlemobile.basket.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class MapBoard extends TileMap {
	/**
	 * Shared scratch buffer of (x, y, d) triples for one road's exits. It starts at 48 ints, grows
	 * in steps of 48, and is copied out per road.
	 */
	private static int[] exitCoords = new int[1 * 3 * 16];
	
	EntryPoint[] roads;
	
	private Random rng = new Random();

	public MapBoard(ResourceLoader game, AttributeSet att) {
		super(game, att);
	}
	
	/**
	 * Consumes the direct Exit children of the current Road element and stops at that road's end
	 * tag. Example: a road with two exits gets road.exits of length 6, laid out as x0, y0, d0, x1,
	 * y1, d1.
	 */
	private void parseExit(XmlPullParser xml, AttributeSet att, EntryPoint road) 
	throws IOException, XmlPullParserException {
		int depth = xml.getDepth();
		int next, exits = 0;
		
		while (true) {
			next = xml.next();
			if ((next == XmlPullParser.END_TAG && xml.getDepth() <= depth) ||
					next == XmlPullParser.END_DOCUMENT)
				break;
			
			if (next != XmlPullParser.START_TAG)
				continue;
			if (xml.getDepth() <= depth + 1 &&
					xml.getName().equals("Exit")) 
			{
				// The buffer grows before any write. Example: with exits at 48 and length 48, it
				// becomes 96 before the next triple is stored.
				while (exitCoords.length <= exits) {
					exitCoords = Util.copyOf(exitCoords, exitCoords.length + 16 * 3);
				}
				
				// Missing x, y or d attributes default to 0.
				int x = exitCoords[exits++] = att.getAttributeIntValue(null, "x", 0);
				int y = exitCoords[exits++] = att.getAttributeIntValue(null, "y", 0);
				exitCoords[exits++] = att.getAttributeIntValue(null, "d", 0);
				flags[y * columns + x] |= 3;
			}
		}
		road.exits = Util.copyOf(exitCoords, exits);
    }
    
	@Override
	protected final void loadAttributes(XmlPullParser xml, AttributeSet att)
			throws IOException, XmlPullParserException {
		ArrayList roadList = new ArrayList();
		int next;
		
		// Example: on a 4x3 map only tiles (1,1) and (2,1) are interior and start at -1. Every
		// other tile starts at 0 until a road entry or exit ORs 3 onto it.
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				if (x == 0 || y == 0 || y == rows - 1 || x == columns - 1) {
					flags[y * columns + x] = 0;
				} else {
					flags[y * columns + x] = -1;
				}
			}
		}
		
		int depth = xml.getDepth();
		while (true) {
			next = xml.next();
			if ((next == XmlPullParser.END_TAG && xml.getDepth() <= depth) ||
					next == XmlPullParser.END_DOCUMENT) 
				break;
			
			if (next != XmlPullParser.START_TAG)
				continue;
			// Only elements exactly one level below the starting depth count. parseExit consumes a
			// road's own children, so its Exit tags never reach this check.
			if (xml.getDepth() <= depth + 1 &&
					xml.getName().equals("Road")) {
				EntryPoint road = new EntryPoint(this, att);
				flags[road.entryY * columns + road.entryX] |= 3;
				parseExit(xml, att, road);
				roadList.add(road);
			}
		}
		// Layers are computed only after every entry and exit flag is set, so each road's
		// distances see all of them. entryIndex records the road's position in this array.
		roads = new EntryPoint[roadList.size()];
		
		for (int i = 0; i < roadList.size(); i++) {
			roads[i] = (EntryPoint) roadList.get(i);
			roads[i].entryIndex = i;
			
			EntryPoint road = roads[i];
			// Recompute the road's path layers
			road.groundLayer.computeDistances();
			road.roadLayer.computeDistances();
			road.pathLayer.computeDistances();
		}
    }
    
    @Override
    protected final int compareItems(Actor a, Actor b) {
    	if (a.getPosY() > b.getPosY())
    		return 1;
    	else if (a.getPosY() < b.getPosY())
    		return -1;
    	
    	if (a instanceof Tower &&
    		b instanceof ShotBall)
    		return 1;
    	return 0;
    }
       
    @Override
    public final void update() {
        int total = getChildCount();
		// When a unit is removed, k and total are both decremented, so the child that shifts into
		// slot k is still visited. Only non-building units in state 0 are removed and reported
		// through onEnemyLeaked.
		for (int k = 0; k < total; k++) {
			Actor item = getChild(k);
			if (!(item instanceof Unit))
				continue;
			
			Unit unit = (Unit) item;
			if (!unit.isBuilding() &&
					unit.getState() == 0) {
				removeObject(unit);
				k--; total--;
				
				GameScreen world = (GameScreen) scene;
				world.onEnemyLeaked((Tower) unit);
			}
		}
 
        super.update();
    }
    
    @Override
    public final void draw(RenderQueue q) {
        // Living airforce units are drawn through drawUnit before the map's own draw pass runs.
        for (int i = 0; i < items.size(); i++) {
            Sprite curItem = (Sprite) items.get(i);
            if (!(curItem instanceof Unit))
                continue;
            
            Unit unit = (Unit)curItem;
            if (unit.isDead())
                continue;
            
            if (unit.isAirforce())
                unit.drawUnit(q, camera);
        }
        
        super.draw(q);
    }
    
    /**
     * Uses directional placement when entryDirection is 0 or more. Units with type flag 2 walk
     * groundLayer and the rest walk roadLayer.
     */
    public final void placeOnRoad(Unit b, EntryPoint road) {
    	if (road.entryDirection >= 0)
    		placeObjectLayer(b, road.entryX, road.entryY, road.entryDirection);
    	else
    		placeObject((Sprite) b, road.entryX, road.entryY);
    	
    	if (b instanceof Tower)
    		((Tower) b).entry = road;
    	
    	if ((b.getTypeFlags() & 2) != 0)
    		b.setTileLayer(road.groundLayer);
    	else
    		b.setTileLayer(road.roadLayer);
    }

	/**
	 * Type-flag-2 towers need only a solid tile. For the rest, bit 1 of the tile is cleared to
	 * simulate the tower and the check fails if any road entry becomes unreachable. It also fails
	 * if an active walking unit stands on the tile or loses its path. The saved flag is restored
	 * on every return path.
	 */
	public final boolean canPlaceTower(UnitType t, int x, int y) {
		if (!super.isSolid(x, y))
			return false;
		if ((t.typeFlags & 2) != 0)
			return true;
		
		int index = x + columns * y;
		int flag = flags[index];
		flags[index] &= ~1;
		for (EntryPoint c: roads) {
			c.pathLayer.computeDistances();
			if (c.pathLayer.distanceAt(c.entryX, c.entryY) == -1) {
				flags[index] = flag;
				return false;
			}
		}
		// Only units with a tile layer, without type flag 2 and in state 1 are checked.
		for (int i = 0; i < items.size(); i++) {
			Sprite item = (Sprite) items.get(i);
			if (!(item instanceof Unit))
				continue;
			
			Unit unit = (Unit) item;
			if (unit.getTileLayer() == null)
				continue;
			if ((unit.getTypeFlags() & 2) != 0)
				continue;
			if (unit.getState() != 1)
				continue;
			
			int tx = unit.getDisplayTileX();
			int ty = unit.getDisplayTileY();
			if (x == tx && y == ty) {
				flags[index] = flag;
				return false;
			}
			// A unit off the map can still block by matching (x, y) above, but it skips the
			// distance check.
			if (tx < 0 ||
					ty < 0 ||
					tx >= columns ||
					ty >= rows) 
				continue;
			PathGrid unitLayer = (PathGrid) unit.getTileLayer();
			if (unitLayer.entry.pathLayer.distanceAt(tx, ty) == -1) {
				flags[index] = flag;
				return false;
			}
		}
		
        flags[index] = flag;
		return true;
	}
	
	@Override
	public final boolean onTouch(TouchEvent te) {
		// The superclass gets the event first. Otherwise action 1 clears the tower selection, and
		// the event is always reported as handled.
		if (super.onTouch(te)) return true;
		switch (te.getAction()) {
		case 1:
			GameScreen world = (GameScreen) scene;
			world.selectTower((ShotBall) null);
			break;
		}
		
		return true;
	}
	
	public final EntryPoint randomRoad() {
		// Each road is equally likely. Random.nextInt throws if roads is empty.
		int rand = rng.nextInt(roads.length);
		return roads[rand];
	}

	/* Overlay rendering */
	static RenderBatch pool = null;
	private RenderBatch batch = null;
	
	/**
	 * Queues the open batch and drops the reference, so the next bar starts a fresh batch. Does
	 * nothing when no batch is open.
	 */
	private void flushBatch(RenderQueue q) {
		if (batch == null) {
			return;
		}
		
		q.addCommand(batch);
		batch = null;
	}
	
	/**
	 * Each damaged, living unit with positive maxHealth gets one horizontal line. The line starts
	 * 10 px left of the unit, sits the type's height above it, and is 20 px long at full health.
	 * Example: health 30 of maxHealth 120 gives a width of 20*30/120 = 5 px.
	 */
	public final void buildHealthBars(RenderQueue q, Camera2 camera) {
		for (int i = 0; i < items.size(); i++) {
			Sprite item = (Sprite) items.get(i);
			if (!(item instanceof Unit))
				continue;
			
			Unit unit = (Unit) item;
			if (!unit.inDamage)
				continue;
			if (unit.maxHealth <= 0)
				continue;
			if (unit.health <= 0)
				continue;
			
			float scrX = unit.distanceXFrom(camera) - 10.0f;
			float scrY = unit.distanceYFrom(camera) - unit.getUnitType().height;
			float scrW = 20.0f * unit.health / unit.maxHealth;
			
			// A batch is closed once it holds 2048 vertices, which is 1024 bars.
			if (batch != null && batch.vertexCount >= 1024 * 2) {
				flushBatch(q);
			}
			if (batch == null) {
				// A pooled batch is unlinked and its vertexCount reset before reuse.
				if (pool != null) {
					batch = pool;
					pool = batch.next;
					batch.next = null;
					batch.vertexCount = 0;
				} else {
					batch = new RenderBatch(this);
				}
				
				// Translucent red, with line width inversely scaled by zoom. Example: zoom 2 gives
				// a lineScale of 1.0.
				batch.red = 1.0f;
				batch.green = batch.blue = 0.0f;
				batch.alpha = 0.4f;
				batch.lineScale = 2.0f / ((GameScreen) scene).zoom;
			}
			
			// Each vertex takes two floats, so vertex n starts at float 2n. Each bar writes its
			// two endpoints.
			int index = batch.vertexCount * 2;
			batch.vertices.put(index++, scrX);
			batch.vertices.put(index++, scrY);
			batch.vertices.put(index++, scrX + scrW);
			batch.vertices.put(index, scrY);
			
			batch.vertexCount += 2;
		}
		
		flushBatch(q);
	}

	/**
	 * Sets bit 4 on the tower's tile. For towers without type flag 2 it also restores bit 1 and
	 * recomputes every road layer before the object is removed.
	 */
	public final void removeTower(ShotBall b) {
		int tx = b.getDisplayTileX();
		int ty = b.getDisplayTileY();
		flags[ty * columns + tx] |= 4;
		
		if ((b.getTypeFlags() & 2) == 0) {
			flags[tx + ty * columns] |= 1;
			
			for (EntryPoint c : roads) {
				c.roadLayer.computeDistances();
			}
		}
		
		removeObject(b);
	}
	
	/**
	 * Mirror of removeTower: clears bit 4, and for towers without type flag 2 clears bit 1 and
	 * recomputes the road layers.
	 */
	public final void placeTower(ShotBall b, int tx, int ty) {
		super.placeObject(b, tx, ty);
		flags[ty * columns + tx] &= ~4;
		
		if ((b.getTypeFlags() & 2) == 0) {
			flags[ty * columns + tx] &= ~1;
			
			for (EntryPoint c : roads) {
				c.roadLayer.computeDistances();
			}
		}
	}
}
