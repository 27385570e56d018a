/*
 * Draws a coloured, partly transparent rectangle over the panel's area or over the whole screen,
 * and can swallow touches. When layout changes, the new bounds go out through notifier as
 * messages, each carrying one bound's float bits in the int argument. invoke decodes them into the
 * fields that the GL draw reads. draw(RenderQueue) only queues the panel as a command, and
 * draw(GL, MatrixStack) does the rendering. Colour, alpha and the two flags come from layout
 * attributes or from the second constructor.
 */
package com.brirenix.td;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.resource.Drawable;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GL;
import com.doodlemobile.basket.ui.Panel;
import com.doodlemobile.basket.util.TouchEvent;
import com.doodlemobile.basket.util.Util;

public class MaskPanel extends Panel implements Drawable {
	// Message ids that pass the bounds on as float bits.
	private static final int LEFT = 16;
	private static final int TOP = 17;
	private static final int RIGHT = 18;
	private static final int BOTTOM = 19;

	/**
	 * These copies of the layout bounds are set only through invoke.
	 */
	private float left;
	private float top;
	private float right;
	private float bottom;
	/**
	 * When true, onTouch reports each touch it gets as handled.
	 */
	private boolean touchMask = true;
	/**
	 * Makes hitTest accept any point while the panel is visible, and draws over the full -1 to 1
	 * range instead of the stored bounds.
	 */
	private boolean fillScreen = false;
	private float red = 0.0f, green = 0.0f, blue = 0.0f;
	private float alpha = 0.5f;

	public MaskPanel(ResourceLoader context, AttributeSet attrs) {
		super(context, attrs);
		red = attrs.getAttributeFloatValue(null, "red", 0.0f);
		green = attrs.getAttributeFloatValue(null, "green", 0.0f);
		blue = attrs.getAttributeFloatValue(null, "blue", 0.0f);
		alpha = attrs.getAttributeFloatValue(null, "alpha", 0.5f);
		touchMask = attrs.getAttributeBooleanValue(null, "touch_mask", true);
		fillScreen = attrs.getAttributeBooleanValue(null, "fill_screen", false);
	}

	/**
	 * Masks built in code are lighter, with alpha 0.25, and let touches through.
	 */
	public MaskPanel(ResourceLoader context, float red, float green, float blue) {
		super(context);
		this.red = red;
		this.green = green;
		this.blue = blue;
		alpha = 0.25f;
		touchMask = false;
	}

	@Override
	public final boolean onTouch(TouchEvent event) {
		return touchMask;
	}

	@Override
	public final boolean hitTest(float ex, float ey) {
		if (!visible) return false;
		if (fillScreen) return true;
		// Tests against the superclass bounds, not the fields that invoke fills. y grows upward,
		// so bottom is the lower limit.
		return ex >= super.left && ex <= super.right && ey >= super.bottom
				&& ey <= super.top;
	}

	@Override
	protected final void onLayout(boolean changed, float x1, float y1, float x2,
			float y2) {
		super.onLayout(changed, x1, y1, x2, y2);
		// Bounds are sent again only when the layout changed.
		if (changed) {
			notifier.enqueue(this, LEFT, Float.floatToIntBits(x1), null);
			notifier.enqueue(this, TOP, Float.floatToIntBits(y1), null);
			notifier.enqueue(this, RIGHT, Float.floatToIntBits(x2), null);
			notifier.enqueue(this, BOTTOM, Float.floatToIntBits(y2), null);
		}
	}

	@Override
	public final void draw(RenderQueue queue) {
		if (visible) {
			queue.addCommand(this);
		}
		super.draw(queue);
	}

	@Override
	public final void draw(GL gl, MatrixStack ms) {
		if (fillScreen) {
			// Passes 0 in place of a matrix and spans -1 to 1 on both axes.
			Util.nativeRenderRect(0, -1, -1, 1, 1, red, green, blue, alpha);
		} else {
			Util.nativeRenderRect(ms.getMatrix(), left, top, right,
					bottom, red, green, blue, alpha);
		}
	}

	@Override
	public final void prepare() {

	}

	@Override
	public final void invoke(int what, int id, Object obj) {
		// Message ids other than the four bound ids go to the superclass.
		switch (what) {
		case LEFT:
			left = Float.intBitsToFloat(id);
			break;
		case TOP:
			top = Float.intBitsToFloat(id);
			break;
		case RIGHT:
			right = Float.intBitsToFloat(id);
			break;
		case BOTTOM:
			bottom = Float.intBitsToFloat(id);
			break;
		default:
			super.invoke(what, id, obj);
			break;
		}
	}

}
