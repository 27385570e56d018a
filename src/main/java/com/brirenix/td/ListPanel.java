/*
 * Scrollable vertical list panel: touch drags move a scroll offset that is clamped to [0,
 * maxScrollOffset]. On release, the last smoothed velocity keeps scrolling in update until a
 * constant deceleration brings it to zero. Each offset change is pushed through notifier as
 * property 1, and touch points and local Y are shifted by the same offset so hits land on the
 * scrolled children. onLayout stacks the children top-down and enqueues the panel's stage-space
 * bounds as properties 2–5, which invoke stores; preRender turns them into a scissor rectangle
 * that postRender removes.
 */
package com.brirenix.td;

import android.util.AttributeSet;

import com.doodlemobile.basket.math.MathUtil;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.ui.Panel;

public class ListPanel extends Panel {
	/**
	 * Clip rectangle in the parent's stage coordinates, written only by invoke; width and height
	 * may be negative.
	 */
	private float clipX, clipY, clipWidth, clipHeight;
	private float scrollOffset = 0, scrollVelocity = 0;
	private float dragStartOffset = 0;
	private boolean inertiaActive = false;
	public float maxScrollOffset = 0;
	private long lastEventTime;

	public ListPanel(com.doodlemobile.basket.resource.ResourceLoader context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Checks the upper bound first and the lower bound last, so a negative maxScrollOffset yields
	 * 0.
	 */
	private void applyScroll() {
		if (scrollOffset > maxScrollOffset)
			scrollOffset = maxScrollOffset;
		if (scrollOffset < 0)
			scrollOffset = 0;
		notifier.enqueue(this, 1, Float.floatToIntBits(bottom - scrollOffset), null);
	}

	private void updateDrag(com.doodlemobile.basket.util.TouchEvent m) {
		// Offset change since the previous event: with dragStartOffset 300, old offset 100 and y
		// 180, the new offset is 120 and delta is 20.
		float delta = dragStartOffset - m.getY() - scrollOffset;
		scrollOffset = dragStartOffset - m.getY();
		long frameTime = m.getEventTime() - lastEventTime;
		if (frameTime != 0)
			scrollVelocity = delta / frameTime * .4f + scrollVelocity * .6f;
		lastEventTime = m.getEventTime();
		applyScroll();
	}

	@Override
	public final void invoke(int propertyID, int value, Object data) {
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
			super.invoke(propertyID, value, data);
			break;
		}
	}

	@Override
	public final void update(long dt) {
		if (inertiaActive) {
			// Decelerates by 3 per 1000 time units, always opposing the velocity: velocity 1.5
			// with dt 100 becomes 1.2. A sign change or a zero product ends inertia, after this
			// last step is still applied.
			float dragFactor = dt * .001f
					* (scrollVelocity < 0 ? +3 : -3);
			float velocityAfterDt = scrollVelocity + dragFactor;
			if (scrollVelocity * velocityAfterDt <= 0)
				inertiaActive = false;
			scrollOffset += velocityAfterDt * dt;
			scrollVelocity = velocityAfterDt;
			applyScroll();
		}
		super.update(dt);
	}

	@Override
	public final void preRender(com.doodlemobile.basket.opengl.GL gl, MatrixStack matrix) {
		Main.setClipRect(clipX, clipY, clipWidth, clipHeight);
		super.preRender(gl, matrix);
	}

	@Override
	protected final void onLayout(boolean layoutChanged, float left, float top,
			float right, float bottom) {
		if (layoutChanged || dirty) {
			float centerX = (left + right) / 2;

			notifier.enqueue(this, 0, Float.floatToIntBits(centerX), null);
			notifier.enqueue(this, 1, Float.floatToIntBits(top - scrollOffset), null);

			float clipLeft = parent.stageX(left, top);
			float clipBottom = parent.stageY(left, top);
			float clipRight = parent.stageX(right, bottom);
			float clipTop = parent.stageY(right, bottom);
			notifier.enqueue(this, 2, Float.floatToIntBits(clipLeft), null);
			notifier.enqueue(this, 3, Float.floatToIntBits(clipBottom), null);
			notifier.enqueue(this, 4, Float.floatToIntBits(clipRight - clipLeft), null);
			notifier.enqueue(this, 5, Float.floatToIntBits(clipTop - clipBottom), null);

			com.doodlemobile.basket.ui.View2[] children = this.children;
			int childCount = this.childCount;
			float childTop = 0;
			float width = right - left;

			for (int i = 0; i < childCount; ++i) {
				com.doodlemobile.basket.ui.View2 child = children[i];
				com.doodlemobile.basket.ui.LayoutParams ld = child.getLayoutParams();
				// h holds the child's width: width 200, parentAnchorX .5, anchorX 0 and h 80 give
				// left 60 and right 140.
				float childLeft = width * ld.parentAnchorX;
				float h = child.getWidth();
				childLeft += (-.5f - ld.anchorX) * h;
				float childRight = childLeft + h;
				// Children stack from 0 in list order, each advancing childTop by its layout
				// height.
				float childBottom = childTop + ld.height;
				child.setBounds(childLeft, childTop, childRight, childBottom);
				childTop = childBottom;
			}
		}
	}

	@Override
	protected final float localY(float mx, float my) {
		mx -= (left + right) / 2;
		my = my - bottom + scrollOffset;
		return -mx * MathUtil.sin(rotation) + my * MathUtil.cos(rotation);
	}

	@Override
	public final void postRender(com.doodlemobile.basket.opengl.GL gl, MatrixStack matrix) {
		Main.clearClipRect();
		super.postRender(gl, matrix);
	}

	@Override
	protected final void transform(com.doodlemobile.basket.util.TouchEvent event) {
		event.translate((left + right) / -2, -bottom + scrollOffset);
	}

	@Override
	public final boolean onTouch(com.doodlemobile.basket.util.TouchEvent m) {
		switch (m.getAction()) {
		case 0:
			inertiaActive = false;
			// Chosen so that dragStartOffset minus y equals the current offset, keeping the
			// content under the finger.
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
	public final boolean hitTest(float mx, float my) {
		return visible && mx >= left && mx <= right && my >= bottom
				&& my <= top;
	}
}
