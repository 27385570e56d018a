/*
 * A subclass calls tick once per frame. When a full second has passed, the tick count becomes fps,
 * the min, max and totals update, and report is called.
 */
package com.doodlemobile.basket.util;

import android.os.SystemClock;

// Counts ticks a second, reports once a second
public abstract class FpsCounter {
	protected int fps;
	protected int minFps = Integer.MAX_VALUE;
	protected int maxFps;
	protected int totalFps;
	protected int sampleCount;
	private int ticks;
	private long lastTick;
	private long secondStart;

	public abstract void report();

	// returns the milliseconds since the last tick
	public final long tick() {
		long now = SystemClock.uptimeMillis();
		// The first tick returns 0 and starts the first one-second window.
		long dt = lastTick == 0 ? 0 : now - lastTick;
		if (lastTick == 0) {
			secondStart = now;
		}
		lastTick = now;
		ticks++;
		// For example, a window starting at 5000 closes on the first tick at or after 6000.
		if (now - secondStart >= 1000) {
			fps = ticks;
			minFps = Math.min(minFps, fps);
			maxFps = Math.max(maxFps, fps);
			totalFps += fps;
			sampleCount++;
			report();
			ticks = 0;
			secondStart = now;
		}
		return dt;
	}
}
