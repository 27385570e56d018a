/*
 * Button listener that moves the game screen's level state on to its next wave, and does nothing
 * while the screen is paused.
 */
package com.brirenix.td;

import com.doodlemobile.basket.ui.Button;

final class PlayClickListener implements com.doodlemobile.basket.ui.OnButtonClickListener {
	private GameScreen target;
	
	PlayClickListener(GameScreen target) {
		this.target = target;
	}
	
	@Override
	public void onClick(Button btn) {
		if (!target.paused)
			target.levelState.nextWave();
	}

}
