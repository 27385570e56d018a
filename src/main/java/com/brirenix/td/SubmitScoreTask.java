/*
 * Sends the score off the UI thread through owner.sendScore, then reports the outcome on the UI
 * thread. On success it either opens the game center, if the owner has a pending request, or shows
 * a toast. Failures show one of two toasts. Any showing progress dialog is then closed, and
 * doneWithProgress is called on every path.
 */
package com.brirenix.td;

import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Submits the score in the background and reports the result.
 */
final class SubmitScoreTask extends AsyncTask {
	
	private GameCenterOverlay owner;

	SubmitScoreTask(GameCenterOverlay owner) {
	        super();
		this.owner = owner;
	}
	
	

	@Override
	public void onPreExecute() {
	}

	@Override
	protected Object doInBackground(Object... params) {
		return owner.sendScore();
	}

	@Override
	protected void onPostExecute(Object result) {
		// sendScore's result must be a non-null Integer, or this cast or the unboxing fails.
		Integer code = (Integer) result;
		if (code.intValue() == com.doodlemobile.gamecenter.query.ResultCode.SUCCESS) {
			if (owner.pendingRequest) {
				GameCenterOverlay.openGameCenter();
			}
			else
				Toast.makeText(owner.activity.getBaseContext(),
						"Submit Score Success.", Toast.LENGTH_SHORT).show();
		} else {
			if (code.intValue() == com.doodlemobile.gamecenter.query.ResultCode.NETWORK_UNAVAILABLE)
				Toast.makeText(owner.activity.getBaseContext(),
						"Submit Score Failed(Not Available Network)",
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(owner.activity.getBaseContext(),
						"Submit Score Failed.", Toast.LENGTH_SHORT).show();
		}
		if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
			owner.progressDialog.dismiss();
		}
		owner.doneWithProgress();
	}
}
