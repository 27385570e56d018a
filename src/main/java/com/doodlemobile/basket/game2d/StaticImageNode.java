/*
 * Actor that draws one texture through a StaticImageDrawable. draw fills a pooled RenderItem with
 * the actor's position relative to the camera, plus its rotation, scale and colour. invoke swaps
 * the texture when a queued command runs, and onKilled releases the texture passed to the
 * constructor.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.Callback;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.BitmapTexture;
import com.doodlemobile.basket.graphics.StaticImageDrawable;
import com.doodlemobile.basket.resource.ResourceLoader;

public final class StaticImageNode extends Actor implements Callback {
	StaticImageDrawable image;
	private BitmapTexture imageData;
	
	public float colorR = 1;
	public float colorG = 1;
	public float colorB = 1;
	public float colorA = 1;
	
	public StaticImageNode(ResourceLoader resources) {
		super(resources);
		image = new StaticImageDrawable();
	}
	
	public StaticImageNode(ResourceLoader resources, BitmapTexture imageData) {
		super(resources);
		image = new StaticImageDrawable(imageData);
		if (imageData != null) {
			// The scale starts at the texture's size, e.g. 64 by 32.
			scaleX = imageData.getWidth();
			scaleY = imageData.getHeight();
		}
		this.imageData = imageData;
	}
	
	@Override
	public final void invoke(int code, int value, Object payload) {
		// The code and value are ignored; the payload is cast to a texture.
		if (image != null)
			image.setTexture((BitmapTexture)payload);
	}
	
	@Override
	public final void draw(RenderQueue renderQueue, Camera2 camera) {
		if (image != null) {
			RenderItem data = obtain();
			data.drawable = this.image;
			data.translateX = distanceXFrom(camera);
			data.translateY = distanceYFrom(camera);
			data.rotation = rotation;
			data.scaleX = scaleX;
			data.scaleY = scaleY;
			data.colorR = colorR;
			data.colorG = colorG;
			data.colorB = colorB;
			data.colorA = colorA;
			renderQueue.addCommand(data);
		}
	}
	
	@Override
	public final void onKilled() {
		// Only the texture given to the constructor is released; one set later through invoke is
		// not.
		if (imageData != null)
			imageData.release();
	}
}
