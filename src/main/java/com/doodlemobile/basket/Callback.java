/*
 * Callback taking an integer code, integer value and payload object.
 */
package com.doodlemobile.basket;

public interface Callback {
    public void invoke(int code, int value, Object payload);
}
