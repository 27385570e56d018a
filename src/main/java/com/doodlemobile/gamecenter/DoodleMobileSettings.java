/*
 * Lazily creates one shared settings object holding the package name, a JSON record of the SDK
 * level, a CurrentUser and an ImageDownloader built from the first context given. Static helpers
 * fill and read device and system JSON on that shared object, so getInstance must run before
 * collectDeviceInfo, getDeviceInfo or getSystemInfo, which otherwise dereference a null instance.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.doodlemobile.gamecenter.model.CurrentUser;
import com.doodlemobile.gamecenter.model.ImageDownloader;

import org.json.simple.JSONObject;

public class DoodleMobileSettings {
    // Device key
    private String deviceKey = null;
    
    // Device info
    private JSONObject deviceInfo = null;
    private JSONObject systemInfo = null;
    
    // Current user
    private CurrentUser dataStore = null;
    
    private ImageDownloader eventStore = null;
    
    // Package name
    public String packageName = null;
    
    // Singleton
    private static DoodleMobileSettings instance = null;
    
    // debug mode
    private boolean debugMode = false;
    
    private Context context = null;
    /**
     * Private so instances come only from getInstance.
     */
    private DoodleMobileSettings(Context context)
    {
    	this.context = context;
    }
    /**
     * Get instance
     */
    public static DoodleMobileSettings getInstance(Context context) {
	// Only the first call's context is kept; contexts passed later are ignored.
	if(instance == null) {
	    instance = new DoodleMobileSettings(context);
	    instance.getDeviceId();
	    // Must follow the assignment to instance, because getSystemInfo reads and writes
	    // instance.systemInfo.
	    getSystemInfo();
	    instance.dataStore = new CurrentUser(context);
	    instance.eventStore = new ImageDownloader(context);
	    instance.packageName = context.getPackageName();
	    instance.debugMode = false;
	}
	return instance;
    }

    /**
     * Collect device information
     */
    public static void collectDeviceInfo(Activity activity) {
	// Collect device info
	JSONObject deviceInfo = new JSONObject();
	// Any failure replaces the partly filled object with an empty one, so deviceInfo ends up
	// either complete or empty.
	try {
	    deviceInfo.put("device", android.os.Build.DEVICE);
	    DisplayMetrics metrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    deviceInfo.put("width", metrics.widthPixels);
	    deviceInfo.put("height", metrics.heightPixels);
	    deviceInfo.put("density", metrics.density);
	    deviceInfo.put("display", android.os.Build.DISPLAY);
	    deviceInfo.put("product", android.os.Build.PRODUCT);
	    deviceInfo.put("id", android.os.Build.ID);
	    deviceInfo.put("brand", android.os.Build.BRAND);
	}
	catch(Exception e) {
	    deviceInfo = new JSONObject();
	    e.printStackTrace();
	}
	instance.deviceInfo = deviceInfo;
    }

    /**
     * Get collected device information
     */
    public static JSONObject getDeviceInfo() {
	return instance.deviceInfo;
    }

    /**
     * Collect system information
     */
    public static JSONObject getSystemInfo() {
	// Built once and cached; an exception leaves an empty object cached.
	if(instance.systemInfo == null) {
	    JSONObject systemInfo = new JSONObject();
	    try {
		systemInfo.put("sdk", android.os.Build.VERSION.SDK);
	    }
	    catch(Exception e) {
		systemInfo = new JSONObject();
		e.printStackTrace();
	    }
	    instance.systemInfo = systemInfo;
	}
	return instance.systemInfo;
    }
    
    /**
     * Joins the Wi-Fi MAC address and the telephony device id with "--dm--", writing the literal
     * "null" for either part that is missing or empty; for example an absent MAC with device id
     * 12345 gives "null--dm--12345".
     */
    public final String getDeviceId() {
        WifiManager wifiMan = (WifiManager) instance.context.getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();

        String macAddr = wifiInf==null?null:wifiInf.getMacAddress();
        if(macAddr==null || macAddr.length()==0)
        	macAddr = "null";

        TelephonyManager telMan = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);

        String imei = telMan.getDeviceId();
        if(imei==null || imei.length()==0)
        	imei = "null";

        return macAddr+"--dm--"+imei;
    }
    
}
