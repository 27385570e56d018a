package com.brirenix.td;

import com.doodlemobile.basket.ui.Button;

final class PlayClickListener implements com.doodlemobile.basket.ui.a_2 {
	private GameScreen target;
	
	PlayClickListener(GameScreen target) {
		this.target = target;
	}
	
	@Override
	public void a(Button btn) {
		if (!target.paused)
			target.levelState.nextWave();
	}

}
