/*
 * Logs render frame-rate statistics from FpsCounter under the Basket tag; the average is totalFps
 * divided by sampleCount.
 */
package com.doodlemobile.basket;

import com.doodlemobile.basket.util.FpsCounter;
import com.doodlemobile.basket.util.Logger;

final class RenderFpsCounter extends FpsCounter {
    private GameActivity activity;

    RenderFpsCounter(GameActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public final void report() {
        Logger.debug("Basket", "Render FPS=" + this.fps + " min:" + this.minFps + " max:" + this.maxFps + " average:" + this.totalFps / this.sampleCount);
    }
}
