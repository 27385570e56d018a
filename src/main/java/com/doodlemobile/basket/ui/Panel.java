/*
 * Groups child views under one rotation about the panel's centre. layout sizes the panel to cover
 * both its layout size and its largest child. onLayout sends the centre to the ResourceLoader as
 * float bits, and invoke stores them. Drawing brackets the children's commands with pre- and
 * post-render commands: preRender pushes a translate and rotate onto the MatrixStack and
 * postRender pops them. localX and localY map a touch point into that rotated frame.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.Callback;
import com.doodlemobile.basket.CommandPool;
import com.doodlemobile.basket.RenderDelegate;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.math.MathUtil;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GL;
import com.doodlemobile.basket.resource.ResourceLoader;

public class Panel extends UIViewGroup implements Callback,
	RenderDelegate {

	private float centerX = 0;
	private float centerY = 0;
	private float drawRotation = 0;
	protected ResourceLoader notifier;
	
	public Panel(ResourceLoader notifier) {
		this.notifier = notifier;
	}
	
	public Panel(ResourceLoader notifier, AttributeSet set) {
		super(set);
		this.notifier = notifier;
		drawRotation = rotation;
	}

    public final void layout() {
    	// The children array and count are copied into locals for the loop.
    	View2[] children = this.children; 
		int n = childCount; 
    	float layoutWidth = getLayoutWidth();
		float layoutHeight = getLayoutHeight();
		for (int i = 0; i < n; i++) {
			View2 v = children[i];
			v.layout();
			// Example: a layout width of 100 with children 80 and 120 wide gives a panel 120 wide.
			layoutWidth = Math.max(layoutWidth, v.getWidth());
			layoutHeight = Math.max(layoutHeight, v.getHeight());
		}
		setSize(layoutWidth, layoutHeight);
	}
	
	public void invoke(int method, int arg1, Object arg2) {
		switch (method) {
		case 0:
			centerX = Float.intBitsToFloat(arg1);
			break;
		case 1:
			centerY = Float.intBitsToFloat(arg1);
			break;
		case 2:
			drawRotation = Float.intBitsToFloat(arg1);
			break;
		}
	}

	@Override	
	public void preRender(GL gl, MatrixStack stack) {
		// The push must be matched by the pop in postRender, and draw submits the two around the
		// children.
		stack.push();
		stack.translate(centerX, centerY);
		stack.rotate(drawRotation);
	}
	
	@Override
	public void postRender(GL gl, MatrixStack stack) {
		stack.pop();
	}
	
	@Override
	public void draw(RenderQueue renderCommands) {
		if (visible) {
			CommandPool.submitPreRender(renderCommands, this);
			super.draw(renderCommands);
			CommandPool.submitPostRender(renderCommands, this);
		}
	}
	
	@Override
    protected void onLayout(boolean changed, float l, float t, float r, float b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
    		// Despite the names these are the centre coordinates: l = 0 and r = 200 give 100.
    		float width = (l + r) / 2;
    		float height = (t + b) / 2;		
    		notifier.enqueue(this, 0, Float.floatToIntBits(width), null);
    		notifier.enqueue(this, 1, Float.floatToIntBits(height), null);
        }
    }
    
	@Override
	protected final float localX(float touchX, float touchY) {
		// The touch is taken relative to the panel centre and rotated by the view's rotation; with
		// rotation 0 this is just touchX minus the centre x.
		float px = (left + right) / 2;
		float py = (bottom + top) / 2;
		float dx = touchX - px;
		float dy = touchY - py;
		return dx * MathUtil.cos(rotation) + dy * MathUtil.sin(rotation);
	}

	@Override
	protected float localY(float touchX, float touchY) {
		// This is the second row of the same rotation as localX; with rotation 0 it returns touchY
		// minus the centre y.
		float px = (left + right) / 2;
		float py = (bottom + top) / 2;
		float dx = touchX - px;
		float dy = touchY - py;
		return -dx * MathUtil.sin(rotation) + dy * MathUtil.cos(rotation);
	}
}
