/*
 * Rewrites a URL's scheme to plain http on newer Android releases.
 */
package com.doodlemobile.gamecenter;

import android.os.Build;

public class Versionurl {

	public static String ensureHttp(String url){
		String sdkver = Build.VERSION.SDK;
		String newUrl;
		if(new Integer(sdkver).intValue() >=11){
			newUrl = "http://"+url.split("//")[1];	
		} else{
			newUrl = url;			
		}
		
		return newUrl;
	}
}
