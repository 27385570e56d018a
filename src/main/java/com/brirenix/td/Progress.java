/*
 * Horizontal progress bar: the first child is stretched to the bar's width times progress, and all
 * children are laid out against that filled part. A touch either sets the value or passes it to a
 * listener.
 */
package com.brirenix.td;

import android.util.AttributeSet;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.math.MathUtil;
import com.doodlemobile.basket.ui.LayoutParams;
import com.doodlemobile.basket.ui.Panel;
import com.doodlemobile.basket.ui.View2;
import com.doodlemobile.basket.util.TouchEvent;

public class Progress extends Panel {
	public ProgressCallback listener;

	float progress = 0.f;

	public Progress(ResourceLoader ctx, AttributeSet attrs) {
		super(ctx, attrs);
		progress = attrs.getAttributeFloatValue(null, "progress", 0.f);
	}

	/**
	 * Starts true so that the first update applies the progress from the attribute; after that,
	 * unchanged values are ignored.
	 */
	private boolean dirty = true;

	public final void setProgress(float progress) {
		if (!dirty && progress == this.progress)
			return;
		dirty = false;
		this.progress = progress;
		children[0].getLayoutParams().width = getLayoutParams().width * progress;
		children[0].invalidate();
	}

	@Override
	public final void update(long dt) {
		if (dirty) {
			setProgress(progress);
		}
		super.update(dt);
	}

	@Override
	public final boolean hitTest(float ex, float ey) {
		if (!visible)
			return false;
		// Accepts touches up to 10 units outside each edge.
		return ex >= left - 10 && ex <= right + 10
				&& ey >= bottom - 10 && ey <= top + 10;
	}

	@Override
	protected final void onLayout(boolean changed, float x1, float y1, float x2,
			float y2) {
		super.onLayout(changed, x1, y1, x2, y2);
		if (!changed && !isDirty())
			return;
		View2[] children = this.children;
		int n = childCount;
		float cx = (x2 - x1) * progress;
		float cy = y2 - y1;
		for (int i = 0; i < n; i++) {
			View2 child = children[i];
			LayoutParams info = child.getLayoutParams();
			float w = child.getWidth();
			float h = child.getHeight();
			// Horizontal anchors are measured along the filled width cx, relative to the bar's
			// centre. With width 200 and progress 0.25, cx is 50, and parentAnchorX 0.5 gives 50 -
			// 100 = -50, which is the end of the fill.
			float xx = (info.parentAnchorX + 0.5f) * cx + info.offsetX - (x2 - x1) * 0.5f;
			float yy = info.parentAnchorY * cy + info.offsetY;
			xx += (-0.5f - info.anchorX) * w;
			yy += (-0.5f - info.anchorY) * h;
			child.setBounds(xx, yy, xx + w, yy + h);
		}
	}

	@Override
	public final boolean onTouch(TouchEvent event) {
		// The listener gets the raw ratio, which can fall below 0 or above 1; without a listener
		// the value is clamped.
		float value = event.getX() / getLayoutParams().width;
		if (listener != null) {
			listener.advance(this, value);
		} else {
			setProgress(MathUtil.clamp01(value));
		}
		return true;
	}

}
