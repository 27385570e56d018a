/*
 * Declares an empty public class with no fields or methods.
 */
package com.doodlemobile.gamecenter;

public class Version {

}
