/*
 * Actor that draws one tile of an animation, tinted by colour and alpha. update advances the
 * animation player. draw copies the camera-relative position, rotation, scale, colour and current
 * tile into a pooled RenderItem and queues it, with the sprite as the drawable. When the queue is
 * processed, render reads those values back and draws from currentAnimation. setAnimation swaps
 * the player at once but only queues the animation change through the resource loader;
 * currentAnimation changes when the loader calls invoke with it.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.Callback;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.graphics.AnimationPlayer;
import com.doodlemobile.basket.graphics.Renderable;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.resource.ResourceLoader;

/**
 * Actor drawn from an animation, tinted by its red, green,
 * blue and alpha values.
 */
public class Sprite extends Actor implements Callback, Renderable {
	private Animation animation;
	protected AnimationPlayer animator;
	public float red = 1, green = 1, blue = 1, alpha = 1;
	/**
	 * The animation render draws from, set by the constructor or by invoke, and possibly different
	 * from animation until the queued callback runs.
	 */
	private Animation currentAnimation;
	
	public final void setFrame(int frame) {
		if(animator!=null) {
			animator.setAnimation(frame);
		}
	}
	
	public final void setProperty(int id, int value) {
		if(animator!=null) {
			animator.setProperty(id, value);
		}
	}
	
	public Sprite(ResourceLoader resources) {
		super(resources);
	}
	
	public Sprite(ResourceLoader resources, Animation animation) {
		super(resources);
		if(animation!=null) {
			this.currentAnimation = animation;
			this.animation = animation;
			animator = animation.createPlayer();
		}
	}

    @Override
    public final void invoke(int code, int value, Object payload) {
    	// Ignores the code and value; the payload must be an Animation, or the cast throws
    	// ClassCastException.
    	currentAnimation = (Animation) payload;
    }
    
    @Override
    public void update(long currentTime) {
        if (animator != null)
		animator.update(currentTime);

		super.update(currentTime);
	}
    
    public final void setAnimation(Animation animation) {
    	// Code 0 and value 0 carry no meaning here. Until the callback arrives, render keeps using
    	// currentAnimation while the new player already supplies tile indices. A null animation
    	// throws at createPlayer.
    	resources.enqueue(this, 0, 0, animation);
		animator = animation.createPlayer();
    	this.animation = animation;
    }
    
    @Override
    public void draw(RenderQueue queue, Camera2 camera) {
		// A tile of -1, or no animator, means nothing is queued this frame.
		int tile = -1;
    	if(animator!=null)
    		tile = animator.getTile();
    	
    	if (animator != null && tile != -1) {
    		RenderItem item = obtain();
    		item.drawable = this;
    		item.translateX = distanceXFrom(camera);
    		item.translateY = distanceYFrom(camera);
    		item.rotation = this.rotation;
    		item.scaleX = this.scaleX;
    		item.scaleY = this.scaleY;
    		item.colorR = red;
    		item.colorG = green;
    		item.colorB = blue;
    		item.colorA = alpha;
    		item.index = tile;
    		queue.addCommand(item);
		}
    }

	@Override
	public final void render(MatrixStack stack, Object data) {
		if(currentAnimation==null)
			return;
		RenderItem item = (RenderItem) data;
		float r = item.colorR;
		float g = item.colorG;
		float b = item.colorB;
		float a = item.colorA;
		// Colour is premultiplied by alpha; for example, red 1 with alpha 0.5 is passed as r 0.5
		// and a 0.5.
		currentAnimation.draw(stack, item.index, r*a, g*a, b*a, a);
	}
    
    public final int getFrameIndex() {
		// Without an animator these return -1, 0 and -1 as the "no frame" values.
		return animator==null?-1:animator.getAnimationId();
    }
    
    public final int getRowOffset() {
		return animator==null?0:animator.getRowOffset();
    }
    
	public final int getTile() {
    	return animator==null?-1:animator.getTile();
    }
}
