/*
 * Opens GameCenterActivity at its profile or leaderboard scene and checks score submission and
 * ranks, Facebook login and logout through AsyncFacebookRunner, changing the name and the head
 * icon, the friends list, a friend's games and the promotion dialog's links. Every request goes to
 * a GameCenterServer started in setUp, and AsyncTask work runs inline, so most results are ready
 * after the main looper is idled; the Graph calls need await. setUp also clears static state that
 * would otherwise carry over between tests: the settings singleton, the current user's Facebook
 * id, and the runner's feed and friends lists. registerAs switches the device id to act as another
 * player before requests are sent.
 */
package com.doodlemobile.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirenix.td.R;
import com.doodlemobile.gamecenter.http.ImageDownloader;
import com.doodlemobile.gamecenter.model.CurrentUser;
import com.doodlemobile.gamecenter.net.RequestExecutor;
import com.doodlemobile.gamecenter.query.BaseRequest;
import com.doodlemobile.gamecenter.query.FriendsRequest;
import com.doodlemobile.gamecenter.query.ImportFriendsRequest;
import com.doodlemobile.gamecenter.query.InsertFacebookIdRequest;
import com.doodlemobile.gamecenter.query.SubmitScoreRequest;
import com.doodlemobile.gamecenter.util.AvatarUrls;
import com.facebook.android.AsyncFacebookRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GameCenterActivityTest {
	private GameCenterServer server;
	private Activity game;

	@Before
	public void setUp() throws Exception {
		server = new GameCenterServer();
		// Both base URLs point at this test's server, so requests and avatar fetches reach it.
		BaseRequest.baseUrl = server.url();
		AvatarUrls.baseUrl = server.url() + "user_icons/";
		// AsyncTask background work runs at once on the calling thread; results delivered on the
		// main thread still need idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Field instance = DoodleMobileSettings.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The settings singleton is cleared by reflection through its private static field
		// instance, so each test creates it anew.
		instance.set(null, null);
		CurrentUser.setFacebookId(null);
		AsyncFacebookRunner.feed.clear();
		AsyncFacebookRunner.friends.clear();
		// A plain Activity serves as the context for requests, dialogs and started intents.
		game = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// The Intent GameCenterOverlay.openGameCenter() sends.
	private GameCenterActivity open(String classname) {
		Intent intent = new Intent();
		intent.setClass(game, GameCenterActivity.class);
		// The extra holds the full class name of the scene to open.
		intent.putExtra("classname", "com.doodlemobile.gamecenter." + classname);
		GameCenterActivity activity = Robolectric.buildActivity(GameCenterActivity.class, intent).setup().get();
		// Idling after setup runs the work the activity posted while starting.
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds of a 10 ms sleep and an idle, about ten seconds; the final assertTrue
		// fails if the condition never held.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	// The Facebook stand-in's Graph calls run on threads of their own.
	private static boolean graphIdle() {
		// Looks at thread classes, not thread names, for any running thread whose class is nested
		// in AsyncFacebookRunner.
		return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith("com.facebook.android.AsyncFacebookRunner$"));
	}

	private void registerAs(String device) {
		TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is set on the shadow TelephonyManager and the stored user and Facebook ids
		// are cleared, so the next request does not reuse the previous player's ids.
		shadowOf(phone).setDeviceId(device);
		CurrentUser.setUserId(null);
		CurrentUser.setFacebookId(null);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static View scene(Activity activity) {
		// The shown scene is the first child of the center FrameLayout.
		return ((FrameLayout) activity.findViewById(R.id.center)).getChildAt(0);
	}

	@Test
	public void opensAtTheProfileOrTheLeaderboard() {
		GameCenterActivity profile = open("ProfileActivity");
		assertTrue(scene(profile) instanceof ProfileView);
		assertEquals("Profile", profile.statusText.getText().toString());
		assertTrue(scene(open("LeaderBoardActivity")) instanceof LeaderboardView);
	}

	@Test
	public void leaderboardShowsOwnRankAfterASubmittedScore() {
		// Two players on two devices submit 300 and 200; the leaderboard opened as the second
		// player shows rank #2 with 200, and the top list has 300 at position 1.
		registerAs("first-device");
		RequestExecutor.execute(new SubmitScoreRequest(game, 300));
		registerAs("second-device");
		RequestExecutor.execute(new SubmitScoreRequest(game, 200));
		GameCenterActivity activity = open("LeaderBoardActivity");
		assertEquals("#2", text(scene(activity), R.id.myscore_rank));
		assertEquals("200", text(scene(activity), R.id.myscore_thisscore));
		ListView list = (ListView) activity.findViewById(R.id.leaderboard_top);
		assertEquals("300", text(list.getAdapter().getView(1, null, list), R.id.leaderboarder_score));
	}

	@Test
	public void facebookLoginBindsTheAccountAndLogoutUnbindsIt() throws Exception {
		JSONObject friend = new JSONObject();
		friend.put("id", "300");
		friend.put("name", "Cee");
		// Cee is in the runner's friend list before login.
		AsyncFacebookRunner.friends.add(friend);
		GameCenterActivity activity = open("ProfileActivity");
		// The same facebook_friend button logs in here and logs out below.
		activity.findViewById(R.id.facebook_friend).performClick();
		// Login counts as done once one feed post was made and no Graph thread is still running.
		await(() -> AsyncFacebookRunner.feed.size() == 1 && graphIdle());
		assertEquals(AsyncFacebookRunner.me.get("id"), CurrentUser.getFacebookId());
		assertTrue(activity.session.isSessionValid());
		// After login, FriendsRequest reports Cee among the friends who play this game.
		FriendsRequest friends = new FriendsRequest(activity);
		RequestExecutor.execute(friends);
		assertTrue(friends.friendsPlayedTheSameGame.contains("Cee"));
		activity.findViewById(R.id.facebook_friend).performClick();
		await(() -> CurrentUser.getFacebookId() == null);
		assertFalse(activity.session.isSessionValid());
		// Logout clears the bound Facebook id, ends the session and removes the saved access token
		// from the facebook-session preferences.
		assertNull(activity.getSharedPreferences("facebook-session", 0).getString("access_token", null));
	}

	@Test
	public void profileChangesTheNameAndTheHeadIcon() throws Exception {
		GameCenterActivity activity = open("ProfileActivity");
		// change_username opens an AlertDialog, and the name typed in its EditText shows after the
		// positive button and an idle.
		activity.findViewById(R.id.change_username).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.username_edit)).setText("Ace");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Ace", text(scene(activity), R.id.username_text));
		File png = File.createTempFile("icon", ".png");
		// A 2x2 PNG in a temp file is the image handed back as the pick.
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		activity.findViewById(R.id.change_usericon).performClick();
		// The activity started by change_usericon receives RESULT_OK with the file's URI.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		idle();
		assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.my_headimage)).getDrawable()).getBitmap());
		// The avatar URL now serves bytes from the server, so the new icon was uploaded.
		assertNotNull(ImageDownloader.fetchBytes(CurrentUser.getAvatarUrl()));
	}

	private ListView friendsOfAPlayer() {
		// friend-device binds Facebook id 200; my-device then imports Bee with id 200 and Cee with
		// id 300 and opens the friends tab.
		registerAs("friend-device");
		RequestExecutor.execute(new InsertFacebookIdRequest(game, "200"));
		registerAs("my-device");
		RequestExecutor.execute(new ImportFriendsRequest(game, "{\"data\":[{\"id\":\"200\",\"name\":\"Bee\"},{\"id\":\"300\",\"name\":\"Cee\"}]}"));
		GameCenterActivity activity = open("ProfileActivity");
		activity.findViewById(R.id.friends).performClick();
		idle();
		return (ListView) activity.findViewById(R.id.moregame_list);
	}

	@Test
	public void friendsShowWhoPlaysTheGame() {
		ListView list = friendsOfAPlayer();
		// Friend 200, who plays, is listed first as Player1000 instead of the imported name Bee;
		// Cee, who was only imported, is at position 2.
		assertEquals("Player1000", text(list.getAdapter().getView(0, null, list), R.id.friend_name));
		assertEquals("Cee", text(list.getAdapter().getView(2, null, list), R.id.friend_name));
	}

	@Test
	public void friendsTabShowsTheFriendsALoginImportedInTheSameVisit() throws Exception {
		registerAs("friend-device");
		RequestExecutor.execute(new InsertFacebookIdRequest(game, "200"));
		registerAs("my-device");
		JSONObject friend = new JSONObject();
		friend.put("id", "200");
		// Friend 200 comes only from the login's friend list, not from an ImportFriendsRequest.
		AsyncFacebookRunner.friends.add(friend);
		GameCenterActivity activity = open("ProfileActivity");
		// The friends tab is opened once before login, and the login then runs from the profile
		// tab.
		activity.findViewById(R.id.friends).performClick();
		activity.findViewById(R.id.profile).performClick();
		activity.findViewById(R.id.facebook_friend).performClick();
		await(() -> AsyncFacebookRunner.feed.size() == 1 && graphIdle());
		// Opening the friends tab again in the same visit lists the friend imported at login.
		activity.findViewById(R.id.friends).performClick();
		idle();
		ListView list = (ListView) activity.findViewById(R.id.moregame_list);
		assertEquals("Player1000", text(list.getAdapter().getView(0, null, list), R.id.friend_name));
	}

	@Test
	public void aFriendsInfoShowsTheGamesTheyPlay() {
		JSONObject tower = new JSONObject();
		tower.put("app-id", "YOUR_DOODLEMOBILE_APP_ID");
		tower.put("gamename", "Tower Defense");
		// The server lists this game for the player; clicking the friend opens UserInfoView, whose
		// list shows the game at position 2.
		server.games.add(tower);
		ListView list = friendsOfAPlayer();
		list.getAdapter().getView(0, null, list).performClick();
		idle();
		GameCenterActivity activity = (GameCenterActivity) list.getContext();
		assertTrue(scene(activity) instanceof UserInfoView);
		ListView info = (ListView) activity.findViewById(R.id.userinfo_list);
		assertEquals("Player1000", text(info, R.id.username_text));
		assertEquals("Tower Defense", text(info.getAdapter().getView(2, null, info), R.id.moregame_gamename));
	}

	@Test
	public void promotionBannerAndIconOpenTheirGame() {
		JSONObject other = new JSONObject();
		other.put("gamename", "Other Game");
		other.put("marketuri", "market://details?id=com.example.other");
		other.put("featureuri", server.url() + "user_icons/none");
		// The promoted game's feature image URL points at the server's user_icons path.
		server.games.add(other);
		PromoteDialog dialog = new PromoteDialog(game);
		dialog.show();
		// 0 stands for the dialog's OK button, while the two layouts are inflated and added to the
		// host activity.
		for (int layout : new int[] { R.layout.featureview, R.layout.featureicon, 0 }) {
			View view = layout == 0 ? dialog.findViewById(R.id.dm_dialog_ok) : LayoutInflater.from(game).inflate(layout, null);
			if (layout != 0)
				game.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
			idle();
			(layout == 0 ? view : view.findViewById(R.id.featureview)).performClick();
			Intent started = shadowOf(game).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			// Each of the three clicks must start a VIEW intent for the promoted game's market
			// URI.
			assertEquals("market://details?id=com.example.other", started.getDataString());
		}
	}
}
