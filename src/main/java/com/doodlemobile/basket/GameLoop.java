/*
 * Runs the game logic on its own thread. It calls initLogic once, then calls updateLogic on a
 * roughly 16 ms cadence until the activity's finished flag is set. It parks on
 * GameActivity.pauseLock whenever paused is true.
 */
package com.doodlemobile.basket;

import android.os.SystemClock;

final class GameLoop
implements Runnable {
    private GameActivity activity;

    GameLoop(GameActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public final void run() {
        this.activity.initLogic();
        long lastTick = SystemClock.uptimeMillis();
        while (!this.activity.finished) {
            long now;
            // run the logic step at most once every 16 ms
            if ((now = SystemClock.uptimeMillis()) - lastTick > 16) {
                lastTick = now;
                this.activity.updateLogic();
                Thread.yield();
                long elapsed;
                // Sleeps the rest of the 16 ms budget, so a 5 ms step sleeps 11 ms; a step of 16
                // ms or more still sleeps 1 ms.
                if ((elapsed = SystemClock.uptimeMillis() - now) < 16) {
                    try {
                        Thread.sleep(16 - elapsed);
                    }
                    catch (Exception exception) {}
                } else {
                    try {
                        Thread.sleep(1);
                    }
                    catch (Exception exception) {}
                }
            }
            synchronized (GameActivity.pauseLock) {
                if (this.activity.paused) {
                    // Wakes a thread waiting on the lock, then stays parked until paused clears;
                    // interrupts are ignored.
                    GameActivity.pauseLock.notify();
                    while (this.activity.paused) {
                        try {
                            GameActivity.pauseLock.wait();
                        }
                        catch (InterruptedException interruptedException) {}
                    }
                }
            }
        }
    }
}
