/*
 * Sends device and app details to the server and copies the returned account and timestamp fields
 * into CurrentUser and ImageDownloader. createRequest puts the details in a JSON object. It passes
 * both the api name and that JSON through DesCipher.encrypt and form-encodes them as UTF-8 into
 * the inherited httpPost, which is aimed at getUrl. handleResponse then reads the Response: a
 * SUCCESS code leads to the field copy, and any other code sets status to FAILURE.
 */
package com.doodlemobile.featurequery;

import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.model.CurrentUser;
import com.doodlemobile.gamecenter.model.ImageDownloader;
import com.doodlemobile.gamecenter.query.BaseRequest;
import com.doodlemobile.gamecenter.query.DesCipher;
import com.doodlemobile.gamecenter.query.Response;
import com.doodlemobile.gamecenter.query.ResultCode;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class FeatureQueryRequest extends BaseRequest {

	private JSONArray callback = null;
	private Context context;

	public FeatureQueryRequest(Context context) {
		this.context = context;
		// The same QueryTimeStamp name is also sent, encrypted, as the api field.
		setName("QueryTimeStamp");
	}

	@Override
	public final HttpPost createRequest() {
		JSONObject paramMap = new JSONObject();

		// A failure while gathering details is printed, and the request still goes out with the
		// keys put before the failure.
		try{
			paramMap.put("app-id", DoodleMobile.getAppId(context));
			paramMap.put("mac-address", DoodleMobileSettings.getInstance(context).getDeviceId());
			paramMap.put("device", DoodleMobileSettings.getInstance(context).getDeviceInfo());

			paramMap.put("version", DoodleMobileSettings.getInstance(context).getSystemInfo());

			// facebook-id is sent only when one is known.
			if(CurrentUser.getFacebookId()!= null)
			{
				paramMap.put("facebook-id", CurrentUser.getFacebookId());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		
		nameValuePairs.add(new BasicNameValuePair("api", DesCipher.encrypt("QueryTimeStamp")));
		nameValuePairs.add(new BasicNameValuePair("param", DesCipher.encrypt(paramMap.toString())));
		nameValuePairs.add(new BasicNameValuePair("cipher", "ciphered"));

		try
		{
			// UTF-8 is supported on every Java platform, so the catch is not expected to run; if
			// it did, the post would be returned without this entity.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return httpPost;
	}

	@Override
	public final String getUrl() {
		return baseUrl + "dm/FeatureViewServlet";
	}

	@Override
	public final boolean handleResponse(Response response) {
		// Returns true only for a SUCCESS code whose fields all copy without an exception.
		boolean ret = false;
		try {

			if (response.getCode() == ResultCode.SUCCESS) {
				ret = true;
				JSONObject data = response.getData();
				try{
					// user-id is the only field persisted here with CurrentUser.save; the other
					// fields are only set.
					String s = (String) data.get("user-id");

					if(s != null)
					{
						CurrentUser.setUserId(s);
						CurrentUser.save();
					}

					s = (String) data.get("user-nickname");

					if(s != null)
					{
						CurrentUser.setNickname(s);
					}

					if(data.containsKey("user-headicon-timestamp") ) {
						ImageDownloader.setHeadIconTimestamp((Long)data.get("user-headicon-timestamp") );
					}

					// Unlike the other optional keys, an absent facebook-id clears the stored
					// value instead of keeping it.
					if(data.containsKey("facebook-id") ) {
						CurrentUser.setFacebookId((String) data.get("facebook-id"));
					}
					else
					{
						CurrentUser.setFacebookId(null);
					}

					// Read without a containsKey check, like all-timestamp below.
					ImageDownloader.setFeatureTimestamp((Long)data.get("feature-timestamp") );

					if(data.containsKey("feature-filename") )
					{
						s = (String) data.get("feature-filename");

						if(s!= null)	
						{
							CurrentUser.setFeatureFilename(s);
						}

						Log.d("OnStartSession---------------", "------------+"+data.get("feature-filename"));
					}

					ImageDownloader.setAllTimestamp((Long)data.get("all-timestamp") );

					if(data.containsKey("query-user-level") ) {
						// json-simple parses whole numbers as Long, so these casts hold for
						// integer values; a value of another type throws ClassCastException and
						// ends the copy with false.
						CurrentUser.setLevel((Long)data.get("query-user-level") );
					}

					if(data.containsKey("query-user-xp")) {
						CurrentUser.setXp((Long)data.get("query-user-xp") );
					}

					if(data.containsKey("query-user-nextxp")) {
						CurrentUser.setNextXp((Long)data.get("query-user-nextxp") );
					}

					if(data.containsKey("query-user-totalxp")) {
						CurrentUser.setTotalXp((Long)data.get("query-user-totalxp") );
					}
					
					if(data.containsKey("game-name")) {
						CurrentUser.setGameName((String)data.get("game-name") );
					}
					
					if(data.containsKey("company-name")) {
						CurrentUser.setCompanyName((String)data.get("company-name") );
					}
					
					if(data.containsKey("imageuri")) {
						CurrentUser.setImageUri((String)data.get("imageuri") );
					}
					
					if(data.containsKey("marketuri")) {
						CurrentUser.setMarketUri((String)data.get("marketuri") );
					}
					
		
				}
				catch(Exception e){
					// Fields set before the exception keep their new values, and only the return
					// value reports the failure.
					e.printStackTrace();
					ret = false;
				}
			} else {
				// A non-success code leaves every stored field unchanged.
				status = ResultCode.FAILURE;
			}

		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	@Override
	public final int getConnectTimeout() {
		return 60000;
	}

	@Override
	public final int getReadTimeout() {
		return 60000;
	}

}
