package com.doodlemobile.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.doodlemobile.gamecenter.model.CurrentUser;
import com.doodlemobile.gamecenter.net.RequestExecutor;
import com.doodlemobile.gamecenter.query.BaseRequest;
import com.doodlemobile.gamecenter.query.QueryScoreRequest;
import com.doodlemobile.gamecenter.query.ResultCode;
import com.doodlemobile.gamecenter.query.SubmitScoreRequest;

import java.lang.reflect.Field;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
	private GameCenterServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new GameCenterServer();
		BaseRequest.baseUrl = server.url();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Field instance = DoodleMobileSettings.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startRegistersThePlayerAndKeepsTheId() {
		DoodleMobile.a(activity);
		String id = CurrentUser.getUserId();
		assertNotNull(id);
		new CurrentUser(activity);
		assertEquals(id, CurrentUser.getUserId());
	}

	@Test
	public void submittedScoresComeBackRanked() {
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("first-device");
		assertEquals(ResultCode.SUCCESS, RequestExecutor.execute(new SubmitScoreRequest(activity, 300)));
		String first = CurrentUser.getUserId();
		CurrentUser.setUserId(null);
		shadowOf(phone).setDeviceId("second-device");
		assertEquals(ResultCode.SUCCESS, RequestExecutor.execute(new SubmitScoreRequest(activity, 200)));
		QueryScoreRequest query = new QueryScoreRequest(activity);
		assertEquals(ResultCode.SUCCESS, RequestExecutor.execute(query));
		JSONObject board = (JSONObject) JSONValue.parse(query.score);
		assertEquals(first, ((JSONObject) ((JSONArray) board.get("top")).get(0)).get("user-id"));
		assertEquals(2L, ((JSONObject) board.get("me")).get("rank"));
		assertEquals(200L, ((JSONObject) board.get("me")).get("score"));
	}

	@Test
	public void unreachableServerGivesTheNetworkCode() {
		server.stop();
		assertEquals(ResultCode.NETWORK_UNAVAILABLE, new QueryIDTask().doInBackground(new Context[] { activity }));
	}
}
