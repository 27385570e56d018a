/*
 * Background layer that draws one image, optionally scaled to fill the view and repeated along x
 * and/or y so it covers the visible area as the camera moves. The constructor reads the image,
 * fill mode, anchor, scale, repeat and colour from the XML attributes. onResize turns those into
 * an image size, an integer tile size and an anchored offset. drawContent then uses the offset and
 * the camera position for this layer to choose a range of tiles, and queues one pooled RenderItem
 * per tile. onResize must run before drawing, because the view and tile sizes stay zero until
 * then.
 */
package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.BitmapTexture;
import com.doodlemobile.basket.resource.ResourceLoader;

public final class TiledBackground extends Layer {
	/**
	 * 0 keeps the texture's own size, 1 fits the width, 2 fits the height, and 3 stretches to the
	 * whole scene.
	 */
	private int fillMode = 0;
	private BitmapTexture texture;
	/**
	 * Origin is a fraction of the view and pivot a fraction of the image, both measured from the
	 * centre, so -0.5 is the left or top edge and 0.5 the other edge.
	 */
	private float pivotX, pivotY;
	private float originX, originY;
	private float scaleFactorY;
	private float scaleFactorX;
	private boolean repeatX = false;
	private boolean repeatY = false;
	private float viewWidth;
	private float viewHeight;
	private int tileWidth;
	private int tileHeight;
	private StaticImageNode imageData;
	public TiledBackground(ResourceLoader resources, AttributeSet attrs) {
		super(resources, attrs);

		int imageId = attrs.getAttributeResourceValue(null, "image", -1);

		// Without an image attribute there is no texture, so width and height stay 0 in onResize.
		if (imageId == -1){
			imageData = new StaticImageNode(resources);

		} else {
			this.texture = BitmapTexture.load(resources, imageId);
			imageData = new StaticImageNode(resources, texture);
		}
		// An unknown or absent mode leaves fillMode at 0.
		String str = attrs.getAttributeValue(null, "mode");
		if(str!=null) {
			if(str.equals("fill_width")){
				fillMode = 1;
			}else if(str.equals("fill_height")) {
				fillMode = 2;
			}else if(str.equals("fill_scene")) {
				fillMode = 3;
			}
		}
		str = attrs.getAttributeValue(null, "anchor");
		if(str!=null) {
			if(str.equals("left")){
				setAnchor(1);
			}else if(str.equals("bottom")) {
				setAnchor(2);
			}else if(str.equals("lefttop")) {
				setAnchor(3);
			}
		}
		float sf = attrs.getAttributeFloatValue(null, "scale", 1);
		// The per-axis values fall back to the shared one; for example, scale="2" alone gives 2 on
		// both axes.
		scaleFactorX = attrs.getAttributeFloatValue(null, "scalex", sf);
		scaleFactorY = attrs.getAttributeFloatValue(null, "scaley", sf);
		boolean repeat = attrs.getAttributeBooleanValue(null, "repeat", false);
		// Same fallback as the scale: repeat sets both axes unless repeatx or repeaty overrides
		// it.
		repeatX = attrs.getAttributeBooleanValue(null, "repeatx", repeat);
		repeatY = attrs.getAttributeBooleanValue(null, "repeaty", repeat);
		imageData.colorR = attrs.getAttributeFloatValue(null, "red", 1);
		imageData.colorG = attrs.getAttributeFloatValue(null, "green", 1);
		imageData.colorB = attrs.getAttributeFloatValue(null, "blue", 1);
		imageData.colorA = attrs.getAttributeFloatValue(null, "alpha", 1);
	}
	
	/**
	 * Sets where the image sits in the view (origin) and which point
	 * of the image is placed there (pivot).
	 * @param mode 0 centre, 1 left, 2 bottom, 3 left top.
	 */
	private void setAnchor(int mode) {
		switch (mode) {
		case 0:
			originY = 0;
			originX = 0;
			pivotY = 0;
			pivotX = 0;
			break;
		case 1:
			originX = -0.5f;
			pivotX = -0.5f;
			originY = 0;
			pivotY = 0;
			break;
		case 2:
			originX = 0;
			pivotX = 0;
			originY = 0.5f;
			pivotY = 0.5f;
			break;
		case 3:
			originX = -0.5f;
			pivotX = -0.5f;
			originY = -0.5f;
			pivotY = -0.5f;
			break;
		default:
			break;
		}
	}
	
	@Override
	public final void update() {
		// Runs on each update call, not only once.
		if(texture!=null)
			texture.reload();
	}

