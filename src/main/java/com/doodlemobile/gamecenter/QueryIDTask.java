/*
 * Starts a session with the server by running a session request in the background. The outcome is
 * reduced to success, network unavailable or failure. Request timing is logged using
 * lastRequestTime, and the pre and post hooks do nothing.
 */
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.os.AsyncTask;

import com.doodlemobile.gamecenter.query.ResultCode;
import com.doodlemobile.gamecenter.query.SessionRequest;
import com.doodlemobile.gamecenter.util.Logger;
import com.doodlemobile.gamecenter.net.RequestExecutor;

public class QueryIDTask extends AsyncTask {

	private Long lastRequestTime = null;

	@Override
	protected Object doInBackground(Object[] objs) {
		int result;
		// Params must be a Context[] with the context first; any other array type fails this cast.
		Context context = ((Context[]) objs)[0];
		SessionRequest request = new SessionRequest(context);
		if (lastRequestTime != null) {
			long startTime = lastRequestTime;
			long duration = System.currentTimeMillis() - lastRequestTime;
			Logger.log("on startSession network begin time: " + startTime + "  duration: " + duration);
		}
		lastRequestTime = System.currentTimeMillis();
		result = RequestExecutor.execute(request);

		if (result != ResultCode.SUCCESS) {
			if (ResultCode.NETWORK_UNAVAILABLE == result) {
				return ResultCode.NETWORK_UNAVAILABLE;
			} else {
				return ResultCode.FAILURE;
			}
		} else {
			if (lastRequestTime != null) {
				long doneTime = lastRequestTime;
				// This duration is the time the request took, measured from the stamp set just
				// before execute.
				long duration = System.currentTimeMillis() - lastRequestTime;
				Logger.log("on startSession network done time: " + doneTime + "  duration: " + duration);
			}
			lastRequestTime = System.currentTimeMillis();
		}
		return ResultCode.SUCCESS;
	}

	@Override
	public void onPreExecute() {}

	@Override
	protected void onPostExecute(Object obj) {}
}
