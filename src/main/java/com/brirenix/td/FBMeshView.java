/*
 * Draws a 3D mesh, loaded from the mesh attribute, that spins slowly about its y axis at the
 * centre of the view's bounds. The spin angle and the centre offsets are computed in update and
 * onLayout. They are handed to context.enqueue as float bits with this view as the callback, and
 * invoke stores each one by its tag for draw(GL, MatrixStack) to read. Scale and colour come from
 * attributes, each defaulting to 1.
 */
package com.brirenix.td;

import android.util.AttributeSet;

import com.doodlemobile.basket.Callback;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.FBMesh;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GL;
import com.doodlemobile.basket.resource.Drawable;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.ui.View2;

public class FBMeshView extends View2 implements Drawable,Callback {
	private FBMesh mesh;
	private float scaleX,scaleY,red,green,blue,alpha;
	private ResourceLoader context;
	private float offsetX;
	private float offsetY;
	private float angle = 0;
	private float rotation5;
	public FBMeshView(ResourceLoader context,AttributeSet atts){
		super( atts);
		this.context = context;
		int id = atts.getAttributeResourceValue(null, "mesh", -1);
		// Without a mesh attribute, mesh stays null and the GL draw does nothing.
		if(id!=-1)
		mesh = FBMesh.load(context.openStream(id));
		scaleX = atts.getAttributeFloatValue(null, "sx", 1);
		scaleY = atts.getAttributeFloatValue(null, "sy", 1);
		red = atts.getAttributeFloatValue(null,"red",1);
		green = atts.getAttributeFloatValue(null,"green",1);
		blue = atts.getAttributeFloatValue(null,"blue",1);
		alpha = atts.getAttributeFloatValue(null,"alpha",1);
	}
	@Override
	public void prepare() {
		
	}

	@Override
	public void invoke(int tag, int x, Object obj) {
		switch(tag){
		case 0:
			rotation5=Float.intBitsToFloat(x);
			break;
		case 2:
			offsetX=Float.intBitsToFloat(x);
			break;
		case 3:
			offsetY=Float.intBitsToFloat(x);
			break;
		}
	}
	@Override
	public void update(long timeElapsed) {
		if(visible){
			angle+=.0003f*timeElapsed;
			// At .0003 per time unit, an update of 16 adds .0048. Wrapping at 4π keeps the value
			// bounded.
			if(angle>4*3.1415927f) angle-=4*3.1415927f;
			context.enqueue(this, 0, Float.floatToIntBits(angle), null);
			
		}
	}
	@Override
	public void draw(RenderQueue renderQueue) {
		if(visible)
		renderQueue.addCommand(this);
	}

	@Override
	protected void onLayout(boolean changed, float l, float t, float r, float b) {
		super.onLayout(changed,l, t, r, b);
		if (changed) {
			// The centre of the bounds is rounded to whole units before it is sent.
			float x = Math.round((l + r) / 2f);
			float y = Math.round((t + b) / 2f);
			context.enqueue(this, 2, Float.floatToIntBits(x), null);
			context.enqueue(this, 3, Float.floatToIntBits(y), null);
		}
	}
	@Override
	public void draw(GL gl,MatrixStack ms) {
		if(mesh!=null) {
				 ms.push();
				ms.translate(offsetX,offsetY);
				// The y scale is negated, which flips the mesh vertically, before a fixed tilt
				// about x and the spin about y are applied.
				ms.scale(scaleX,-scaleY);
				ms.rotate(1,0,0.47123894f);
				ms.rotate(0,1,-rotation5);
				// Colour is premultiplied by alpha, so red 1 with alpha .5 passes .5.
				mesh.draw(ms, red*alpha, green*alpha, blue*alpha,alpha);
				ms.pop();
			}
	}

}
