/*
 * Top-level component that owns an ordered array of layers and drives them. It passes size
 * changes, time updates, the camera and touches on to the layers. At render time it brackets all
 * layer draw commands with a push of a matrix scaled to the scene size and a matching pop. On a
 * down event, touches go to the layers from last to first, and the layer that accepts the event
 * receives the rest of that gesture until up or cancel.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.CommandPool;
import com.doodlemobile.basket.Component;
import com.doodlemobile.basket.RenderDelegate;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GL;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.util.TouchEvent;

public class Scene extends Component implements RenderDelegate {
	private static final int ACTION_DOWN = 0;
	private static final int ACTION_UP = 1;
	private static final int ACTION_CANCEL = 3;
	
	protected Layer[] layers = null;
	protected float width = -1;
	protected float height = -1;
	protected Camera2 camera;
	private boolean sizeChanged = false;
	
	protected Layer focusedLayer;
	
	public Scene(ResourceLoader owner) {
		super(owner);
		// Gives the scene a positive size, so onResize adopts the window size only after a
		// negative size has been set.
		setSize(800, 480);
	}
	
	public final float normalizeX(float value) {
		// Maps a length to units in which the scene width spans 2: 400 on an 800-wide scene gives
		// 1.
		return value / this.width * 2;
	}
	
	public final float normalizeY(float value) {
		return value / this.height * 2;
	}
	
	@Override
	public void onUpdate() {
		if (layers != null) {
			for (Layer layer : layers) {
				layer.update();
			}
		}
	}
	
	public void setSize(float width, float height) {
		if (this.width != width || this.height != height) {
			this.width = width;
			this.height = height;
			// Layers learn of the change on the next onTime, not here.
			sizeChanged = true;
		}
	}
	
	@Override
	public void onResize(int newW, int newH) {
		if (width < 0 || height < 0) {
			setSize(newW, newH);
		}
	}

	@Override
	public void onTime(long dt) {
		if (sizeChanged && layers != null) {
			for (int k = 0; k < layers.length; k++) {
				layers[k].onResize(width, height);
			}
			// Cleared after one pass, so layers are resized once per change.
			sizeChanged = false;
		}

		if (layers != null) {
			for (int k = 0; k < layers.length; k++) {
				layers[k].onUpdate(dt);
			}
		}
	}
	
	public final void setCamera(Camera2 camera) {
		this.camera = camera;
		if (layers != null) {
			for (int k = 0; k < layers.length; k++)
				layers[k].setCamera(camera);
		}
	}

	@Override
	public final void preRender(GL context, MatrixStack matrixStack) {
		matrixStack.push();
		// postRender pops this push after all layer commands have run.
		matrixStack.scaleTo(width, height);
	}

	@Override
	public void onRender(RenderQueue queue) {
		if (layers == null) {
			return;
		}
		
		CommandPool.submitPreRender(queue, this);
		final Layer[] localLayers = layers;
		int i = 0;
		int len = localLayers.length;
		
		for (; i < len; ++i) {
			localLayers[i].draw(queue);
		}
		CommandPool.submitPostRender(queue, this);
	}
	
	@Override
	public final void postRender(GL context, MatrixStack matrixStack) {
		matrixStack.pop();
	}

	public final void setLayers(Layer[] layers) {
		this.layers = layers;
		if (layers != null) {
			for (int k = 0; k < layers.length; k++) {
				layers[k].onResize(width, height);
				// Each layer gets the current size, the camera and a back-reference to this scene
				// as it is attached.
				layers[k].setCamera(camera);
				layers[k].scene = this;
			}
		}
	}
	
	protected final void setTouchBounds(TouchEvent event) {
		if (width > 0 && height > 0) {
			event.setViewSize(width, height);
		}
	}

	@Override
	public boolean onTouch(TouchEvent event) {
		int touchEvent = event.getAction();
		setTouchBounds(event);
		if (touchEvent == ACTION_DOWN) {
			if (focusedLayer != null) {
				focusedLayer = null;
			}

			// Checks the last layer first; the first layer to accept the down event keeps focus
			// for the gesture.
			for (int k = layers == null ? -1 : layers.length - 1; k >= 0; --k) {
				Layer layer = layers[k];
				if (layer != null && layer.dispatchTouch(event)) {
					focusedLayer = layer;
					return true;
				}
			}
		}
		
		boolean finished = false;
		if (touchEvent == ACTION_UP || touchEvent == ACTION_CANCEL) {			
			finished = true;					
		}
		
		Layer target = focusedLayer;
		if (target == null) {			
			// Unclaimed events, including a down that no layer accepted, go to the Component
			// handler.
			return super.onTouch(event);
		} else {
			if (finished) {
				// Focus is cleared before the final event is delivered, so the next gesture starts
				// fresh.
				focusedLayer = null;
			}
			return target.dispatchTouch(event);
		}
	}
}
