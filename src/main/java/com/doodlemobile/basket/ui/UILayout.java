/*
 * Root view group that maps screen pixels to a centred layout space and keeps that mapping
 * current. An update that finds the tree dirty recomputes the scaled size, layout size and scissor
 * rectangle from the screen size and the scale mode. It then lays out the children and re-sets its
 * own bounds around the origin, which clears the dirty flag. Drawing wraps the children's commands
 * between a pre-render step that pushes a scale and may enable scissoring, and a post-render step
 * that undoes both.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.CommandPool;
import com.doodlemobile.basket.RenderDelegate;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GL;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.util.TouchEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * View layout, starting point of UI system
 */
public class UILayout extends UIViewGroup implements RenderDelegate {
	
	private boolean clip = false;
	/**
	 * 0 follows the screen size, 1 is set by style "static", 2 by "dynamic"; any other style value
	 * leaves 0.
	 */
	private int scaleMode = 0;
	/**
	 * Scissor rectangle in screen pixels, applied in preRender only when clip is set.
	 */
	private int scissorX;
	private int scissorY;
	private int scissorWidth;
	private int scissorHeight;
	
	/**
	 * Size of the visible coordinate space; preRender scales by it and touch mapping divides by
	 * it.
	 */
	private float scaledWidth = 0f;
	private float scaledHeight = 0f;
	
	/**
	 * Size passed to setBounds; in static mode it is the style size, which can be smaller than the
	 * scaled size on one axis.
	 */
	private float layoutWidth = 0f;
	private float layoutHeight = 0f;
	
	private ResourceLoader screen;
	/**
	 * Design size from the width and height attributes, used by the static and dynamic modes.
	 */
	private float styleWidth;
	private float styleHeight;
	
	public UILayout(ResourceLoader screen, AttributeSet atts) {
		super(atts);
		this.screen = screen;
		clip = atts.getAttributeBooleanValue(null, "clip", false);
		String scale = atts.getAttributeValue(null, "style");
		if (scale != null) {
			if (scale.equals("static")) {
				scaleMode = 1;
			} else if (scale.equals("dynamic")) {
				scaleMode = 2;
			}
		}
		styleWidth = atts.getAttributeFloatValue(null, "width", 0f);
		styleHeight = atts.getAttributeFloatValue(null, "height", 0f);
	}
	
	public final float getScaledWidth() {
		return scaledWidth;
	}

	@Override
	public final float localX(float x, float y) {
		// Maps pixel x into centred layout units: with screen width 800 and scaledWidth 400, x=800
		// gives (1-0.5)*400=200.
		return (x / screen.getScreenWidth() - 0.5f) * scaledWidth;
	}

	@Override
	public final float localY(float x, float y) {
		return (y / screen.getScreenHeight() - 0.5f) * scaledHeight;
	}
	
	public final float getScaledHeight() {
		return scaledHeight;
	}

	@Override
	public final void setBounds(float left, float bottom, float right,
			float top) {
		// The arguments are ignored; bounds are always centred on the origin, e.g. layoutWidth 480
		// gives left -240 and right 240.
		float halfLayoutWidth = layoutWidth * 0.5f;
		float halfLayoutHeight = layoutHeight * 0.5f;
		super.setBounds(-halfLayoutWidth, -halfLayoutHeight,
				halfLayoutWidth, halfLayoutHeight);
	}
	
	@Override
	public final void resize(int width, int height) {
		super.resize(width, height);
		// Marks the tree dirty so the next update recomputes the scaling for the new screen size.
		invalidate();
	}
	
