/*
 * Runs the real Main under Robolectric with a NullGL10 device and a thread drawing frames without
 * end, so game time moves only as the main looper's clock is idled forward in 20 ms ticks. Taps,
 * drags, swipes and pinches become MotionEvents sent to Main; game views are found by resource
 * name in its UI tree, Android views in the view hierarchy. A GameCenterServer made per Play
 * answers the game center, and follow() puts the activity Main starts on top and brings Main back
 * when it finishes.
 */
package com.brirenix.td;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.doodlemobile.basket.GameActivity;
import com.doodlemobile.basket.ResourceManager;
import com.doodlemobile.basket.opengl.NullGL10;
import com.doodlemobile.basket.ui.Button;
import com.doodlemobile.basket.ui.TextView;
import com.doodlemobile.basket.ui.UIViewGroup;
import com.doodlemobile.basket.ui.View2;
import com.doodlemobile.gamecenter.GameCenterActivity;
import com.doodlemobile.gamecenter.GameCenterServer;
import com.doodlemobile.gamecenter.query.BaseRequest;
import com.doodlemobile.gamecenter.query.DesCipher;
import com.doodlemobile.gamecenter.util.AvatarUrls;
import com.facebook.android.AsyncFacebookRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// The start: runs Main as the device would (GL surface, frames, touches, back key) and follows the script in
// -Dplay="tap <id>; tap <x> <y>; drag <id> <x> <y>; swipe <x0> <y0> <x1> <y1>; pinch <from> <to>; type <id> <text>;
// wait <ms>; back", printing the screen after each step
@RunWith(RobolectricTestRunner.class)
public class Play {
	/**
	 * Screen size in pixels for the qualifiers, the surface and the coordinate mapping; TICK is
	 * the ms of game time per frame waited for.
	 */
	static final int WIDTH = 800, HEIGHT = 480, TICK = 20;

	final GameCenterServer server;
	final ActivityController<Main> controller;
	final Main main;
	private final GL10 device = NullGL10.create();
	/**
	 * Counted by the GL thread after each frame; waitFor watches it to know a frame was drawn.
	 */
	private final AtomicInteger frames = new AtomicInteger();
	/**
	 * Set by the default uncaught exception handler from any thread; waitFor and stop check it.
	 */
	private volatile Throwable failure;
	private volatile boolean running = true;
	private final Thread gl;
	/**
	 * Non-null while a GameCenterActivity started by Main is on top.
	 */
	private ActivityController<GameCenterActivity> front;

