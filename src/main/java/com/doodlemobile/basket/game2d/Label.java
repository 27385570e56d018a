/*
 * Draws a text string through a TextLayout built from a BitmapFont, centred on the actor's
 * position. Setters change fields on the calling side right away and queue coded commands on the
 * ResourceLoader. When those commands run, invoke applies them to the layout and the tint fields,
 * and render draws with that tint.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.Callback;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.BitmapFont;
import com.doodlemobile.basket.graphics.Renderable;
import com.doodlemobile.basket.graphics.TextLayout;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.resource.ResourceLoader;

public class Label extends Actor implements Callback, Renderable {
	
	private static final int SET_TEXT = 0;
	private static final int SET_FONT = 1;
	private static final int SET_TINT_RED = 4;
	private static final int SET_TINT_GREEN = 5;
	private static final int SET_TINT_BLUE = 6;
	private static final int SET_TINT_ALPHA = 7;
	
	private float textWidth = 0;
	private float textHeight = 0;
	
	private CharSequence text;
	private TextLayout renderer;
	private BitmapFont font;
	
	private float colorRed = 1.0f;
	private float colorGreen = 1.0f;
	private float colorBlue = 1.0f;
	
	protected float alpha = 1.0f;
	
	private float tintRed = 1.0f;
	private float tintGreen = 1.0f;
	private float tintBlue = 1.0f;
	private float tintAlpha = 1.0f;
	
	/**
	 * Capacity passed to createLayout, both in the constructor and when SET_FONT builds a new
	 * layout.
	 */
	private int maxLength = 4;
	
	public Label(ResourceLoader resources, BitmapFont font) {
		super(resources);
		
		this.font = font;
		renderer = font.createLayout(maxLength);
	}

	@Override
	public final void invoke(int code, int value, Object payload) {
		switch (code) {
		case SET_TEXT:
			// The payload is the same CharSequence that setText measured.
			renderer.setText((CharSequence)payload);
			break;
		case SET_FONT:
			// Replaces only the layout; font, textWidth and textHeight keep their earlier values.
			renderer = ((BitmapFont)payload).createLayout(maxLength);
			break;
		case SET_TINT_RED:
			tintRed = Float.intBitsToFloat(value);
			break;
		case SET_TINT_GREEN:
			tintGreen = Float.intBitsToFloat(value);
			break;
		case SET_TINT_BLUE:
			tintBlue = Float.intBitsToFloat(value);
			break;
		case SET_TINT_ALPHA:
			tintAlpha = Float.intBitsToFloat(value);
			break;			
		}		
	}

	@Override
	public final void render(MatrixStack matrixStack, Object tag) {		
		// The colour channels are premultiplied by alpha: tint (1, 0.5, 0) at alpha 0.5 gives
		// (0.5, 0.25, 0, 0.5).
		renderer.draw(matrixStack, tintRed * tintAlpha, tintGreen * tintAlpha, tintBlue * tintAlpha, tintAlpha);
	}
	
	@Override
	public final void draw(RenderQueue renderQueue, Camera2 camera) {
		if (renderer != null) {
			RenderItem data = obtain();
			data.drawable = this;
			// Subtracting half the measured size centres the text: a width of 40 at distance 100
			// gives translateX 80.
			data.translateX = distanceXFrom(camera) - textWidth / 2;
			data.translateY = distanceYFrom(camera) - textHeight / 2;
			data.rotation = rotation;
			data.scaleX = scaleX;
			data.scaleY = scaleY;
			
			renderQueue.addCommand(data);
		}
	}
	
	public final void setText(CharSequence text) {
		this.text = text;
		// Measured here with the current font, so draw can centre the text before the queued
		// SET_TEXT reaches the layout.
		textWidth = font.measureWidth(text);
		textHeight = font.measureExtent(text);
		resources.enqueue(this, SET_TEXT, 0, text);
	}
	
	public final void setAlpha(float alpha) {
		this.alpha = alpha;
		resources.enqueue(this, SET_TINT_ALPHA, Float.floatToIntBits(alpha), null);
	}
	
	@Override
	public final void onKilled() {
		font.reload();
	}

	public final void resetColor() {
		colorRed = 0.92156863f;
		colorGreen = 0.84313726f;
		colorBlue = 0.10980392f;
		// Each channel goes out as its own command, and invoke stores it in the matching tint
		// field.
		resources.enqueue(this, SET_TINT_RED, Float.floatToIntBits(colorRed), null);
		resources.enqueue(this, SET_TINT_GREEN, Float.floatToIntBits(colorGreen), null);
		resources.enqueue(this, SET_TINT_BLUE, Float.floatToIntBits(colorBlue), null);
	}
}
