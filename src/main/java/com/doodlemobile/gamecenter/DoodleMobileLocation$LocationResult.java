/*
 * Callback through which a requested location, or null, reaches user code.
 */
package com.doodlemobile.gamecenter;

import android.location.Location;

public abstract class DoodleMobileLocation$LocationResult {
    public abstract void onLocationReceived(Location location);
}
