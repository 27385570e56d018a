/*
 * Shows a frame-based animation as a view that keeps two copies of its drawing state. Setters and
 * the update and layout callbacks write the caller-side fields. They also send each change to the
 * ResourceLoader as an integer method code plus an argument, with floats packed by
 * Float.floatToIntBits. invoke decodes those same codes into the fields that draw(GL, MatrixStack)
 * reads. update advances the AnimationPlayer and forwards only changes of tile, and
 * draw(RenderQueue) queues the view only once a tile is known.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.Callback;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.graphics.AnimationPlayer;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GL;
import com.doodlemobile.basket.resource.Drawable;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.ui.action.Colorable;

public class AnimationView extends View2 implements Drawable, Callback, Colorable {
	/**
	 * Stays null when the attribute constructor finds no animation resource; every player call
	 * below checks for that.
	 */
	protected AnimationPlayer player;			
    private ResourceLoader notifier;
	private Animation animation;
	private int frame;
	private float posX;
	private float posY;
	/**
	 * Stays -1 until the player reports a tile; it suppresses repeated frame commands and keeps
	 * draw(RenderQueue) from queueing before the first tile.
	 */
	private int lastFrame = -1;	
	
	/**
	 * Caller-side colour returned by the getters; the values applied through invoke and used for
	 * drawing are the anim fields below.
	 */
	private float red = 1;
	private float green = 1;
	private float blue = 1;
	private float alpha = 1;
	
	private float scaleX = 1;
	private float scaleY = 1;
	
	/**
	 * Starts from the inherited rotation and afterwards changes only through method code 10.
	 */
	private float drawRotation;
	
	public AnimationView(ResourceLoader notifier, AttributeSet set) {
		super(set);
		this.notifier = notifier;
		drawRotation = rotation;
		
		// With the default -1, animation and player remain null, so the view never queues a draw
		// and getFrame returns -1.
		int animRes = set.getAttributeResourceValue(null, "animation", -1);
		if (animRes != -1) {
		    animation = Animation.load(notifier, animRes);													    
		    player = animation.createPlayer();
		    int action = set.getAttributeResourceValue(null, "action", -1);
		    player.setAnimation(action);
		}
		
		// Both copies are assigned directly so the attribute colours are drawn without waiting for
		// queued commands.
		red = animRed = set.getAttributeFloatValue(null, "red", 1);
		green = animGreen = set.getAttributeFloatValue(null, "green", 1);
		blue = animBlue = set.getAttributeFloatValue(null, "blue", 1);
		alpha = animAlpha = set.getAttributeFloatValue(null, "alpha", 1);
	}
	
	public final void prepare() {
	}
	
	/**
	 * Does not call super(set), so colours, scale and rotation keep their field defaults.
	 */
	public AnimationView(ResourceLoader notifier, Animation animation) {
		this.animation = animation;
		player = animation.createPlayer();		
        this.notifier = notifier;
    }

    private float animRed = 1;
	private float animGreen = 1;
	private float animBlue = 1;
	private float animAlpha = 1;
		
	public final void setAlpha(float a) {
		alpha = a;
        // Code 7 is decoded in invoke into animAlpha, the value draw uses.
        notifier.enqueue(this, 7, Float.floatToIntBits(a), null);
    }
	
	public final void setColor(float r, float g, float b) {
		red = r;
        green = g;
        blue = b;
		notifier.enqueue(this, 4, Float.floatToIntBits(r), null);
        notifier.enqueue(this, 5, Float.floatToIntBits(g), null);
        notifier.enqueue(this, 6, Float.floatToIntBits(b), null);
    }
	
	/**
	 * arg1 carries either a plain int or float bits, depending on the code, and arg2 carries
	 * objects; unlisted codes are ignored.
	 */
	public final void invoke(int method, int arg1, Object arg2) {
		switch (method) {
		case 0: animation = (Animation) arg2; break; // SetAnimation
		case 1: frame = arg1; break; // SetFrame
		case 2: posX = Float.intBitsToFloat(arg1); break; // SetX
		case 3: posY = Float.intBitsToFloat(arg1); break; // SetY
		case 4: animRed = Float.intBitsToFloat(arg1); break; // SetRed
		case 5: animGreen = Float.intBitsToFloat(arg1); break; // SetGreen
		case 6: animBlue = Float.intBitsToFloat(arg1); break; // SetBlue
		case 7: animAlpha = Float.intBitsToFloat(arg1); break; // SetAlpha
		case 8: scaleX = Float.intBitsToFloat(arg1); break;
		case 9: scaleY = Float.intBitsToFloat(arg1); break;
		case 10: drawRotation = Float.intBitsToFloat(arg1); break;
        }
	}
	
	@Override
	public void update(long delta) {
		// Example: tiles 3, 3, 4 over three updates enqueue frame commands for 3 and 4 only. A
		// tile of -1 resets lastFrame, which stops draw from queueing, and sends no command.
		if (player != null) {
            player.update(delta);
            int tile = player.getTile();
            if (tile != lastFrame) {
            	lastFrame = tile;        
            	if (tile != -1) {
            		notifier.enqueue(this, 1, tile, null);
            	}
            }				        
        }
        super.update(delta);
	}
	
	public void draw(RenderQueue renderCommands) {
		// lastFrame != -1 ensures a tile has been reported before the view adds itself to the
		// queue.
		if (visible && player != null && lastFrame != -1) {
			renderCommands.addCommand(this);
		}
	}	
	
	@Override
    protected void onLayout(boolean changed, float l, float t, float r, float b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
    		// The centre is rounded to a whole pixel: l = 10 and r = 25 give 17.5, which rounds to
    		// 18. These locals shadow the posX and posY fields.
    		float posX = Math.round((l + r) / 2.0f);
    		float posY = Math.round((t + b) / 2.0f);
    		notifier.enqueue(this, 2, Float.floatToIntBits(posX), null);
    		notifier.enqueue(this, 3, Float.floatToIntBits(posY), null);
        }
        
        // Scale is resent on every layout pass while layoutParams is set, not only when the bounds
        // changed.
        if (layoutParams != null) {
        	notifier.enqueue(this, 8, Float.floatToIntBits(layoutParams.scaleX), null);
    		notifier.enqueue(this, 9, Float.floatToIntBits(layoutParams.scaleY), null);
        }
    }

	/**
	 * The transform is translated to the centre, then scaled, then rotated, and push and pop keep
	 * it from leaking into later draws.
	 */
	public final void draw(GL gl, MatrixStack stack) {
		if (animation != null) {
			stack.push();
			stack.translate(posX, posY);
			stack.scale(scaleX, scaleY);
			stack.rotate(drawRotation);
		    animation.draw(stack, frame, animRed, animGreen, animBlue, animAlpha);
		    stack.pop();
		}
	}
	
	public final void setSpeed(int speed) {
    	if (player != null) {
    		player.setProperty(AnimationPlayer.PROP_SPEED, speed);
    	}
    }
	
	/**
	 * The value selects an animation on the player, not a tile, and it matches what getFrame
	 * returns.
	 */
	public void setFrame(int frame) {
    	if (player != null) {
    		player.setAnimation(frame);
    	}
    }
	
	public final int getFrame() {
		return player == null ? -1 : player.getAnimationId();
	}
	
	public final void onEnter() {
		if (animation != null) {
			animation.reload();
		}
	}

	/**
	 * These getters return the caller-side values, which are updated at once, not the values
	 * invoke has applied.
	 */
	public final float getRed() {
		return red;
	}

	public final float getGreen() {
		return green;
	}

	public final float getBlue() {
		return blue;
	}

	public final float getAlpha() {
		return alpha;
	}
}
