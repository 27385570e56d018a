/*
 * Submits a score for the current user through a background task. It tracks progress with the
 * submitting flag, which is set here and cleared by finishSubmitting in the task's post-execute
 * step. It also owns the Facebook session and async runner used to post the score after a success,
 * and an optional listener whose presence suppresses failure toasts.
 */
package com.doodlemobile.gamecenter;

import android.content.Context;

import com.doodlemobile.gamecenter.query.SubmitScoreRequest;
import com.doodlemobile.gamecenter.query.ResultCode;
import com.doodlemobile.gamecenter.net.RequestExecutor;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

public class ScoreSubmit {

	Context context = null;

	int score;
	boolean submitting = false;

	public AsyncFacebookRunner facebook;

	private boolean enabled = true;
	private ScoreSubmit$SubmitScoreTask submitTask = null;

	public Facebook session = new Facebook("YOUR_FACEBOOK_APP_ID");
	ScoreSubmit$onSubmitScoreListener listener = null;

	// Sends the score and maps the outcome to a result code
	static int sendScore(ScoreSubmit submit) {
		int result;
		SubmitScoreRequest submitScoreRequest = new SubmitScoreRequest(submit.context, submit.score);
		result = RequestExecutor.execute(submitScoreRequest);
		if (result != ResultCode.SUCCESS) {
			if (ResultCode.NETWORK_UNAVAILABLE == result) {
				return ResultCode.NETWORK_UNAVAILABLE;
			} else {
				return ResultCode.FAILURE;
			}
		} else {
			return ResultCode.SUCCESS;
		}
	}

	/**
	 * Returns false on every call.
	 */
	static boolean finishSubmitting(ScoreSubmit submit) {
		submit.submitting = false;
		return false;
	}

	public final void submitScore(Context context, int score) {
		this.context = context;
		this.score = score;
		submitting = true;
		submitTask = new ScoreSubmit$SubmitScoreTask(this);
		// The empty Integer array is passed as params; doInBackground does not read them.
		submitTask.execute(new Integer[0]);
	}

	public final void setListener(ScoreSubmit$onSubmitScoreListener l) {
		listener = l;
	}

}
