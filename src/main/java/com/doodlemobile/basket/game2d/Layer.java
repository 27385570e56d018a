/*
 * Base for one drawn layer of a Scene. The XML constructor reads an id plus a camera factor and
 * base for each axis. setCamera keeps the camera at once and queues BIND_CAMERA, so boundCamera is
 * set only when the loader runs that command. draw wraps drawContent between pre-render and
 * post-render commands, and those callbacks push the bound camera's transform and then pop it. The
 * update, resize, touch and attribute hooks do nothing here.
 */
package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;

import com.doodlemobile.basket.CommandPool;
import com.doodlemobile.basket.Callback;
import com.doodlemobile.basket.RenderDelegate;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GL;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.util.TouchEvent;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Layer implements Callback, RenderDelegate {
	private static final int BIND_CAMERA = 4097;
	
	private ResourceLoader resources;	
	protected Scene scene;
	protected int layerId = -1;
	
	protected Camera2 camera;
	protected Camera2 boundCamera;
	public float cameraFactorX = 1.0f;
	public float cameraFactorY = 1.0f;
	
	public float cameraBaseX = 0.0f;
	public float cameraBaseY = 0.0f;
	
	private Layer(ResourceLoader resources) {
		this.resources = resources;
	}
	
	public Layer(ResourceLoader resources, AttributeSet attributeSet) {
		this(resources);
		layerId = attributeSet.getAttributeResourceValue(null, "id", -1);
		// camera_factory is the default for both axes. For example, camera_factory=0.5 with only
		// camera_factoryy=1 gives factors of 0.5 and 1.
		float factor = attributeSet.getAttributeFloatValue(null, "camera_factory", 1.0f);
		cameraFactorX = attributeSet.getAttributeFloatValue(null, "camera_factoryx", factor);
		cameraFactorY = attributeSet.getAttributeFloatValue(null, "camera_factoryy", factor);
		cameraBaseX = attributeSet.getAttributeFloatValue(null, "camera_basex", cameraBaseX);
		cameraBaseY = attributeSet.getAttributeFloatValue(null, "camera_basey", cameraBaseY);
	}
		
	public float normalizeX(float value) {
		throw new RuntimeException("not impl");
	}
	
	public float normalizeY(float value) {
		throw new RuntimeException("not impl");
	}
	
	protected void onUpdate(long dt) {
	}
	
	@Override
	public final void invoke(int code, int value, Object payload) {
		switch (code) {
		case BIND_CAMERA:
			// preRender and postRender read this field, not camera.
			boundCamera = (Camera2)payload;
			break;
		}
	}
	
	public void update() {
	}

	public void draw(RenderQueue queue) {
		// The pre-render and post-render commands bracket the content, so everything drawContent
		// queues is drawn inside the camera transform.
		CommandPool.submitPreRender(queue, this);
		drawContent(queue);
		CommandPool.submitPostRender(queue, this);
	}
	
	public final void setCamera(Camera2 camera) {
		resources.enqueue(this, BIND_CAMERA, 0, camera);
		this.camera = camera;
	}

	protected void drawContent(RenderQueue queue) {
	}

	@Override
	public final void preRender(GL context, MatrixStack matrixStack) {
		if (boundCamera != null) {
			// applyTransform pushes the matrix stack; postRender pops it under the same null
			// check.
			boundCamera.applyTransform(matrixStack, cameraFactorX, cameraFactorY, cameraBaseX, cameraBaseY);
		}
	}

	@Override
	public final void postRender(GL context, MatrixStack matrixStack) {
		if (boundCamera != null) {
			matrixStack.pop();
		}
	}
	
	public final int getLayerId() {
		return layerId;
	}
	
	public final Scene getScene() {
		return scene;
	}
	
	public void onResize(float newW , float newH) {		
	}
	
	public boolean onTouch(TouchEvent event) {
		return false;
	}

	public boolean dispatchTouch(TouchEvent event) {
		// Scene sends touches through this method; here it just forwards to onTouch.
		return this.onTouch(event);
	}

	protected void loadAttributes(XmlPullParser parser, AttributeSet attributeSet) throws IOException, XmlPullParserException {
		
	}
}
