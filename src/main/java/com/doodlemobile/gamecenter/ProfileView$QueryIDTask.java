/*
 * Queries the current user's info from the server in the background. On the UI thread it either
 * sends message 1001 to the profile view's handler on success, or shows a toast that tells an
 * unavailable network apart from other failures.
 */
package com.doodlemobile.gamecenter;

import android.os.AsyncTask;
import android.os.Message;
import android.widget.Toast;

import com.doodlemobile.gamecenter.query.QueryUserInfoRequest;
import com.doodlemobile.gamecenter.query.ResultCode;

class ProfileView$QueryIDTask extends AsyncTask {

	private ProfileView profileView;

	ProfileView$QueryIDTask(ProfileView view) {
		profileView = view;
	}

	@Override
	protected Object doInBackground(Object[] objs) {
		QueryUserInfoRequest request = new QueryUserInfoRequest(profileView.activity);
		return profileView.sendRequest(request);
	}

	@Override
	public void onPreExecute() {

	}

	@Override
	protected void onPostExecute(Object result) {
		Integer i = (Integer) result;
		// The comparison unboxes the result, so the request must return a non-null Integer.
		if (i == ResultCode.SUCCESS) {
			Message message = new Message();
			message.what = 1001;
			profileView.handler.sendMessage(message);
		} else if (i == ResultCode.NETWORK_UNAVAILABLE) {
			Toast.makeText(profileView.activity, "Get User Info Failed(Not Available Network)", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(profileView.activity, "Get User Info Failed.", Toast.LENGTH_SHORT).show();
		}
	}

}
