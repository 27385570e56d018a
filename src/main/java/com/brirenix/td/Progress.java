package com.brirenix.td;

import android.util.AttributeSet;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.math.MathUtil;
import com.doodlemobile.basket.ui.LayoutInfo;
import com.doodlemobile.basket.ui.Panel;
import com.doodlemobile.basket.ui.Widget;
import com.doodlemobile.basket.util.TouchEvent;

public class Progress extends Panel {
	public ProgressCallback listener;

	float progress = 0.f;

	public Progress(ResourceLoader ctx, AttributeSet attrs) {
		super(ctx, attrs);
		progress = attrs.getAttributeFloatValue(null, "progress", 0.f);
	}

	private boolean dirty = true;

	public final void setProgress(float progress) {
		if (!dirty && progress == this.progress)
			return;
		dirty = false;
		this.progress = progress;
		children[0].getLayoutInfo().layoutWidth = getLayoutInfo().width * progress;
		children[0].requestLayout();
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
		return ex >= boundLeft - 10 && ex <= boundRight + 10
				&& ey >= boundTop - 10 && ey <= boundBottom + 10;
	}

	@Override
	protected final void onLayout(boolean changed, float x1, float y1, float x2,
			float y2) {
		super.onLayout(changed, x1, y1, x2, y2);
		if (!changed && !layoutPending)
			return;
		Widget[] children = this.children;
		int n = childCount;
		float cx = (x2 - x1) * progress;
		float cy = y2 - y1;
		for (int i = 0; i < n; i++) {
			Widget child = children[i];
			LayoutInfo info = child.getLayoutInfo();
			float w = child.getWidth();
			float h = child.getHeight();
			float xx = (info.anchorX + 0.5f) * cx + info.offsetX - (x2 - x1) * 0.5f;
			float yy = info.anchorY * cy + info.offsetY;
			xx += (-0.5f - info.pivotX) * w;
			yy += (-0.5f - info.pivotY) * h;
			child.layout(xx, yy, xx + w, yy + h);
		}
	}

	@Override
	public final boolean onTouch(TouchEvent event) {
		float value = event.getX() / getLayoutInfo().width;
		if (listener != null) {
			listener.advance(this, value);
		} else {
			setProgress(MathUtil.clamp01(value));
		}
		return true;
	}

}
