/*
 * Sends the user's Facebook id to the server off the UI thread, then handles the result on the UI
 * thread. It dismisses the profile's progress dialog, shows a toast for the outcome, and passes a
 * "1.0" or "2.0" marker through publishProgress. That marker reaches onProgressUpdate, which
 * either requests the friend list and posts a wall message or clears the stored session, and then
 * refreshes the profile view.
 */
package com.doodlemobile.gamecenter;

import android.os.AsyncTask;
import android.widget.Toast;

import com.doodlemobile.gamecenter.model.CurrentUser;
import com.doodlemobile.gamecenter.query.InsertFacebookIdRequest;
import com.doodlemobile.gamecenter.query.ResultCode;
import com.doodlemobile.gamecenter.facebook.SessionStore;

class ProfileView$InsertFacebookIdTask extends AsyncTask {

	private ProfileView profileView;

	ProfileView$InsertFacebookIdTask(ProfileView view) {
		profileView = view;
	}

	@Override
	protected Object doInBackground(Object[] uid) {
		// Params must be passed as a String[] whose first element is the id; any other array type
		// fails this cast.
		String id = ((String[]) uid)[0];
		InsertFacebookIdRequest request = new InsertFacebookIdRequest(profileView.activity, id);
		return profileView.sendRequest(request);
	}

	@Override
	public void onPreExecute() {

	}

	@Override
	protected void onPostExecute(Object obj) {
		Integer result = (Integer) obj;
		if (profileView.progressDialog != null && profileView.progressDialog.isShowing()) profileView.progressDialog.dismiss();
		// Network-unavailable and other failures both send "2.0", so the stored session is cleared
		// in either case.
		if (result.intValue() == ResultCode.SUCCESS) {
			Toast.makeText(profileView.activity, "Insert FacebookId Success!", Toast.LENGTH_LONG).show();
			publishProgress(new String[] { "1.0" });
		} else if (result.intValue() == ResultCode.NETWORK_UNAVAILABLE) {
			publishProgress(new String[] { "2.0" });
			Toast.makeText(profileView.activity, "Insert FacebookId Failed(Not Available Network)", Toast.LENGTH_SHORT).show();
		} else {
			publishProgress(new String[] { "2.0" });
			Toast.makeText(profileView.activity, "Insert FacebookId Failed.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		super.onProgressUpdate(values);
		if (values[0].equals("1.0")) {
			PostMessageOnWall postMessageOnWall;
			// The friends request and the wall post both use the activity's Facebook objects and
			// its session's access token.
			profileView.activity.facebook.request("me/friends", new ProfileView$FriendsRequestListener(profileView));
			postMessageOnWall = new PostMessageOnWall(profileView.activity.facebook, profileView.activity.session.getAccessToken(),
					CurrentUser.getImageUri(), CurrentUser.getGameName() + " (Free Download From Android Market)",
					"I am playing a new game: " + CurrentUser.getGameName(), CurrentUser.getMarketUri());
			postMessageOnWall.post();
		} else {
			SessionStore.clearSession(profileView.activity.getApplicationContext());
		}
		profileView.refreshView();
	}
}
