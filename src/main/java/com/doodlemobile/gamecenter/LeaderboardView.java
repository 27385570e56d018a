/*
 * Leaderboard screen: a list of top scores under a header for the current user. refresh shows a
 * status label, then runs QueryScoreRequest on an AsyncTask, which returns the raw score text on
 * success. onPostExecute parses that text as JSON, replaces the list rows with the "top" array and
 * fills the header from "me". Each row shows rank, nickname and score, and the current user's row
 * gets a different background.
 */
package com.doodlemobile.gamecenter;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.doodlemobile.gamecenter.model.CurrentUser;
import com.doodlemobile.gamecenter.net.RequestExecutor;
import com.doodlemobile.gamecenter.query.QueryScoreRequest;
import com.doodlemobile.gamecenter.query.ResultCode;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class LeaderboardView extends Scene {

	/**
	 * Backs the adapter; it is changed only in onPostExecute, followed by notifyDataSetChanged.
	 */
	private ArrayList rows = new ArrayList();
	private View header;
	private ArrayAdapter adapter;

	public LeaderboardView(GameCenterActivity activity) {
		super(activity);
		final LayoutInflater inflater = LayoutInflater.from(activity);
		inflater.inflate(resourceId("layout", "dm_leaderboards_view"), this);
		ListView listView = (ListView) findViewById(resourceId("id", "leaderboard_top"));
		header = inflater.inflate(resourceId("layout", "dm_myscore_headview_layout"), null);
		// The header is added before setAdapter runs.
		listView.addHeaderView(header);
		adapter = new ArrayAdapter(activity, resourceId("layout", "dm_leaderboard_listitem"), rows) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				JSONObject row = (JSONObject) getItem(position);
				// Recycled row views are reused; a new one is inflated only when none is passed
				// in.
				if (view == null)
					view = inflater.inflate(resourceId("layout", "dm_leaderboard_listitem"), null);
				((TextView) view.findViewById(resourceId("id", "leaderboarder_nickname"))).setText(row.get("rank") + ". " + row.get("user-nickname"));
				((TextView) view.findViewById(resourceId("id", "leaderboarder_score"))).setText(String.valueOf(row.get("score")));
				view.setBackgroundResource(resourceId("color", row.get("user-id").equals(CurrentUser.getUserId()) ? "dm_me" : "dm_frame2"));
				return view;
			}
		};
		listView.setAdapter(adapter);
	}

	private void setText(String id, Object text) {
		((TextView) header.findViewById(resourceId("id", id))).setText(String.valueOf(text));
	}

	@Override
	public void refresh() {
		setStatusText(activity.getString(resourceId("string", "dm_leaderboardIconLabel")));
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				QueryScoreRequest request = new QueryScoreRequest(activity);
				// A failed request returns null, which leaves the list and header untouched.
				return RequestExecutor.execute(request) == ResultCode.SUCCESS ? request.score : null;
			}

			@Override
			protected void onPostExecute(Object score) {
				if (score == null)
					return;
				// Expects an object with a "top" array and an optional "me" object.
				JSONObject board = (JSONObject) JSONValue.parse((String) score);
				rows.clear();
				rows.addAll((JSONArray) board.get("top"));
				adapter.notifyDataSetChanged();
				JSONObject me = (JSONObject) board.get("me");
				// The user name is set even when "me" is absent; rank and scores then keep their
				// earlier values.
				setText("myscore_username", CurrentUser.getUserName());
				if (me == null)
					return;
				setText("myscore_rank", "#" + me.get("rank"));
				setText("myscore_topscore", me.get("score"));
				// This score comes from CurrentUser, not from the response.
				setText("myscore_thisscore", CurrentUser.getLastSubmittedScore());
			}
		}.execute();
	}
}
