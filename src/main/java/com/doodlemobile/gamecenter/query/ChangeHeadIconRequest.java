/*
 * Builds a POST asking the server to change the current user's head icon, then applies the
 * server's reply to shared user and image state. The icon bytes are Base64-encoded into a JSON
 * payload along with device and user fields. The JSON text and the API name each pass through
 * DesCipher.encrypt and are sent as form fields. A successful reply may update the head icon
 * timestamp and the Facebook id, and sets the feature and all timestamps.
 */
package com.doodlemobile.gamecenter.query;

import android.content.Context;
import android.util.Base64;

import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.model.CurrentUser;
import com.doodlemobile.gamecenter.model.ImageDownloader;
import com.doodlemobile.gamecenter.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class ChangeHeadIconRequest extends BaseRequest {
	
	private Context context;
	private byte[] iconBytes;
	
	/**
	 * The icon bytes are kept as given and are only encoded when the request is built.
	 */
	public ChangeHeadIconRequest(Context context, byte[] iconBytes) {
		super();
		this.context = context;
		this.iconBytes = iconBytes;
		this.setName("ChangeUserHeadIcon");
	}

	@SuppressWarnings("rawtypes")
	private JSONArray records = null;
	
	@Override
	public HttpPost createRequest() {
		
		JSONObject data = new JSONObject();
		// Any exception in this block is only printed, so keys put before it remain, later keys
		// are absent, and the request is still built.
		try {
			data.put("app-id", DoodleMobile.getAppId(context));
			data.put("mac-address", DoodleMobileSettings.getInstance(context).getDeviceId());
			DoodleMobileSettings.getInstance(context);
			data.put("device", DoodleMobileSettings.getDeviceInfo());
			DoodleMobileSettings.getInstance(context);
			data.put("version", DoodleMobileSettings.getSystemInfo());
			data.put("user-id", CurrentUser.getUserId());
			if (CurrentUser.getFacebookId() != null) {
				data.put("facebook-id", CurrentUser.getFacebookId());
			}
			// NO_WRAP keeps the Base64 text on one line, so the JSON value holds no line breaks.
			final byte[] cipherBytes = Base64.encode(iconBytes, Base64.NO_WRAP);
			
			data.put("user-headicon", new String(cipherBytes));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>(4);
		params.add(new BasicNameValuePair("api", DesCipher
				.encrypt("changeuserheadicon")));
		params.add(new BasicNameValuePair("param", DesCipher
				.encrypt(data.toString())));
		params.add(new BasicNameValuePair("cipher", "ciphered"));
		
		// Only the key names are logged, not their values.
		Logger.warn("ChangeUserHeadicon param: " + data.keySet());
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpPost;
	}

	@Override
	public boolean handleResponse(Response response) {
		
		try {
			if (response.getCode() == ResultCode.SUCCESS) {
				JSONObject result = response.getData();
				if (result
						.containsKey("user-headicon-timestamp")) {
					ImageDownloader.setHeadIconTimestamp((Long) result
							.get("user-headicon-timestamp"));
				}
				if (result.containsKey("facebook-id")) {
					CurrentUser.setFacebookId((String) result.get("facebook-id"));
				}
				// Setters already run above stay applied if a cast here throws; the catch then
				// returns false.
				ImageDownloader.setFeatureTimestamp((Long) result
						.get("feature-timestamp"));
				ImageDownloader.setAllTimestamp((Long) result.get("all-timestamp"));
				return true;
			} else {
				// Only a non-success code sets status to FAILURE; an exception returns false
				// without setting it.
				status = ResultCode.FAILURE;
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
