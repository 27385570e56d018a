/*
 * Starts a one-shot location request: it registers a listener for each existing, enabled provider
 * and arms a 20-second timer. Whichever comes first, a listener's fix or the timer's fallback to
 * last-known locations, clears timer, unregisters both listeners and delivers one result.
 */
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;
import java.util.Timer;

class DoodleMobileLocation {
	 /**
	  * Non-null while a request is pending; requestLocation refuses to start another until a
	  * listener or the timeout task sets it back to null.
	  */
	 Timer timer;
	 LocationManager locationManager;
	 DoodleMobileLocation$LocationResult locationResult;
	 boolean gpsEnabled = false;
	 boolean networkEnabled = false;
	
	 LocationListener gpsListener = new DoodleMobileLocation$GpsListener(this);
	 LocationListener networkListener = new DoodleMobileLocation$NetworkListener(this);
		  @SuppressWarnings("deprecation")
		private boolean isProviderAvailable(String provider) {
			  try{
				  boolean isProviderFound = false;
				  List<String> providers = locationManager.getAllProviders();
				  for (int index = 0; index < providers.size(); index++) 
				  {
					if (provider.equals(providers.get(index))) 
					{
						isProviderFound = true;
						break;
					}
				  }
				  return isProviderFound;
			  }catch(Exception e){};
			  return false;
	  }
	
	public final boolean requestLocation(Context context, DoodleMobileLocation$LocationResult result)
	{
	     //I use LocationResult callback class to pass location value from DoodleMobileLocation to user code.
	     if(timer!=null){
	    	 return true;
	     }
	     try{
		     locationResult=result;
		     if(locationManager==null)
		         locationManager=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		     if(locationManager==null)
		    	 return false;
		     if(isProviderAvailable(LocationManager.GPS_PROVIDER))
		    	 gpsEnabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		     else
		    	 gpsEnabled=false;
		     if(isProviderAvailable(LocationManager.NETWORK_PROVIDER))
		    	 networkEnabled=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		     else
		    	 networkEnabled=false;
	     }catch(Exception e){
	     };
	     //don't start listeners if no provider is enabled
	     if(!gpsEnabled && !networkEnabled)
	         return false;
	     try{
	         // Zero minimum time and distance ask for updates as soon as the provider has them.
	         if(gpsEnabled)
	             locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
	         if(networkEnabled)
	             locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
		     timer=new Timer();
		     // After 20000 ms the last-known locations are used instead.
		     timer.schedule(new DoodleMobileLocation$GetLastLocation(this), 20000);
	     }catch(Exception ex){
		     return false;
	     }
	     return true;
	}
}