	@Override
	public final void onResize(float sceneWidth, float sceneHeight) {
		super.onResize(sceneWidth, sceneHeight);
		this.viewWidth = sceneWidth;
		this.viewHeight = sceneHeight;
		// Stay 0 when there is no texture, so mode 0 gives a zero tile size and the tiling loops
		// are skipped.
		float width = 0, height = 0;
		if(texture!=null) {
			width = texture.getWidth();
			height = texture.getHeight();
		}
		switch (fillMode) {
		case 0:
			imageData.scaleX = width;
			imageData.scaleY = height;
			break;
		case 1:
			imageData.scaleX = viewWidth;
			// Keeps the aspect ratio; for example, a 400x200 texture in an 800-wide view gives 800
			// by 400.
			imageData.scaleY = viewWidth * height / width;
			break;
		case 2:
			imageData.scaleX = viewHeight * width / height;
			imageData.scaleY = viewHeight;
			break;
		case 3:
			imageData.scaleX = viewWidth;
			imageData.scaleY = viewHeight;
			break;
		default:
			break;
		}
		// The extra scale applies after the fill mode, so with fill_scene and scale 2 the image is
		// twice the view.
		imageData.scaleX *= scaleFactorX;
		imageData.scaleY *= scaleFactorY;
		// Truncated to int, because the tiles step by whole units in drawContent.
		tileWidth = (int) imageData.scaleX;
		tileHeight = (int) imageData.scaleY;
		// With anchor left, a view 800 wide and an image 400 wide: relX = -0.5*800 - (-0.5*400) =
		// -200. The image spans -400 to 0, so its left edge meets the view's left edge.
		float relX = (originX * viewWidth - pivotX * imageData.scaleX);
		float relY = (originY * viewHeight - pivotY * imageData.scaleY);
		imageData.setPosition(relX,	relY);
	}

	@Override
	public final void draw(RenderQueue queue) {
		drawContent(queue);
	}

	@Override
	public final void drawContent(RenderQueue queue) {
		float cameraX = 0;
		float cameraY = 0;
		Camera2 camera = this.camera;
		if(camera!=null) {
			// Camera offset for this layer, derived from its cameraFactor and cameraBase values;
			// with no camera the layer is drawn as if the camera sat at 0,0.
			cameraX = camera.transformX(cameraFactorX, cameraBaseX);
			cameraY = camera.transformY(cameraFactorY, cameraBaseY);
		}
		// With repeat off on an axis, its range stays 0..0, so exactly one tile is drawn on that
		// axis.
		int minTileX = 0, maxTileX = 0, minTileY = 0, maxTileY = 0;
		
		float w = this.viewWidth;
		float h = this.viewHeight;
		float offsetX = imageData.getPosX();
		float offsetY = imageData.getPosY();
		// Widen the tile range until the visible area is covered
		if(repeatX && tileWidth > 0) {
			// Starts at the tile nearest the camera and grows outward until a tile edge passes
			// each view edge. For example, with tile 400, view 800, offset 0 and camera 0, min
			// goes from 0 to -1 (-600 < -400) and max goes to 1 (600 > 400), so tiles -1..1 cover
			// -600..600.
			int tileX = Math.round(cameraX/tileWidth);
			minTileX = tileX;
			maxTileX = tileX;

			while(tileWidth*minTileX+offsetX-tileWidth/2 >= cameraX-w/2) {
				minTileX--;
			}
	
			while(tileWidth*maxTileX+offsetX+tileWidth/2 <= w/2+cameraX) {
				maxTileX++;
			}
		}
		if(repeatY && tileHeight > 0) {
			int tileY = Math.round(cameraY/tileHeight);
			minTileY = tileY;
			maxTileY = tileY;
			
			while(tileHeight*minTileY+offsetY-tileHeight/2 >= cameraY-h/2) {
				minTileY--;
			}
			
			while(tileHeight*maxTileY+offsetY+tileHeight/2 <= h/2+cameraY) {
				maxTileY++;
			}
		}

		for (int i = minTileX; i <= maxTileX; i++) {
			for (int j = minTileY; j <= maxTileY; j++) {
				// Uses the shared Actor free list, so these items are recycled like sprite items.
				RenderItem item = Actor.obtain();
	    		item.drawable = imageData.image;
				// Tile i sits i tile widths from the anchored offset, shifted by the camera.
				item.translateX = tileWidth * i + offsetX - cameraX;
				item.translateY = tileHeight * j + offsetY - cameraY;
				item.scaleX = imageData.scaleX;
				item.scaleY = imageData.scaleY;
				item.colorR = imageData.colorR;
				item.colorG = imageData.colorG;
				item.colorB = imageData.colorB;
				item.colorA = imageData.colorA;
	    		
	    		queue.addCommand(item);
			}
		}
	}
}