	@Override
	public final void update(long dt) {
		super.update(dt);
		// Children update first, so an invalidate raised during their update is handled in this
		// same pass.
		if (this.isDirty()) {
			int width = screen.getScreenWidth();
			int height = screen.getScreenHeight();
			switch (scaleMode) {
			case 0:
				scaledWidth = layoutWidth = width;
				scaledHeight = layoutHeight = height;
				scissorY = 0;
				scissorX = 0;
				scissorWidth = width;
				scissorHeight = height;
				break;
			case 1: // static
				scissorY = 0;
				scissorX = 0;
				// Aspect ratios are compared by cross-multiplying; a wider screen matches height
				// and widens the space, e.g. screen 1600x900 and style 800x600 give scaledWidth
				// about 1066.7, scissorWidth 1200 and scissorX 200.
				if (width * styleHeight > height * styleWidth) {
					scaledHeight = styleHeight;
					scaledWidth = styleHeight / height * width;
					scissorHeight = height;
					scissorWidth = (int) (width / scaledWidth * styleWidth);
					scissorX = (width - scissorWidth) / 2;
				} else {
					scaledWidth = styleWidth;
					scaledHeight = styleWidth / width * height;
					scissorWidth = width;
					scissorHeight = (int) (height / scaledHeight * styleHeight);
					scissorY = (height - scissorHeight) / 2;
				}
				// Children are laid out in the style size, so content stays inside the centred
				// scissor area while the scaled size spans the whole screen.
				layoutWidth = styleWidth;
				layoutHeight = styleHeight;
				break;
			case 2: // dynamic
				float scale = 1f;
				// Scale never drops below 1 and grows uniformly until both style dimensions fit,
				// e.g. screen 480x800 and style 960x600 give scale 2 and a 960x1600 space.
				scale = Math.max(scale, styleWidth / width);
				scale = Math.max(scale, styleHeight / height);
				
				layoutWidth = scaledWidth = width * scale;
				layoutHeight = scaledHeight = height * scale;
				
				scissorY = 0;
				scissorX = 0;
				scissorWidth = width;
				scissorHeight = height;
				break;
			default:
				break;
			}
			
			// layout must run first so children have sizes before setBounds places them through
			// onLayout.
			this.layout();
			this.setBounds(0f, 0f, 0f, 0f);
		}
	}
	

	@Override
	public final void preRender(GL gl, MatrixStack matrixStack) {
		// The push is paired with the pop in postRender, and draw submits both around the
		// children's commands.
		matrixStack.push();
		matrixStack.scaleTo(scaledWidth, scaledHeight); // Transform to View coordinate system
		if (clip) {
			gl.glEnable(GL10.GL_SCISSOR_TEST);
			gl.glScissor(scissorX, scissorY, scissorWidth, scissorHeight);
		}
		
	}

	@Override
	public final void postRender(GL gl, MatrixStack matrixStack) {
		matrixStack.pop();
		if (clip) {
			gl.glDisable(GL10.GL_SCISSOR_TEST);
		}
	}

	@Override
	public final void draw(RenderQueue renderQueue) {
		CommandPool.submitPreRender(renderQueue, this);
		super.draw(renderQueue);
		CommandPool.submitPostRender(renderQueue, this);
	}

	
	
	@Override
	public final boolean handleTouch(TouchEvent evt) {

		// The incoming position is saved so it can be put back when nothing in the tree handles
		// the touch.
		float lastPosX = evt.getX();
		float lastPosY = evt.getY();

		evt.reset();
		
		boolean ret = super.handleTouch(evt);
		if (!ret) {

			evt.setPosition(lastPosX, lastPosY);
		}
		
		return ret;
	}

	@Override
	protected final void transform(TouchEvent ev) {
		float width = screen.getScreenWidth();
		float height = screen.getScreenHeight();
		// Turns pixels into centred layout units, the same mapping as localX and localY, before
		// the event goes to the captured child.
		ev.scale(scaledWidth / width, scaledHeight / height);
		ev.translate(-0.5f * scaledWidth, -0.5f * scaledHeight);
	}

	@Override
	public final float stageX(float x, float y) {
		// Maps a centred layout x to the range -1..1, so x = scaledWidth/2 gives 1.
		return x / scaledWidth * 2;
	}

	@Override
	public final float stageY(float x, float y) {
		// The sign is flipped so local y = -scaledHeight/2, the top of the screen, gives 1.
		return -y / scaledHeight * 2;
	}
}
