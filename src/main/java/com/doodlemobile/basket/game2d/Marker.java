/*
 * Empty marker interface with no members.
 */
package com.doodlemobile.basket.game2d;

public interface Marker {
}