	public Play() throws Exception {
		server = new GameCenterServer();
		// The base URLs point at this server before Main is built.
		BaseRequest.baseUrl = server.url();
		AvatarUrls.baseUrl = server.url() + "user_icons/";
		server.games.add(JSONValue.parse("{\"app-id\":\"YOUR_DOODLEMOBILE_APP_ID\",\"gamename\":\"Tower Defense\",\"marketuri\":\"market://details?id=com.brirenix.td\",\"imageuri\":\"" + server.url() + "user_icons/td\"}"));
		server.games.add(JSONValue.parse("{\"gamename\":\"Other Game\",\"marketuri\":\"market://details?id=com.example.other\",\"featureuri\":\"" + server.url() + "user_icons/other\"}"));
		// a second player on another device: the stand-in Facebook user's friend
		Object fb = JSONValue.parse("{\"id\":\"100000000000002\",\"name\":\"Friend\"}");
		// The friends list is static, so the check keeps repeated Plays in one run from adding the
		// friend twice.
		if (!AsyncFacebookRunner.friends.contains(fb)) AsyncFacebookRunner.friends.add(fb);
		// Registers the friend's id under the mac-address "friend" through the insertfacebookid
		// api, both values passed through DesCipher.encrypt; the response is only closed.
		HttpPost friend = new HttpPost(server.url() + "dm/DoodleMobileServlert2");
		friend.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("api", DesCipher.encrypt("insertfacebookid")),
				new BasicNameValuePair("param", DesCipher.encrypt("{\"mac-address\":\"friend\",\"data\":\"100000000000002\"}")))));
		new DefaultHttpClient().execute(friend).getEntity().getContent().close();
		// AsyncTasks run at once on the thread that executes them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure = e);
		// Set before the activity is built, so its resources resolve as an 800x480 landscape mdpi
		// screen.
		RuntimeEnvironment.setQualifiers("w" + WIDTH + "dp-h" + HEIGHT + "dp-land-mdpi");
		controller = Robolectric.buildActivity(Main.class).create();
		main = controller.get();
		// The surface is created and sized before the activity starts.
		main.onSurfaceCreated(device, null);
		main.onSurfaceChanged(device, WIDTH, HEIGHT);
		controller.start().postCreate(null).resume().visible();
		// Draws frames back to back until stop clears running; as a daemon it cannot keep the JVM
		// alive.
		gl = new Thread(() -> {
			while (running) {
				main.onDrawFrame(device);
				frames.incrementAndGet();
			}
		});
		gl.setDaemon(true);
		gl.start();
		settle();
	}

	@Test
	public void play() throws Exception {
		try {
			print("start");
			// Steps are split on ';'; blank ones are skipped and each is printed after it runs.
			for (String step : System.getProperty("play", "").split(";")) {
				if (!step.isBlank()) {
					step(step.trim());
					print(step.trim());
				}
			}
		} finally {
			// stop runs even when a step throws.
			stop();
		}
	}

	public void step(String step) {
		String[] a = step.split("\\s+");
		switch (a[0]) {
		case "tap":
			// A tap with two numbers is a point, with one word an id.
			if (a.length == 3) {
				tapAt(Float.parseFloat(a[1]), Float.parseFloat(a[2]));
			} else {
				tap(a[1]);
			}
			break;
		case "drag":
			drag(a[1], Float.parseFloat(a[2]), Float.parseFloat(a[3]));
			break;
		case "swipe":
			swipe(Float.parseFloat(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3]), Float.parseFloat(a[4]));
			break;
		case "pinch":
			pinch(Float.parseFloat(a[1]), Float.parseFloat(a[2]));
			break;
		case "type":
			// The text is everything after the id, spaces kept: "type name two words" sets "two
			// words".
			type(a[1], step.split("\\s+", 3)[2]);
			break;
		case "wait":
			waitFor(Integer.parseInt(a[1]));
			break;
		case "back":
			back();
			break;
		default:
			throw new IllegalArgumentException("no step " + step);
		}
		// Every step ends here, so a started activity goes on top or a finished one is removed.
		follow();
	}

	// the game center Main starts comes on top of it; when it finishes, Main is back
	void follow() {
		Intent next = shadowOf(main).peekNextStartedActivity();
		// Only an explicit intent, with a component, is launched; an implicit one stays queued and
		// top() reports its action and data.
		if (front == null && next != null && next.getComponent() != null) {
			shadowOf(main).getNextStartedActivity();
			controller.pause().stop();
			front = Robolectric.buildActivity(GameCenterActivity.class, next).setup();
		} else if (front != null && front.get().isFinishing()) {
			front.pause().stop().destroy();
			front = null;
			// Main resumes once the game center finishes.
			controller.restart().resume();
		}
		waitFor(TICK);
	}

	// the Android views of the activity on top
	Activity onTop() {
		return front != null ? front.get() : main;
	}

	// the dialog the activity on top shows, while it is showing
	Dialog dialog() {
		Dialog shown = null;
		// A dialog counts only if its context, unwrapped through ContextWrappers, is the top
		// activity; of several, the last showing one wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			while (c instanceof ContextWrapper && c != onTop()) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			shown = d.isShowing() && c == onTop() ? d : shown;
		}
		return shown;
	}

	// an Android view on top, the dialog's first
	private View widget(String id) {
		View w = dialog() != null ? widget(dialog().getWindow().getDecorView(), id) : null;
		return w != null ? w : widget(onTop().findViewById(android.R.id.content), id);
	}

	private View widget(View v, String id) {
		// Only shown views match; the search is depth first and takes the first hit.
		if (v.isShown() && id.equals(name(v))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = widget(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// frames go on until what the game loads is loaded and laid out
	public void settle() {
		long end = System.currentTimeMillis() + 60000;
		// Runs at least one tick, then more while the resource worker is busy, for up to 60 s of
		// real time, then one more.
		for (int i = 0; i == 0 || ResourceManager.isWorkerRunning(); i++) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("loading never ends");
			}
			waitFor(TICK);
		}
		waitFor(TICK);
	}

	// game time passes in ticks of the game loop, each drawn as a frame
	public void waitFor(int ms) {
		// Rounded up to whole ticks: 30 ms waits two, 0 none.
		for (int t = 0; t < ms; t += TICK) {
			int before = frames.get();
			// Each try idles the main looper 20 ms and gives the GL thread up to 500 ms of real
			// time to draw; 100 tries without a frame, or a caught failure, ends the run.
			for (int tries = 0; frames.get() == before; tries++) {
				if (failure != null || tries == 100) {
					throw new AssertionError("the game stopped", failure);
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK));
				long end = System.currentTimeMillis() + 500;
				while (frames.get() == before && failure == null && System.currentTimeMillis() < end) {
					Thread.yield();
				}
			}
			// Then runs whatever the frame posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// a view the finger can reach
	private View2 onScreen(String id) {
		if (!shown(id)) {
			throw new AssertionError(id + " is not on the screen");
		}
		return view(id);
	}

	public void tap(String id) {
		View w = widget(id);
		// An Android widget is clicked; with the game center on top there is no game UI to touch,
		// so a missing widget fails at once.
		if (w != null || front != null) {
			if (w == null) {
				throw new AssertionError(id + " is not on the screen");
			}
			w.performClick();
			waitFor(TICK);
			return;
		}
		View2 v = onScreen(id);
		// Otherwise a down and an up at the view's centre, a tick apart, then settle.
		touch(MotionEvent.ACTION_DOWN, x(v), y(v));
		waitFor(TICK);
		touch(MotionEvent.ACTION_UP, x(v), y(v));
		waitFor(TICK);
		settle();
	}

	public void tapAt(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitFor(TICK);
		touch(MotionEvent.ACTION_UP, x, y);
		// No settle here, unlike tap.
		waitFor(2 * TICK);
	}

	public void type(String id, String text) {
		((android.widget.TextView) Objects.requireNonNull(widget(id), id + " is not on the screen")).setText(text);
		waitFor(TICK);
	}

	public void drag(String id, float x, float y) {
		View2 v = onScreen(id);
		swipe(x(v), y(v), x, y);
	}

	public void swipe(float x0, float y0, float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		waitFor(TICK);
		// Eight equal moves: from x 400 to 320 they land at 390, 380, and so on to 320.
		for (int i = 1; i <= 8; i++) {
			touch(MotionEvent.ACTION_MOVE, x0 + (x - x0) * i / 8, y0 + (y - y0) * i / 8);
			waitFor(TICK);
		}
		touch(MotionEvent.ACTION_UP, x, y);
		waitFor(TICK);
		settle();
	}

	// two fingers spread from `from` to `to` pixels off the centre
	public void pinch(float from, float to) {
		// The first finger sits left of the centre; touch2 adds pointer index 1 on the right, so
		// pinch(100, 200) spreads 300/500 to 200/600.
		touch(MotionEvent.ACTION_DOWN, WIDTH / 2 - from, HEIGHT / 2);
		touch2(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, from);
		for (int i = 1; i <= 8; i++) {
			touch2(MotionEvent.ACTION_MOVE, from + (to - from) * i / 8);
		}
		touch2(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, to);
		touch(MotionEvent.ACTION_UP, WIDTH / 2 - to, HEIGHT / 2);
		waitFor(2 * TICK);
	}

	private void touch2(int action, float d) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// (2i − 1) is −1 then +1: pointer 0 at WIDTH/2 − d, pointer 1 at WIDTH/2 + d.
			coords[i].x = WIDTH / 2 + (2 * i - 1) * d;
			coords[i].y = HEIGHT / 2;
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		main.dispatchTouchEvent(e);
		e.recycle();
		waitFor(TICK);
	}

	public void back() {
		// A started activity not yet followed takes this back press and is removed from the queue.
		if (shadowOf(onTop()).getNextStartedActivity() != null) {
			return;
		}
		if (dialog() != null) {
			dialog().onBackPressed();
			waitFor(TICK);
			return;
		}
		if (front != null) {
			// The finishing game center is removed by the follow that step runs next.
			front.get().onBackPressed();
			return;
		}
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitFor(TICK);
		settle();
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event with meta state 0, dispatched straight to Main.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		main.dispatchTouchEvent(e);
		e.recycle();
	}

	// the UI the game shows now
	public View2 root() {
		try {
			// uiRoot is private in GameActivity, so it is read by reflection.
			Field f = GameActivity.class.getDeclaredField("uiRoot");
			f.setAccessible(true);
			return (View2) f.get(main);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public View2 view(String id) {
		// Finds by name whatever the visibility; a missing view fails with its id.
		View2 v = find(root(), id);
		if (v == null) {
			throw new AssertionError("no view " + id);
		}
		return v;
	}

	private View2 find(View2 v, String id) {
		if (id.equals(name(v))) {
			return v;
		}
		for (int i = 0; v instanceof UIViewGroup && i < ((UIViewGroup) v).getChildCount(); i++) {
			View2 found = find(((UIViewGroup) v).getChild(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// a view's id, or for a build button the unit class it builds
	String name(View2 v) {
		// A build button with no id of its own is named after its typeId; only app resource ids
		// (package byte 0x7f) get a name, all others "".
		int id = v instanceof BuildButton && v.getId() <= 0 ? ((BuildButton) v).typeId : v.getId();
		return id >>> 24 == 0x7f ? main.getResources().getResourceEntryName(id) : "";
	}

	// an Android view's id: the game's, or the framework's for a text or button (an AlertDialog's button1)
	String name(View v) {
		// Framework ids (package 1) are named too, but only on text views, which buttons are.
		return v.getId() >>> 24 == 0x7f || v.getId() >>> 24 == 1 && v instanceof android.widget.TextView
				? main.getResources().getResourceEntryName(v.getId()) : "";
	}

	// visible on screen: it and all its parents
	public boolean shown(String id) {
		// view throws for a missing id, so this never answers false for an unknown one.
		for (View2 v = view(id); v != null; v = v.getParent()) {
			if (!v.isVisible()) {
				return false;
			}
		}
		return true;
	}

	public static String text(View2 v) {
		try {
			// Reads TextView's private text field; a null text gives null.
			Field f = TextView.class.getDeclaredField("text");
			f.setAccessible(true);
			Object text = f.get(v);
			return text == null ? null : text.toString();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static float x(View2 v) {
		// Maps stage x from −1..1 onto 0..800 and flips y: stageX 0 gives 400, stageY 0.5 gives
		// (−0.25 + 0.5) × 480 = 120.
		return (v.stageX(0, 0) / 2 + .5f) * WIDTH;
	}

	static float y(View2 v) {
		return (-v.stageY(0, 0) / 2 + .5f) * HEIGHT;
	}

	// the activity on top
	public String top() {
		// A started intent not yet followed comes first, as action and data; then the game center;
		// then Main.
		Intent next = shadowOf(onTop()).peekNextStartedActivity();
		return next != null ? next.getAction() + " " + next.getDataString() : front != null ? front.get().getClass().getName()
				: main.isFinishing() ? "none (Main finished)" : "Main";
	}

	public void print(String step) {
		StringBuilder out = new StringBuilder("== " + step + "\nactivity: " + top() + "\n");
		GameScreen game = main.currentGame;
		// Game state and the game's UI tree only while Main is on top.
		if (front == null) {
			if (game != null) {
				ShotBall tower = game.selectedTower;
				out.append(String.format("map: zoom %.2f", game.zoom) + (tower != null ? ", selected "
						+ main.getResources().getResourceEntryName(tower.getUnitType().getTypeId()) : "") + "\n");
			}
			print(root(), out, "");
		}
		print(onTop().findViewById(android.R.id.content), out, "");
		if (dialog() != null) {
			out.append("dialog: " + dialog().getClass().getName() + "\n");
			print(dialog().getWindow().getDecorView(), out, "");
		}
		System.out.print(out);
	}

	private void print(View v, StringBuilder out, String indent) {
		// A view that is not VISIBLE hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = name(v);
		Drawable image = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
		// Names the drawable's source resource when the shadow knows one.
		if (image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap() != null && shadowOf(image).getCreatedFromResId() > 0) {
			line += " (" + main.getResources().getResourceEntryName(shadowOf(image).getCreatedFromResId()) + ")";
		}
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).length() > 0) {
			line += " \"" + ((android.widget.TextView) v).getText().toString().replace("\n", "\\n") + "\"";
		}
		if (!line.isEmpty()) {
			out.append(indent).append(line.trim()).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			// Unnamed views add no indent, so only named views nest.
			print(((ViewGroup) v).getChildAt(i), out, line.isEmpty() ? indent : indent + "  ");
		}
	}

	private void print(View2 v, StringBuilder out, String indent) {
		if (v == null || !v.isVisible()) {
			return;
		}
		String line = name(v);
		if (v instanceof TextView && text(v) != null) {
			line += " \"" + text(v).replace("\n", "\\n") + "\"";
		}
		if (v instanceof Button) {
			line += ((Button) v).isEnabled() ? "" : " (disabled)";
			line += ((Button) v).isChecked() ? " (checked)" : "";
		}
		if (!line.isEmpty()) {
			out.append(indent).append(line.trim()).append('\n');
		}
		if (v instanceof UIViewGroup) {
			for (int i = 0; i < ((UIViewGroup) v).getChildCount(); i++) {
				print(((UIViewGroup) v).getChild(i), out, line.isEmpty() ? indent : indent + "  ");
			}
		}
	}

	public void stop() {
		// With no failure the game center is finished and followed, so Main is back on top before
		// it is finished itself.
		if (front != null && failure == null) {
			front.get().finish();
			follow();
		}
		if (!main.isFinishing()) {
			main.finish();
		}
		// After a failure the activity is not paused or destroyed; only drawing and the server
		// stop.
		if (failure == null) {
			controller.pause().stop().destroy();
		}
		running = false;
		server.stop();
	}
}
