/*
 * Handles network-provider fixes the same way as the GPS listener: the first fix cancels the
 * timeout, is reported through the callback, and both listeners are removed.
 */
package com.doodlemobile.gamecenter;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class DoodleMobileLocation$NetworkListener implements LocationListener {
	private DoodleMobileLocation location;
	DoodleMobileLocation$NetworkListener(DoodleMobileLocation owner) {
		location = owner;
	}
    public void onLocationChanged(Location loc) {
    	try{
    		// Nulling timer lets requestLocation accept a new request once this one has delivered.
    		if(location.timer != null){
	    	        location.timer.cancel();
	    	        location.timer.purge();
	    	        location.timer = null;
    		}
    		location.locationResult.onLocationReceived(loc);
        }catch(Exception e){};
        // Removing the GPS listener too means a later GPS fix cannot report again for this
        // request.
        try{
        	location.locationManager.removeUpdates(this);
        	location.locationManager.removeUpdates(location.gpsListener);
        }catch(Exception e){};
    }
    public void onProviderDisabled(String provider) {}
    public void onProviderEnabled(String provider) {}
    public void onStatusChanged(String provider, int status, Bundle extras) {}
  }
