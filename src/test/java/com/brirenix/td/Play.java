package com.brirenix.td;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.doodlemobile.basket.GameActivity;
import com.doodlemobile.basket.ResourceManager;
import com.doodlemobile.basket.opengl.NullGL10;
import com.doodlemobile.basket.ui.Button;
import com.doodlemobile.basket.ui.TextView;
import com.doodlemobile.basket.ui.UIViewGroup;
import com.doodlemobile.basket.ui.View2;
import com.doodlemobile.gamecenter.GameCenterServer;
import com.doodlemobile.gamecenter.query.BaseRequest;
import com.doodlemobile.gamecenter.util.AvatarUrls;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// The start: runs Main as the device would (GL surface, frames, touches, back key) and follows the script in
// -Dplay="tap <id>; drag <id> <x> <y>; wait <ms>; back", printing the screen after each step
@RunWith(RobolectricTestRunner.class)
public class Play {
	static final int WIDTH = 800, HEIGHT = 480, TICK = 20;

	final GameCenterServer server;
	final ActivityController<Main> controller;
	final Main main;
	private final GL10 device = NullGL10.create();
	private final AtomicInteger frames = new AtomicInteger();
	private volatile Throwable failure;
	private volatile boolean running = true;
	private final Thread gl;

	public Play() throws Exception {
		server = new GameCenterServer();
		BaseRequest.baseUrl = server.url();
		AvatarUrls.baseUrl = server.url() + "user_icons/";
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure = e);
		RuntimeEnvironment.setQualifiers("w" + WIDTH + "dp-h" + HEIGHT + "dp-land-mdpi");
		controller = Robolectric.buildActivity(Main.class).create();
		main = controller.get();
		main.onSurfaceCreated(device, null);
		main.onSurfaceChanged(device, WIDTH, HEIGHT);
		controller.start().postCreate(null).resume().visible();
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
			for (String step : System.getProperty("play", "").split(";")) {
				if (!step.isBlank()) {
					step(step.trim());
					print(step.trim());
				}
			}
		} finally {
			stop();
		}
	}

	public void step(String step) {
		String[] a = step.split("\\s+");
		switch (a[0]) {
		case "tap":
			tap(a[1]);
			break;
		case "drag":
			drag(a[1], Float.parseFloat(a[2]), Float.parseFloat(a[3]));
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
	}

	// frames go on until what the game loads is loaded and laid out
	public void settle() {
		long end = System.currentTimeMillis() + 60000;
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
		for (int t = 0; t < ms; t += TICK) {
			int before = frames.get();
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
		View2 v = onScreen(id);
		touch(MotionEvent.ACTION_DOWN, x(v), y(v));
		waitFor(TICK);
		touch(MotionEvent.ACTION_UP, x(v), y(v));
		waitFor(TICK);
		settle();
	}

	public void drag(String id, float x, float y) {
		View2 v = onScreen(id);
		float x0 = x(v), y0 = y(v);
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		waitFor(TICK);
		for (int i = 1; i <= 8; i++) {
			touch(MotionEvent.ACTION_MOVE, x0 + (x - x0) * i / 8, y0 + (y - y0) * i / 8);
			waitFor(TICK);
		}
		touch(MotionEvent.ACTION_UP, x, y);
		waitFor(TICK);
		settle();
	}

	public void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitFor(TICK);
		settle();
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		main.dispatchTouchEvent(e);
		e.recycle();
	}

	// the UI the game shows now
	public View2 root() {
		try {
			Field f = GameActivity.class.getDeclaredField("uiRoot");
			f.setAccessible(true);
			return (View2) f.get(main);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public View2 view(String id) {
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
		int id = v instanceof BuildButton && v.getId() <= 0 ? ((BuildButton) v).typeId : v.getId();
		return id > 0 ? main.getResources().getResourceEntryName(id) : "";
	}

	// visible on screen: it and all its parents
	public boolean shown(String id) {
		for (View2 v = view(id); v != null; v = v.getParent()) {
			if (!v.isVisible()) {
				return false;
			}
		}
		return true;
	}

	public static String text(View2 v) {
		try {
			Field f = TextView.class.getDeclaredField("text");
			f.setAccessible(true);
			Object text = f.get(v);
			return text == null ? null : text.toString();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static float x(View2 v) {
		return (v.stageX(0, 0) / 2 + .5f) * WIDTH;
	}

	static float y(View2 v) {
		return (-v.stageY(0, 0) / 2 + .5f) * HEIGHT;
	}

	// the activity on top
	public String top() {
		Intent next = shadowOf(main).peekNextStartedActivity();
		return next != null ? next.getComponent().getShortClassName() : main.isFinishing() ? "none (Main finished)"
				: "Main";
	}

	public void print(String step) {
		StringBuilder out = new StringBuilder("== " + step + "\nactivity: " + top() + "\n");
		print(root(), out, "");
		System.out.print(out);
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
		if (!main.isFinishing()) {
			main.finish();
		}
		if (failure == null) {
			controller.pause().stop().destroy();
		}
		running = false;
		server.stop();
	}
}
