/*
 * Mutable holder that pairs a Unit with a stamp, a weight and an index.
 */
package com.doodlemobile.basket.tilemap;

public final class Record {
	public long stamp;
	public Unit unit;
	public float weight;
	public int index;
}
