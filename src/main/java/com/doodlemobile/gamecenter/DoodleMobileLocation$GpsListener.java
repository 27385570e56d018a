/*
 * Receives GPS fixes for DoodleMobileLocation and ends the request on the first one: it stops the
 * timeout, passes the fix to the stored callback, then unregisters both listeners.
 */
package com.doodlemobile.gamecenter;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class DoodleMobileLocation$GpsListener implements LocationListener {
    private DoodleMobileLocation location;
    
    DoodleMobileLocation$GpsListener(DoodleMobileLocation owner) {
		location = owner;

    }
	/**
	 * Cancelling the timer before reporting keeps the timeout task from sending a second result
	 * for the same request.
	 */
	public void onLocationChanged(Location loc) {
    	try{
    		if(location.timer != null){
    	        location.timer.cancel();
    	        location.timer.purge();
    	        location.timer = null;
    		}
    		location.locationResult.onLocationReceived(loc);
        }catch(Exception e){};
        try{
	        location.locationManager.removeUpdates(this);
	        location.locationManager.removeUpdates(location.networkListener);        	
        }catch(Exception e){};
    }
    public void onProviderDisabled(String provider) {}
    public void onProviderEnabled(String provider) {}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
  }
