/*
 * Asks the server which friends play the same game and keeps the answer in a public field. The
 * payload JSON carries device, app and user fields, plus the Facebook id when one is known. The
 * JSON text and the API name pass through DesCipher.encrypt and are form-encoded into the
 * inherited httpPost. A successful reply also refreshes the feature and all timestamps, and may
 * set the feature filename and the Facebook id.
 */
package com.doodlemobile.gamecenter.query;

import android.content.Context;
import android.util.Log;

import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.model.CurrentUser;
import com.doodlemobile.gamecenter.model.ImageDownloader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class FriendsRequest extends BaseRequest {
	
	private Context context;
	
	public FriendsRequest(Context context) {
		super();
		this.context = context;
		// The request name is "QueryScore", which differs from the API name sent in the body.
		this.setName("QueryScore");
	}

	@SuppressWarnings("rawtypes")
	private JSONArray records = null;
	/**
	 * Null until a successful reply is handled; stays null if the reply lacks the key, because get
	 * returns null then.
	 */
	public String friendsPlayedTheSameGame = null;
	
	@Override
	public HttpPost createRequest() {
		
		// Logs the app id under a fixed tag before it goes into the payload.
		Log.w("GetFriendsPlayedTheSameGame", "appid: " + DoodleMobile.getAppId(context));
		JSONObject data = new JSONObject();
		// Exceptions while filling the JSON are only printed; the request is still built with the
		// keys put so far.
		try {
			data.put("mac-address", DoodleMobileSettings.getInstance(context).getDeviceId());
			DoodleMobileSettings.getInstance(context);
			data.put("device", DoodleMobileSettings.getDeviceInfo());
			DoodleMobileSettings.getInstance(context);
			data.put("version", DoodleMobileSettings.getSystemInfo());
			data.put("app-id", DoodleMobile.getAppId(context));
			data.put("user-id", CurrentUser.getUserId());
			if (CurrentUser.getFacebookId() != null) {
				data.put("facebook-id", CurrentUser.getFacebookId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>(4);
		params.add(new BasicNameValuePair("api", DesCipher
				.encrypt("friendsplaythesamegame")));
		params.add(new BasicNameValuePair("param", DesCipher
				.encrypt(data.toString())));
		params.add(new BasicNameValuePair("cipher", "ciphered"));
		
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
				
				try {
					// Set first, so it keeps its value even if a later cast throws and false is
					// returned.
					friendsPlayedTheSameGame = (String) result.get("friends-play-the-same-game");
					
					ImageDownloader.setFeatureTimestamp((Long) result
							.get("feature-timestamp"));
					
					if (result.containsKey("feature-filename")) {
						String featureName = (String) result
								.get("feature-filename");
						// If feature-filename is present but null, the current filename is left
						// unchanged.
						if (featureName != null) {
							CurrentUser.setFeatureFilename(featureName);
						}
					}
					
					if (result.containsKey("facebook-id")) {
						CurrentUser.setFacebookId((String) result.get("facebook-id"));
					}
					
					ImageDownloader.setAllTimestamp((Long) result.get("all-timestamp"));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			} else {
				status = ResultCode.FAILURE;
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
