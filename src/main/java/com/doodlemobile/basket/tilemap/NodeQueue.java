/*
 * Hands out units starting at tail and advancing through nextHit, returning null once the chain
 * ends.
 */
package com.doodlemobile.basket.tilemap;

public final class NodeQueue {
	Unit head;
	Unit tail;
	
	public Unit poll() {
		Unit u = null;
		if (tail != null) {
			u = tail;
			tail = tail.nextHit;
		}
		
		return u;
	}
}
