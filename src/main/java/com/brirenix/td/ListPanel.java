package com.brirenix.td;

import android.util.AttributeSet;

import com.doodlemobile.basket.math.MathUtil;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.ui.Panel;

public class ListPanel extends Panel {
	private float clipX, clipY, clipWidth, clipHeight;
	private float scrollOffset = 0, scrollVelocity = 0;
	private float dragStartOffset = 0;
	private boolean inertiaActive = false;
	public float maxScrollOffset = 0;
	private long lastEventTime;

	public ListPanel(com.doodlemobile.basket.resource.ResourceLoader context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void applyScroll() {
		if (scrollOffset > maxScrollOffset)
			scrollOffset = maxScrollOffset;
		if (scrollOffset < 0)
			scrollOffset = 0;
		a.a(this, 1, Float.floatToIntBits(l - scrollOffset), null);
	}

	private void updateDrag(com.doodlemobile.basket.util.TouchEvent m) {
		float delta = dragStartOffset - m.getY() - scrollOffset;
		scrollOffset = dragStartOffset - m.getY();
		long frameTime = m.getEventTime() - lastEventTime;
		if (frameTime != 0)
			scrollVelocity = delta / frameTime * .4f + scrollVelocity * .6f;
		lastEventTime = m.getEventTime();
		applyScroll();
	}

	@Override
	public final void a(int propertyID, int value, Object data) {
		switch (propertyID) {
		case 2:
			clipX = Float.intBitsToFloat(value);
			break;
		case 3:
			clipY = Float.intBitsToFloat(value);
			break;
		case 4:
			clipWidth = Float.intBitsToFloat(value);
			break;
		case 5:
			clipHeight = Float.intBitsToFloat(value);
			break;
		default:
			super.a(propertyID, value, data);
			break;
		}
	}

	@Override
	public final void a(long dt) {
		if (inertiaActive) {
			float dragFactor = dt * .001f
					* (scrollVelocity < 0 ? +3 : -3);
			float velocityAfterDt = scrollVelocity + dragFactor;
			if (scrollVelocity * velocityAfterDt <= 0)
				inertiaActive = false;
			scrollOffset += velocityAfterDt * dt;
			scrollVelocity = velocityAfterDt;
			applyScroll();
		}
		super.a(dt);
	}

	@Override
	public final void a(com.doodlemobile.basket.opengl.GL gl, MatrixStack matrix) {
		Main.setClipRect(clipX, clipY, clipWidth, clipHeight);
		super.a(gl, matrix);
	}

	@Override
	protected final void a(boolean layoutChanged, float left, float top,
			float right, float bottom) {
		if (layoutChanged || i) {
			float centerX = (left + right) / 2;

			a.a(this, 0, Float.floatToIntBits(centerX), null);
			a.a(this, 1, Float.floatToIntBits(top - scrollOffset), null);

			float clipLeft = e_2.c(left, top);
			float clipBottom = e_2.d(left, top);
			float clipRight = e_2.c(right, bottom);
			float clipTop = e_2.d(right, bottom);
			a.a(this, 2, Float.floatToIntBits(clipLeft), null);
			a.a(this, 3, Float.floatToIntBits(clipBottom), null);
			a.a(this, 4, Float.floatToIntBits(clipRight - clipLeft), null);
			a.a(this, 5, Float.floatToIntBits(clipTop - clipBottom), null);

			com.doodlemobile.basket.ui.d[] children = d;
			int childCount = this.o;
			float childTop = 0;
			float width = right - left;

			for (int i = 0; i < childCount; ++i) {
				com.doodlemobile.basket.ui.d child = children[i];
				com.doodlemobile.basket.ui.b ld = child.r();
				float childLeft = width * ld.i;
				float h = child.o();
				childLeft += (-.5f - ld.g) * h;
				float childRight = childLeft + h;
				float childBottom = childTop + ld.b;
				child.a(childLeft, childTop, childRight, childBottom);
				childTop = childBottom;
			}
		}
	}

	@Override
	protected final float b(float mx, float my) {
		mx -= (k + m) / 2;
		my = my - l + scrollOffset;
		return -mx * MathUtil.sin(j) + my * MathUtil.cos(j);
	}

	@Override
	public final void b(com.doodlemobile.basket.opengl.GL gl, MatrixStack matrix) {
		Main.clearClipRect();
		super.b(gl, matrix);
	}

	@Override
	protected final void b(com.doodlemobile.basket.util.TouchEvent event) {
		event.translate((k + m) / -2, -l + scrollOffset);
	}

	@Override
	public final boolean c(com.doodlemobile.basket.util.TouchEvent m) {
		switch (m.getAction()) {
		case 0:
			inertiaActive = false;
			dragStartOffset = scrollOffset + m.getY();
			lastEventTime = m.getEventTime();
			break;
		case 1:
			updateDrag(m);
			inertiaActive = true;
			break;
		case 2:
			updateDrag(m);
			break;
		}
		return true;
	}

	@Override
	public final boolean e(float mx, float my) {
		return h && mx >= k && mx <= m && my >= l
				&& my <= n;
	}
}
