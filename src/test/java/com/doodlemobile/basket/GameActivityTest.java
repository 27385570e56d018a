/*
 * Runs a GameActivity subclass under Robolectric with a GL10 from NullGL10 and checks its loop.
 * onLogicStart runs once, onTick gets repeated ticks with their elapsed time, and back key down
 * and up both reach the key listener without finishing the activity. Callbacks queued through
 * resourceLoader run on the test's thread, and one drawn frame draws the background once. The test
 * calls the surface callbacks itself and idles the main looper in a bounded loop until the
 * counters reach their targets.
 */
package com.doodlemobile.basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GL;
import com.doodlemobile.basket.opengl.NullGL10;
import com.doodlemobile.basket.resource.Drawable;
import com.doodlemobile.basket.resource.Listener;
import com.doodlemobile.basket.ui.View2;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Queues itself on each render, so only a rendered frame calls draw and raises draws.
     */
    static class Background implements Listener, Drawable {
        volatile int draws;

        public void onRender(RenderQueue queue) {
            queue.addCommand(this);
        }

        public void draw(GL gl, MatrixStack stack) {
            draws++;
        }

        public void onSizeChanged(int width, int height) {}
        public void onMapChanged(GL gl) {}
        public void onPause() {}
        public void prepare() {}
    }

    public static class Game extends GameActivity implements Callback, KeyListener {
        /**
         * Volatile, so counts written by whichever thread calls the hooks are seen by the test's
         * polling loop.
         */
        volatile int starts, ticks, calls, backKeys;
        volatile long elapsed;
        volatile Thread callThread;
        Background background = new Background();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setBackground(background);
            setKeyListener((KeyListener) this);
            createSurface();
        }

        @Override
        public void onLogicStart() {
            starts++;
            showScreen(new View2(), null);
        }

        @Override
        public void onTick(long dt) {
            ticks++;
            elapsed += dt;
            // Each tick queues a call back to this Game; invoke records the thread that ran it,
            // which the test expects to be its own, the thread that idles the main looper.
            resourceLoader.enqueue(this, 1, 2, null);
        }

        public void invoke(int code, int value, Object payload) {
            calls++;
            callThread = Thread.currentThread();
        }

        public void onKeyEvent(KeyEvent event) {
            // Both the down and the up event of a back press count, so one press adds two.
            backKeys += event.getKeyCode() == KeyEvent.KEYCODE_BACK ? 1 : 0;
        }
    }

    @Test
    public void loopStartsOnceTicksAndAFrameRunsWhatItQueued() throws Exception {
        ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
        Game game = controller.get();
        GL10 device = NullGL10.create();
        game.onSurfaceCreated(device, null);
        game.onSurfaceChanged(device, 800, 480);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // At most 1000 rounds, each advancing the main looper by 20 ms and sleeping 5 ms, so a
        // loop that never ticks ends the wait and fails the assertions instead of hanging.
        for (int i = 0; i < 1000 && (game.ticks < 3 || game.backKeys < 2); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // One frame is drawn by hand after the ticks, and the background must be drawn exactly
        // once.
        game.onDrawFrame(device);
        // The activity is paused, stopped and destroyed before the assertions, which read the
        // counters it left behind.
        controller.pause().stop().destroy();

        assertEquals(1, game.starts);
        assertTrue(game.ticks >= 3);
        assertTrue(game.elapsed >= 20);
        assertEquals(2, game.backKeys);
        assertFalse(game.isFinishing());
        assertTrue(game.calls > 0);
        assertEquals(Thread.currentThread(), game.callThread);
        assertEquals(1, game.background.draws);
    }
}
