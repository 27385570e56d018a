/*
 * Runs the game on two threads around a shared RenderQueue. The logic thread calls updateLogic
 * each tick: it drains queued input, advances the scene and UI, records their draw calls into
 * callQueue and then swaps it. The GL thread calls onDrawFrame, which handles pending resource
 * work and replays the recorded calls. Touch and key events arrive on the UI thread and are only
 * queued there, so they reach handlers on the logic thread. The pause flags and pauseLock tie the
 * logic thread to the activity lifecycle, and createSurface must run before the first onResume
 * because onResume uses surface.
 */
package com.doodlemobile.basket;

import android.app.Activity;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GL;
import com.doodlemobile.basket.resource.Listener;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.ui.View2;
import com.doodlemobile.basket.util.TouchEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameActivity extends Activity implements GLSurfaceView.Renderer {
	/**
	 * Set in onCreate, so it holds the most recently created activity.
	 */
	static GameActivity instance;
	protected static final ResourceLoader resourceLoader = new GameActivityHost();
	static final Object pauseLock = new Object();

	volatile boolean paused;
	volatile boolean finished;
	/**
	 * Written by the logic thread between reset and swap, and rendered by the GL thread in
	 * renderFrame.
	 */
	RenderQueue callQueue;
	/**
	 * Surface size from the last onSurfaceChanged; width and height stay 0 until that first call,
	 * so a screen shown earlier is first resized to 0 x 0.
	 */
	int width;
	int height;

	private InputManager input;
	private MatrixStack matrixStack;
	private LogicFpsCounter logicFps = new LogicFpsCounter(this);
	private RenderFpsCounter renderFps = new RenderFpsCounter(this);
	private GLSurfaceView surface;
	private GL gl;
	private Listener background;
	private View2 uiRoot;
	private Component scene;
	private Thread loop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		callQueue = new RenderQueue();
		input = new InputManager(resourceLoader);
		matrixStack = new MatrixStack();
	}

	// creates the GL surface; the game loop starts when the activity first resumes
	public void createSurface() {
		surface = new GLSurfaceView(this);
		surface.setRenderer(this);
		setContentView(surface);
	}

	public void setBackground(Listener background) {
		this.background = background;
	}

	public void setKeyListener(KeyListener listener) {
		input.setKeyHandler(listener);
	}

	// shows uiRoot over scene; touches go to the UI first, then to the scene
	public void showScreen(View2 uiRoot, Component scene) {
		this.uiRoot = uiRoot;
		this.scene = scene;
		input.setUiRoot(uiRoot);
		input.setTouchHandler(scene);
		// Sizes the new screen to the current surface, because onSurfaceChanged only resizes the
		// screen that was current when it ran.
		uiRoot.resize(width, height);
		if (scene != null) {
			scene.onResize(width, height);
		}
		uiRoot.onEnter();
		// While the worker runs, updateLogic leaves input queued and skips ticks but still records
		// frames.
		ResourceManager.startWorker();
	}

	// logic thread, each tick
	public void onTick(long dt) {
	}

	// logic thread, each tick
	public void onTickStart() {
	}

	// logic thread, once before the first tick
	public void onLogicStart() {
	}

	// GL thread, each frame
	public void renderFrame(GL gl) {
		callQueue.render(gl, matrixStack);
		renderFps.tick();
	}

	final void initLogic() {
		onLogicStart();
	}

	final void updateLogic() {
		long dt = logicFps.tick();
		onTickStart();
		// Clears the calls from the previous tick before this tick records new ones.
		callQueue.reset();
		// Input is drained in full only while no resources are loading; otherwise events wait in
		// their queues for a later tick.
		if (!ResourceManager.isWorkerRunning()) {
			KeyEvent key;
			// Each tick dispatches every queued key before any touch.
			while ((key = (KeyEvent) input.keyEvents.poll()) != null) {
				input.dispatchKey(key);
			}
			TouchEvent touch;
			while ((touch = (TouchEvent) input.touchEvents.poll()) != null) {
				input.dispatchTouch(touch);
			}
			onTick(dt);
			if (scene != null) {
				scene.onUpdate();
				scene.onTime(dt);
			}
			if (uiRoot != null) {
				uiRoot.update(dt);
			}
		}
		// Recording order sets the draw order: background, then scene, then UI on top.
		if (background != null) {
			background.onRender(callQueue);
		}
		if (scene != null) {
			scene.onRender(callQueue);
		}
		if (uiRoot != null) {
			uiRoot.draw(callQueue);
		}
		// Hands the recorded frame to the GL thread; renderFrame replays it.
		callQueue.swap();
	}

	@Override
	public void onSurfaceCreated(GL10 device, EGLConfig config) {
		// A new GL wrapper is made on every surface creation, and the background is told so it can
		// rebuild against the new context.
		gl = new GL(device);
		GraphicsState.setScreen(gl);
		if (background != null) {
			background.onMapChanged(gl);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 device, int width, int height) {
		this.width = width;
		this.height = height;
		if (uiRoot != null) {
			uiRoot.resize(width, height);
		}
		if (scene != null) {
			scene.onResize(width, height);
		}
		if (background != null) {
			background.onSizeChanged(width, height);
		}
	}

	@Override
	public void onDrawFrame(GL10 device) {
		// Handles queued resource work first, so textures queued this frame can be ready before
		// the draws that use them.
		ResourceManager.processQueues(gl);
		renderFrame(gl);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		input.queueTouch(event);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		input.queueKey(event);
		// The back key is reported as handled, so the default back action does not run; the event
		// is still queued for the game.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		input.queueKey(event);
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sets paused and waits on pauseLock for a notify before the queue and surface are paused.
		synchronized (pauseLock) {
			paused = true;
			try {
				pauseLock.wait();
			} catch (InterruptedException e) {
			}
		}
		callQueue.interrupt();
		surface.onPause();
		if (background != null) {
			background.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The loop thread is made only on the first resume; later resumes reuse it.
		if (loop == null) {
			loop = new Thread(new GameLoop(this));
			loop.start();
		}
		callQueue.resume();
		surface.onResume();
		// Clearing paused and notifying under the lock wakes one thread waiting on pauseLock.
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notify();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets finished and clears paused before notifying, so a woken waiter sees the end rather
		// than a pause.
		synchronized (pauseLock) {
			finished = true;
			paused = false;
			pauseLock.notify();
		}
		ResourceManager.disposeAll();
		resourceLoader.clear();
	}
}
