/*
 * Runs as the timeout task scheduled by DoodleMobileLocation: when no listener has delivered a fix
 * in time, it ends the request and reports the freshest last-known location instead.
 */
package com.doodlemobile.gamecenter;

import android.location.Location;
import android.location.LocationManager;

import java.util.TimerTask;

class DoodleMobileLocation$GetLastLocation extends TimerTask {
		 private DoodleMobileLocation location;
		 DoodleMobileLocation$GetLastLocation(DoodleMobileLocation owner) {
			    location = owner;
		 }
      /**
       * Clearing timer first marks the request finished, so requestLocation can start a new one.
       */
      public void run() {
      	if(location.timer != null){
      	    location.timer.cancel();
      	    location.timer = null;
      	}
      	try{
		     location.locationManager.removeUpdates(location.gpsListener);
		     location.locationManager.removeUpdates(location.networkListener);
      	}catch(Exception e){}
      	// Each stays null unless its provider was enabled at request time and has a cached fix;
      	// with both null the callback still runs, receiving null.
      	Location net_loc=null, gps_loc=null;
      	try{
		     if(location.gpsEnabled)
		         gps_loc=location.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		     if(location.networkEnabled)
		         net_loc=location.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	         // With both fixes present the newer wins; on equal times, say both 5000 ms, the
	         // network fix is sent because the comparison is strict.
	         if(gps_loc!=null && net_loc!=null){
	             if(gps_loc.getTime()>net_loc.getTime())
	             	location.locationResult.onLocationReceived(gps_loc);
	             else
	             	location.locationResult.onLocationReceived(net_loc);
	         }
	         else
		         if(gps_loc!=null){
		        	 location.locationResult.onLocationReceived(gps_loc);
		         }
		         else
		        	 if(net_loc!=null){
		        		 location.locationResult.onLocationReceived(net_loc);
		             }
		             else
		            	 location.locationResult.onLocationReceived(null);
      	}catch(Exception e){};
       }
}
