/*
 * Logs the logic loop's frame-rate statistics from FpsCounter under the Basket tag, with the
 * average taken as totalFps divided by sampleCount.
 */
package com.doodlemobile.basket;

import com.doodlemobile.basket.util.FpsCounter;
import com.doodlemobile.basket.util.Logger;

final class LogicFpsCounter extends FpsCounter {
    private GameActivity activity;

    LogicFpsCounter(GameActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public final void report() {
        Logger.debug("Basket", "Logic FPS=" + this.fps + " min:" + this.minFps + " max:" + this.maxFps + " average:" + this.totalFps / this.sampleCount);
    }
}
