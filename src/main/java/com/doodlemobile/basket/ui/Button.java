/*
 * Animation view used as a push button. refreshState chooses the shown frame from the enabled,
 * pressed and checked flags, and every change to those flags goes through it. onTouch tracks the
 * pressed state and calls onClick when the finger lifts inside the button after pressing it.
 * update freezes the animation while stopped by passing a zero delta.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;
import android.view.MotionEvent;

import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.graphics.AnimationPlayer;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.util.TouchEvent;

public class Button extends AnimationView {
	public OnButtonClickListener clickListener;

	/**
	 * A value of -1 means the state has no frame of its own, so refreshState falls back to
	 * normalFrame.
	 */
	protected int normalFrame = -1;
	protected int pressedFrame = -1;
	private int disabledFrame = -1;
	private int checkedFrame = -1;

	protected boolean enabled = true;
	protected boolean clickable = true;
	protected boolean touchDown = false;
	private boolean checked = false;
	private boolean animating = true;

	public Button(ResourceLoader loader, AttributeSet set) {
		super(loader, set);
		normalFrame = set.getAttributeResourceValue(null, "action", -1);
		pressedFrame = set.getAttributeResourceValue(null, "pressedaction", -1);
		disabledFrame = set.getAttributeResourceValue(null, "disabledaction", -1);
		checkedFrame = set.getAttributeResourceValue(null, "checkedaction", -1);
		enabled = set.getAttributeBooleanValue(null, "enabled", true);
		refreshState();
	}

	public Button(ResourceLoader loader, Animation animation, int normalFrame, int pressedFrame,
			int disabledFrame) {
		super(loader, animation);
		this.normalFrame = normalFrame;
		this.pressedFrame = pressedFrame;
		this.disabledFrame = disabledFrame;
		refreshState();
	}

	// shows the action of the state: disabled, pressed, checked or normal
	protected final void refreshState() {
		// Precedence is disabled, then pressed, then checked. For example, a pressed and checked
		// button shows pressedFrame, or normalFrame if pressedFrame is -1.
		int frame = !enabled ? disabledFrame : touchDown ? pressedFrame : checked ? checkedFrame : -1;
		setFrame(frame != -1 ? frame : normalFrame);
	}

	@Override
	public boolean onTouch(TouchEvent e) {
		// The event is still reported as consumed while disabled or not clickable, so it does not
		// pass on.
		if (!enabled || !clickable) {
			return true;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging off the button drops the pressed look, and dragging back onto it restores
			// it.
			touchDown = hitTest(e.getX(), e.getY());
			break;
		case MotionEvent.ACTION_UP:
			// Fires only when the press started here and the finger lifts inside the hit area.
			if (touchDown && hitTest(e.getX(), e.getY())) {
				touchDown = false;
				onClick();
			}
			touchDown = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchDown = false;
			break;
		}
		refreshState();
		return true;
	}

	public void onClick() {
		if (clickListener != null) {
			clickListener.onClick(this);
		}
	}

	public final void setEnabled(boolean enabled) {
		// Enabling also sets clickable back to true, which undoes an earlier setClickable(false).
		this.enabled = clickable = enabled;
		// Disabling cancels a press in progress, so no click can follow.
		touchDown = touchDown && enabled;
		refreshState();
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public final void check() {
		checked = true;
		refreshState();
	}

	public final void uncheck() {
		checked = false;
		refreshState();
	}

	public final boolean isChecked() {
		return checked;
	}

	public final void startAnimation() {
		animating = true;
	}

	public final void stopAnimation() {
		animating = false;
	}

	public final void setAnimationInterval(int interval) {
		// Passes the interval through as the player's speed property.
		player.setProperty(AnimationPlayer.PROP_SPEED, interval);
	}

	@Override
	public void update(long delta) {
		super.update(animating ? delta : 0);
	}
}
