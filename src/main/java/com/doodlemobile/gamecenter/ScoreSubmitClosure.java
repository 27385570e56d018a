/*
 * Empty package-private class with no fields or methods.
 */
package com.doodlemobile.gamecenter;

class ScoreSubmitClosure {}
