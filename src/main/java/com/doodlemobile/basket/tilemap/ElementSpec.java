/*
 * id and type of one parsed element entry; each is -1 when its attribute is missing.
 */
package com.doodlemobile.basket.tilemap;

public final class ElementSpec {
	int id;
	int type;
}
