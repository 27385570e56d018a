/*
 * Draws a menu background: while the full-screen texture is active it is faded in by brightness,
 * otherwise the screen is cleared to black. Then nine copies of a ray texture are drawn on a
 * circle around the centre. onRender queues the object as a draw command, onMapChanged attaches
 * the ray texture and restarts the fade, and onPause releases both textures. The fade and the
 * rotation advance a fixed step per drawn frame, not per elapsed time.
 */
package com.brirenix.td;

import com.doodlemobile.basket.math.MathUtil;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.util.Util;

import javax.microedition.khronos.opengles.GL10;

public final class RayBackground implements com.doodlemobile.basket.resource.Listener, com.doodlemobile.basket.resource.Drawable {
	private Main game;
	private float screenWidth = 800;
	private float screenHeight = 480;
	private com.doodlemobile.basket.graphics.BitmapTexture fadeTexture;
	private com.doodlemobile.basket.graphics.BitmapTexture rayTexture;
	private float fade = 0;
	
	public RayBackground(Main game, com.doodlemobile.basket.resource.ResourceLoader resMgr)
	{
		this.fadeTexture = com.doodlemobile.basket.graphics.BitmapTexture.load(resMgr, R.drawable.menubg);
		this.rayTexture = com.doodlemobile.basket.graphics.BitmapTexture.load(resMgr, R.drawable.loading);
		this.game = game;
	}
	
	@Override
	public void prepare() {		
	}

	@Override
	public void onSizeChanged(int width, int height) {
		screenWidth = width;
		screenHeight = height;		
	}

	@Override
	public void onMapChanged(com.doodlemobile.basket.opengl.GL gl) {
		rayTexture.attach(gl);
		fade = 0;
	}

	@Override
	public void onRender(com.doodlemobile.basket.RenderQueue renderer) {
		renderer.addCommand(this);
	}

	private float angle = 0;
	@Override
	public void draw(com.doodlemobile.basket.opengl.GL gl, MatrixStack matrix) {
		matrix.scaleTo(screenWidth, screenHeight);
		
		if(fadeTexture.isActive())
		{
			// At 0.048 per frame the brightness reaches 1 on frame 21 and is clamped there.
			fade += 0.048f;
			
			if(fade > 1)
				fade = 1;
			
			Util.nativeRenderRect1(matrix.getMatrix(), fadeTexture.getTextureId(), fade, fade, fade, 1,
				-0.5f * screenWidth, -0.5f * screenHeight, screenWidth, screenHeight,
				fadeTexture.getMinU(), fadeTexture.getMinV(), fadeTexture.getMaxU(), fadeTexture.getMaxV());
		}
		else
		{
			fade = 0;
			
			gl.glClearColor(0, 0, 0, 0);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		}
		
		float w = rayTexture.getWidth();
		float h = rayTexture.getHeight();
		
		float minS = rayTexture.getMinU();
		float minT = rayTexture.getMinV();
		float maxS = rayTexture.getMaxU();
		float maxT = rayTexture.getMaxV();
		
		// The rotation wraps at 2π, so one full turn takes about 131 frames.
		angle += 0.048f;
		if(angle > 6.2831855f)
			angle -= 6.2831855f;
		
		// nine rays around the centre, brightness follows the rotating angle
		for(int i = 0; i < 9; ++i)
		{
			// Rays sit 2π/9 apart on a radius-30 circle, starting straight up.
			float f = i * 0.69813174f;
			float cx = MathUtil.sin(f) * 30;
			float cy = -MathUtil.cos(f) * 30;
			
			f = f - angle;
			if(f < 0)
				f += 6.2831855f;
			
			float rp = 0;
			
			// Brightness rises from 0.5 to 1 as f goes from 0 to 2, falls back to 0.5 by f = 3,
			// and stays 0.5 otherwise; e.g. f = 1 and f = 2.5 both give 0.75.
			if(f < 2)
			{
				rp = 0.5f + f / 4f;
			}
			else if(f < 3)
				rp = 2f - f / 2f;
			else
				rp = 0.5f;
			
			Util.nativeRenderRect1(matrix.getMatrix(), rayTexture.getTextureId(), rp, rp, rp, 1,
					-0.5f * w + cx, -0.5f * h + cy, w, h,
					minS, minT, maxS, maxT);
		}
	}

	@Override
	public void onPause() {
		fadeTexture.release();
		rayTexture.release();
	}
}
