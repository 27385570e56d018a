/*
 * Sends the facebooklogout API call and applies the server's reply to the static CurrentUser and
 * ImageDownloader state. createRequest collects user, app and device fields into a JSON map,
 * encrypts both the API name and the map with DesCipher, and form-encodes them into the inherited
 * httpPost. handleResponse acts only on a SUCCESS code, then copies fields from the reply's data
 * object into those static holders.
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

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class FacebookLogoutRequest extends BaseRequest {
  private JSONArray payload = null;
  private Context context;

  public FacebookLogoutRequest(Context context) {
    this.context = context;
    setName("FacebookLogout");
  }

  @Override
  public final HttpPost createRequest() {
    JSONObject map = new JSONObject();
    try {
      // Sends the current user id, which SessionRequest and QueryUserInfoRequest do not.
      map.put("user-id", CurrentUser.getUserId());
      map.put("app-id", DoodleMobile.getAppId(context));
      map.put("mac-address", DoodleMobileSettings.getInstance(context).getDeviceId());
      DoodleMobileSettings.getInstance(context);
      map.put("device", DoodleMobileSettings.getDeviceInfo());
      DoodleMobileSettings.getInstance(context);
      map.put("version", DoodleMobileSettings.getSystemInfo());
    } catch (Exception e) {
      e.printStackTrace();
    }
    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(4);
    params.add(new BasicNameValuePair("api", DesCipher.encrypt("facebooklogout")));
    params.add(new BasicNameValuePair("param",
        DesCipher.encrypt(map.toString())));
    // Only the api and param values are encrypted; this flag is sent as plain text.
    params.add(new BasicNameValuePair("cipher", "ciphered"));
    // Only key names are logged, not values.
    Logger.warn("FacebookLogout param: " + map.keySet());
    try {
      httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return httpPost;
  }

  @Override
  public final boolean handleResponse(Response response) {
    boolean success = false;
    try {
      // getCode returns FAILURE when the reply had no numeric code, so a body whose code is
      // missing gives 1, which is not SUCCESS (0), and ends in the else branch.
      if (response.getCode() == ResultCode.SUCCESS) {
        JSONObject data = response.getData();
        try {
          // If data is null or a value has the wrong type, the exception stops processing here
          // with success false, but setters already called keep their effect.
          String userId = (String) data.get("user-id");
          if (userId != null) {
            CurrentUser.setUserId(userId);
            // save follows only the user id change; the other fields set below are not followed by
            // a save in this method.
            CurrentUser.save();
          }
          String userNickname = (String) data.get("user-nickname");
          if (userNickname != null) {
            CurrentUser.setNickname(userNickname);
          }
          if (data.containsKey("user-headicon-timestamp"))
            ImageDownloader.setHeadIconTimestamp((Long) data.get("user-headicon-timestamp"));
          if(data.containsKey("facebook-id"))
              CurrentUser.setFacebookId((String) data.get("facebook-id"));
          // Read without a containsKey check, as is all-timestamp below, so a missing key passes
          // null to the setter.
          ImageDownloader.setFeatureTimestamp((Long) data.get("feature-timestamp"));
          if (data.containsKey("feature-filename")) {
            String featureFilename = (String) data.get("feature-filename");
            if (featureFilename != null) {
              CurrentUser.setFeatureFilename(featureFilename);
            }
          }
          ImageDownloader.setAllTimestamp((Long) data.get("all-timestamp"));
          if (data.containsKey("query-user-level")) {
            CurrentUser.setLevel((Long) data.get("query-user-level"));
          }
          if (data.containsKey("query-user-xp")) {
            CurrentUser.setXp((Long) data.get("query-user-xp"));
          }
          if (data.containsKey("query-user-nextxp")) {
            CurrentUser.setNextXp((Long) data.get("query-user-nextxp"));
          }
          if (data.containsKey("query-user-totalxp")) {
            CurrentUser.setTotalXp((Long) data.get("query-user-totalxp"));
          }
          
          success = true;
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else
        status = ResultCode.FAILURE;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return success;
  }

  @Override
  public int getConnectTimeout() {
    // Three times the 20000 base value, for both connect and read.
    return 60000;
  }

  @Override
  public int getReadTimeout() {
    return 60000;
  }
}
