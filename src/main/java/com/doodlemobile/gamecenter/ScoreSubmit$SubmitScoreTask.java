/*
 * Runs a score submission in the background and handles the result on the UI thread. On success it
 * notifies the listener, rebuilds the async Facebook runner, updates the stored session and, if
 * the session is valid, posts the new score to the wall. On failure it shows a toast only when no
 * listener is set. The owner's submitting flag is cleared at the end.
 */
package com.doodlemobile.gamecenter;

import android.os.AsyncTask;
import android.widget.Toast;

import com.doodlemobile.gamecenter.model.CurrentUser;
import com.doodlemobile.gamecenter.query.ResultCode;
import com.doodlemobile.gamecenter.facebook.SessionStore;
import com.facebook.android.AsyncFacebookRunner;

class ScoreSubmit$SubmitScoreTask extends AsyncTask {

	private ScoreSubmit scoreSubmit;

	ScoreSubmit$SubmitScoreTask(ScoreSubmit submit) {
		this.scoreSubmit = submit;
	}

	@Override
	protected Object doInBackground(Object[] objs) {
		return ScoreSubmit.sendScore(scoreSubmit);
	}

	@Override
	public void onPreExecute() {

	}

	@Override
	protected void onPostExecute(Object obj) {
		Integer i = (Integer) obj;
		// The comparison unboxes the result, which is never null because sendScore returns one of
		// three codes.
		if (i == ResultCode.SUCCESS) {
			if (scoreSubmit.listener != null) scoreSubmit.listener.onScoreSubmitted();
			scoreSubmit.facebook = new AsyncFacebookRunner(scoreSubmit.session);
			SessionStore.updateSession(scoreSubmit.session, scoreSubmit.context.getApplicationContext());
			if (scoreSubmit.session.isSessionValid()) {
				PostMessageOnWall postMessageOnWall = new PostMessageOnWall(scoreSubmit.facebook, scoreSubmit.session.getAccessToken(),
						CurrentUser.getImageUri(), CurrentUser.getGameName() + " (Free Download From Android Market)",
						"I set a new score record: " + scoreSubmit.score + "! Join with me!", CurrentUser.getMarketUri());
				postMessageOnWall.post();
			}
		} else if (i == ResultCode.NETWORK_UNAVAILABLE) {
			if (scoreSubmit.listener == null) Toast.makeText(scoreSubmit.context, "Submit Score Failed(Not Available Network)", Toast.LENGTH_SHORT).show();
		} else {
			if (scoreSubmit.listener == null) Toast.makeText(scoreSubmit.context, "Submit Score Failed.", Toast.LENGTH_SHORT).show();
		}
		ScoreSubmit.finishSubmitting(scoreSubmit);
	}
}
