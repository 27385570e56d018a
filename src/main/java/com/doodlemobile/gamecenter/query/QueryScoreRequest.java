/*
 * Asks the server for the current user's score. createRequest fills the inherited httpPost with a
 * form holding the encrypted API name and an encrypted JSON blob of device, app and user
 * identifiers. handleResponse then copies the score and feature data from a successful reply into
 * CurrentUser and ImageDownloader, and status is inherited as well.
 */
package com.doodlemobile.gamecenter.query;

import android.content.Context;
import android.util.Log;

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

public final class QueryScoreRequest extends BaseRequest {

    private Context context;
    private JSONArray responseHolder = null;

    /**
     * Stays null until a successful response sets it from the "score" field.
     */
    public String score;

    public QueryScoreRequest(Context context) {
        score = null;
        this.context = context;
        setName("QueryScore");
    }

    @Override
    public final HttpPost createRequest() {
        Log.w("QueryScore", "appid: " + DoodleMobile.getAppId(context));
        JSONObject params = new JSONObject();
        try {
            params.put("mac-address", DoodleMobileSettings.getInstance(context).getDeviceId());
            params.put("device", DoodleMobileSettings.getInstance(context).getDeviceInfo());
            params.put("version", DoodleMobileSettings.getInstance(context).getSystemInfo());
            params.put("app-id", DoodleMobile.getAppId(context));
            params.put("user-id", CurrentUser.getUserId());

            // facebook-id is sent only when one is known; an exception in any put above is printed
            // and the request still goes out with whatever keys were added.
            if (CurrentUser.getFacebookId() != null)
                params.put("facebook-id", CurrentUser.getFacebookId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
        // Both the API name and the JSON parameters go through DesCipher.encrypt; only the cipher
        // flag is sent in plain text.
        nameValuePairs.add(new BasicNameValuePair("api", DesCipher.encrypt("queryscore")));
        nameValuePairs.add(new BasicNameValuePair("param", DesCipher.encrypt(params.toString())));
        nameValuePairs.add(new BasicNameValuePair("cipher", "ciphered"));

        // Only the key names are logged, not the identifying values.
        Logger.warn("QueryDoodleID param: " + params.keySet());
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return httpPost;
    }

    @Override
    public final boolean handleResponse(Response response) {
        try {
            if (response.getCode() == ResultCode.SUCCESS) {
                JSONObject dataset = response.getData();

                // A missing or wrongly typed score, feature-timestamp or all-timestamp throws here
                // and makes the response count as failed, but values stored before the throw stay
                // set.
                try {
                    score = (String) dataset.get("score");
                    // json-simple parses whole JSON numbers as Long, so a fractional or string
                    // timestamp fails this cast.
                    ImageDownloader.setFeatureTimestamp(((Long) dataset.get("feature-timestamp")).longValue());

                    if (dataset.containsKey("feature-filename")) {
                        String tmp = (String) dataset.get("feature-filename");
                        if (tmp != null) {
                            CurrentUser.setFeatureFilename(tmp);
                        }
                    }

                    if (dataset.containsKey("facebook-id")) {
                        CurrentUser.setFacebookId((String) dataset.get("facebook-id"));
                    }
                    // Stored last, so it is set only when every earlier step succeeded.
                    ImageDownloader.setAllTimestamp(((Long) dataset.get("all-timestamp")).longValue());
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                return true;
            } else {
                // Only a non-success code marks status as failed; parse exceptions return false
                // without touching status.
                status = ResultCode.FAILURE;
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
