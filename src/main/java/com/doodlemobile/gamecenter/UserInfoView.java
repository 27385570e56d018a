/*
 * Shows another user's profile: a header with name and level, then a list of that user's games and
 * friends. setFriendId fetches the data on an AsyncTask and show builds the list rows from the
 * JSON reply. A scroll listener pauses image fetching during flings and resumes it afterwards,
 * through the adapter once one exists.
 */
package com.doodlemobile.gamecenter;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.doodlemobile.gamecenter.net.RequestExecutor;
import com.doodlemobile.gamecenter.query.QueryUserInfoRequest2;
import com.doodlemobile.gamecenter.query.ResultCode;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class UserInfoView extends Scene {

	ExecutorService imageExecutor;
	/**
	 * Last scroll state reported by the list.
	 */
	int scrollState;
	private ListView listView;
	private View header;
	private UserInfoView$UserInfoAdapter adapter;

	public UserInfoView(GameCenterActivity activity) {
		super(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		inflater.inflate(resourceId("layout", "dm_userinfo_view"), this);
		listView = (ListView) findViewById(resourceId("id", "userinfo_list"));
		header = inflater.inflate(resourceId("layout", "dm_userinfo_view_listview_header"), null);
		listView.addHeaderView(header);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
				// adapter stays null until the first reply has been shown.
				if (adapter == null)
					return;
				// Flinging stops image fetching; any other state loads the images that are still
				// pending.
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
					adapter.stopFetching();
				else
					UserInfoView$UserInfoAdapter.loadPendingImages(adapter);
			}
		});
	}

	public void setFriendId(final String id) {
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				QueryUserInfoRequest2 request = new QueryUserInfoRequest2(activity, id);
				// Yields the raw response text only when the request succeeds, otherwise null, and
				// nothing is shown then.
				return RequestExecutor.execute(request) == ResultCode.SUCCESS ? request.responseData : null;
			}

			@Override
			protected void onPostExecute(Object data) {
				if (data != null)
					show((JSONObject) JSONValue.parse((String) data));
			}
		}.execute();
	}

	private void show(JSONObject data) {
		((TextView) header.findViewById(resourceId("id", "username_text"))).setText((String) data.get("query-user-nickname"));
		((TextView) header.findViewById(resourceId("id", "level_text"))).setText("Level " + data.get("query-user-level"));
		// Rows run: a type 3 title, one row per game, a type 2 title, one row per friend; 2 games
		// and 1 friend give 5 rows.
		ArrayList rows = new ArrayList();
		UserInfo title = new UserInfo();
		title.type = 3;
		rows.add(title);
		for (Object o : (JSONArray) data.get("query-user-games")) {
			JSONObject game = (JSONObject) o;
			rows.add(new UserInfo(null, (String) game.get("gamename"), (String) game.get("companyname"), (String) game.get("marketuri"), (String) game.get("imageuri")));
		}
		title = new UserInfo();
		title.type = 2;
		rows.add(title);
		for (Object o : (JSONArray) data.get("query-user-friends")) {
			JSONObject friend = (JSONObject) o;
			rows.add(new UserInfo((String) friend.get("friend-id"), (String) friend.get("friend-name"), (Boolean) friend.get("hasavatar")));
		}
		// A new adapter replaces the old one on each reply.
		adapter = new UserInfoView$UserInfoAdapter(this, activity, resourceId("layout", "dm_friends_listitem"), rows);
		listView.setAdapter(adapter);
	}

	@Override
	public void refresh() {
		setStatusText(activity.getString(resourceId("string", "dm_friendsIconLabel")));
	}
}
