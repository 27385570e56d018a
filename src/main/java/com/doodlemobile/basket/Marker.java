package com.doodlemobile.basket;

// Marker interface.
public interface Marker {
}
