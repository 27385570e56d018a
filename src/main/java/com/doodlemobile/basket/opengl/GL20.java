/*
 * Empty interface with no methods.
 */
package com.doodlemobile.basket.opengl;

public interface GL20 {
}
