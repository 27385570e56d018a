/*
 * Repeats the button's click while it is held. It clicks once on the first update after a press,
 * then clicks on every update once the held time passes the delay attribute, which is 500 by
 * default.
 */
package com.brirenix.td;

import android.util.AttributeSet;
import android.view.MotionEvent;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.ui.Button;
import com.doodlemobile.basket.util.TouchEvent;

public class HoldButton extends Button {
	private long heldTime=0;
	private int delay = 500;
	public HoldButton(ResourceLoader context, AttributeSet atts) {
		super(context, atts);
		delay = atts.getAttributeIntValue(null, "delay", 500);
	}

	@Override
	public void update(long timeElapsed) {
		super.update(timeElapsed);
		// fires once on press, then repeatedly after the delay while held
		if(touchDown) {
			if(heldTime==0) super.onClick();
			// heldTime stops growing once it passes the delay, so each later update while held
			// clicks again.
			if(heldTime>delay){
				super.onClick();
			}
			else heldTime+=timeElapsed;
		}
	}
	@Override
	public void onClick() {
		
	}
	@Override
	public boolean onTouch(TouchEvent e){
		switch(e.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Each new press restarts the timer so that the next update clicks once.
			heldTime=0;
			break;
		}
		return super.onTouch(e);
	}
}
