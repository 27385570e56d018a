/*
 * Hosts the game center screens in one frame. Buttons switch the frame between leaderboard,
 * profile and friends scenes kept in scenes. The activity also owns the Facebook session and its
 * async runner, which the scenes use. An image picked for the profile icon comes back through
 * onActivityResult to the profile scene.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.doodlemobile.gamecenter.facebook.SessionStore;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.IOException;
import java.io.InputStream;

public class GameCenterActivity extends Activity implements View.OnClickListener {

	public AsyncFacebookRunner facebook;
	public Facebook session;
	UserInfoView userInfoScene;
	TextView statusText;
	private FrameLayout center;
	/**
	 * Slot per scene number: 1 leaderboard, 2 profile, 3 friends, 4 user info.
	 */
	private Scene[] scenes = new Scene[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(resourceId("layout", "dm_gamecenter_activity"));
		statusText = (TextView) findViewById(resourceId("id", "title"));
		center = (FrameLayout) findViewById(resourceId("id", "center"));
		for (String name : new String[] { "back", "leaderboards", "profile", "friends" })
			findViewById(resourceId("id", name)).setOnClickListener(this);
		session = new Facebook("YOUR_FACEBOOK_APP_ID");
		SessionStore.updateSession(session, this);
		facebook = new AsyncFacebookRunner(session);
		scenes[4] = userInfoScene = new UserInfoView(this);
		// Opens on the leaderboard when the launching intent's classname extra names
		// LeaderBoardActivity, and on the profile otherwise.
		showScene("com.doodlemobile.gamecenter.LeaderBoardActivity".equals(getIntent().getStringExtra("classname")) ? 1 : 2);
	}

	private int resourceId(String type, String name) {
		return ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(this).packageName, type, name);
	}

	@Override
	public void onClick(View v) {
		// Any clicked view other than the three scene buttons, which here is the back button,
		// finishes the activity.
		if (v.getId() == resourceId("id", "leaderboards"))
			showScene(1);
		else if (v.getId() == resourceId("id", "profile"))
			showScene(2);
		else if (v.getId() == resourceId("id", "friends"))
			showScene(3);
		else
			finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100002 is the request code ProfileView uses to pick a new icon.
		if (requestCode != 100002 || resultCode != RESULT_OK)
			return;
		try (InputStream in = getContentResolver().openInputStream(data.getData())) {
			((ProfileView) scenes[2]).changeUserIcon(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void showScene(int scene) {
		// Scenes 1 and 2 are built once and reused; scene 3 is rebuilt on every call and is not
		// refreshed.
		if (scenes[scene] == null || scene == 3)
			scenes[scene] = scene == 1 ? new LeaderboardView(this) : scene == 2 ? new ProfileView(this) : new FriendsView(this);
		if (scene != 3)
			scenes[scene].refresh();
		center.removeAllViews();
		center.addView(scenes[scene]);
	}
}
