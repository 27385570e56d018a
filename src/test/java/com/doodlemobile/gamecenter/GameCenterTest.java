/*
 * Robolectric tests that run the game-center client against a GameCenterServer started on a free
 * local port for each test. setUp points BaseRequest at that server, makes AsyncTask work run
 * inline on the calling thread, and clears the cached DoodleMobileSettings instance, so no player,
 * score or setting carries over between tests. Each test then drives the client through
 * registration, score submission, ranking queries, logging, location and network failure, and
 * checks what the client stores or what the server sends back.
 */
package com.doodlemobile.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
	private GameCenterServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new GameCenterServer();
		// The URL carries the port the server was given when it bound port 0, so this assignment
		// has to come after the server starts.
		BaseRequest.baseUrl = server.url();
		// Background work then runs at once on the test thread, so the RequestExecutor and session
		// calls have finished before the assertions run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Field instance = DoodleMobileSettings.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The field is static, so the target object is null; setting it to null drops the settings
		// an earlier test left behind.
		instance.set(null, null);
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startRegistersThePlayerAndKeepsTheId() {
		DoodleMobile.startSession(activity);
		String id = CurrentUser.getUserId();
		assertNotNull(id);
		// Building a second CurrentUser must not replace the id that startSession stored.
		new CurrentUser(activity);
		assertEquals(id, CurrentUser.getUserId());
	}

	@Test
	public void submittedScoresComeBackRanked() {
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("first-device");
		assertEquals(ResultCode.SUCCESS, RequestExecutor.execute(new SubmitScoreRequest(activity, 300)));
		String first = CurrentUser.getUserId();
		// With the stored id cleared and a new device id set, the server is expected to register
		// the second submit as another player.
		CurrentUser.setUserId(null);
		shadowOf(phone).setDeviceId("second-device");
		assertEquals(ResultCode.SUCCESS, RequestExecutor.execute(new SubmitScoreRequest(activity, 200)));
		QueryScoreRequest query = new QueryScoreRequest(activity);
		assertEquals(ResultCode.SUCCESS, RequestExecutor.execute(query));
		// json-simple parses whole numbers as Long, which is why the expected values are written
		// 2L and 200L.
		JSONObject board = (JSONObject) JSONValue.parse(query.score);
		assertEquals(first, ((JSONObject) ((JSONArray) board.get("top")).get(0)).get("user-id"));
		// The scores are ordered high to low, so 300 ranks first and 200 second; "me" is the
		// second player, because CurrentUser now holds that player's id.
		assertEquals(2L, ((JSONObject) board.get("me")).get("rank"));
		assertEquals(200L, ((JSONObject) board.get("me")).get("score"));
	}

	@Test
	public void submittedScoreKeepsTheDeviceIdOutOfTheLog() {
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("logged-device");
		assertEquals(ResultCode.SUCCESS, RequestExecutor.execute(new SubmitScoreRequest(activity, 300)));
		// Every message captured during the submit is checked, and the failing message is shown if
		// it contains the device id.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg, item.msg.contains("logged-device"));
	}

	@Test
	public void scoreSubmitSendsThePlayersScore() {
		new ScoreSubmit().submitScore(activity, 250);
		QueryScoreRequest query = new QueryScoreRequest(activity);
		assertEquals(ResultCode.SUCCESS, RequestExecutor.execute(query));
		// The server is new for this test, so 250 is the only score on the board.
		assertEquals(250L, ((JSONObject) ((JSONObject) JSONValue.parse(query.score)).get("me")).get("score"));
	}

	@Test
	public void locationRequestAfterATimeoutDeliversTheNextFix() {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location[] received = new Location[1];
		// The callback writes into a one-element array because an anonymous class can only capture
		// effectively final locals.
		DoodleMobileLocation$LocationResult result = new DoodleMobileLocation$LocationResult() {
			@Override
			public void onLocationReceived(Location location) {
				received[0] = location;
			}
		};
		DoodleMobileLocation location = new DoodleMobileLocation();
		assertTrue(location.requestLocation(activity, result));
		// Running the task directly ends the first request the way its timer would, before the
		// second request starts.
		new DoodleMobileLocation$GetLastLocation(location).run();
		assertTrue(location.requestLocation(activity, result));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		shadowOf(manager).simulateLocation(fix);
		// Idling the main looper delivers the queued location update to the listener.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(fix, received[0]);
	}

	@Test
	public void unreachableServerGivesTheNetworkCode() {
		server.stop();
		// doInBackground is called directly, and the stopped server refuses the connection.
		assertEquals(ResultCode.NETWORK_UNAVAILABLE, new QueryIDTask().doInBackground(new Context[] { activity }));
	}
}
