/*
 * Submits a score for the current user and applies the server reply to shared user and image
 * state. createRequest puts the boxed score into a JSON payload with device, app and user fields,
 * encrypts it and the API name with DesCipher, and form-encodes them into the inherited httpPost.
 * It also records the score as the last submitted one before any reply arrives. A successful reply
 * can supply a user id, nickname, head icon timestamp, Facebook id, score text and feature
 * filename, and it sets the feature and all timestamps.
 */
package com.doodlemobile.gamecenter.query;

import android.content.Context;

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

public final class SubmitScoreRequest extends BaseRequest {
	
	private Context context;
	
	public SubmitScoreRequest(Context context, long score) {
		super();
		this.context = context;
		// Field initializers run before this body, so the null initializer of score below does not
		// overwrite this boxed value.
		this.score = score;
		this.setName("SubmitScore");
	}

	@SuppressWarnings("rawtypes")
	private JSONArray records = null;
	/**
	 * Holds the score string from the last successful reply.
	 */
	private String scoreText = null;
	private Long score = null;
	
	@Override
	public HttpPost createRequest() {
		
		JSONObject data = new JSONObject();
		// Exceptions while filling the JSON are only printed; the request is still built with the
		// keys put so far.
		try {
			data.put("mac-address", DoodleMobileSettings.getInstance(context).getDeviceId());
			DoodleMobileSettings.getInstance(context);
			data.put("device", DoodleMobileSettings.getDeviceInfo());
			DoodleMobileSettings.getInstance(context);
			data.put("version", DoodleMobileSettings.getSystemInfo());
			data.put("app-id", 
					DoodleMobile.getAppId(context));
			data.put("user-id", CurrentUser.getUserId());
			data.put("submit-score", score);
			if (CurrentUser.getFacebookId() != null) {
				data.put("facebook-id", CurrentUser.getFacebookId());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>(4);
		params.add(new BasicNameValuePair("api", DesCipher
				.encrypt("submitscore")));
		params.add(new BasicNameValuePair("param", DesCipher
				.encrypt(data.toString())));
		params.add(new BasicNameValuePair("cipher", "ciphered"));
		
		Logger.warn("Submit Score param: " + data.keySet());
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Runs whenever the request is built, so the score is stored even if the reply later
		// fails.
		CurrentUser.setLastSubmittedScore(score.longValue());
		
		return httpPost;
	}

	@Override
	public boolean handleResponse(Response response) {
		
		try {
			if (response.getCode() == ResultCode.SUCCESS) {
				JSONObject result = response.getData();
				
				try {
					// A user id from the server is adopted only when none is stored locally, so an
					// existing id is never replaced here.
					if (CurrentUser.getUserId() == null && result.containsKey("user-id")) {
						String userName = (String) result
								.get("user-id");
						if (userName != null) {
							CurrentUser.setUserId(userName);
						}	
					}
					
					if (result.containsKey("user-nickname")) {
						String userName = (String) result
								.get("user-nickname");
						if (userName != null) {
							CurrentUser.setNickname(userName);
						}
					}
					
					if (result
							.containsKey("user-headicon-timestamp")) {
						ImageDownloader
								.setHeadIconTimestamp((Long) result
										.get("user-headicon-timestamp"));
					}
					
					if (result.containsKey("facebook-id")) {
						CurrentUser.setFacebookId((String) result.get("facebook-id"));
					}
					
					// The score comes back as a string; a value of another type makes the cast
					// throw, and the method returns false.
					scoreText = (String) result.get("score");
					ImageDownloader.setFeatureTimestamp((Long) result
							.get("feature-timestamp"));
					
					if (result.containsKey("feature-filename")) {
						
						String featureName = (String) result
								.get("feature-filename");
						if (featureName != null) {
							CurrentUser.setFeatureFilename(featureName);
						}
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
