/*
 * Renders a string in a bitmap font as a view sized either to the measured text or, when
 * multiline, to its layout width. Caller-side setters record colour and text and send method codes
 * to the ResourceLoader, and invoke applies them to the render-side fields that draw(GL,
 * MatrixStack) reads. A text change takes two codes: code 0 stores the string and code 1 rebuilds
 * the TextLayout, either wrapped to the last width sent by onLayout or unwrapped. onLayout sends
 * position and size, then requests another rebuild so that wrapping follows the new width.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.Callback;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.BitmapFont;
import com.doodlemobile.basket.graphics.TextLayout;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GL;
import com.doodlemobile.basket.resource.Drawable;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.ui.action.Colorable;

public class TextView extends View2 implements Drawable, Callback, Colorable {
	
	/**
	 * Passed to font.createLayout. The default of 10 applies only when the maxlen attribute is
	 * absent.
	 */
	private int maxLength = 10;
	private boolean multiline = false;
	
	/**
	 * text is the caller-side string used for measuring, and displayText is the copy applied
	 * through invoke for drawing.
	 */
	private CharSequence text;
	private CharSequence displayText;
	private float posX;
	private float posY;
	private TextLayout textLayout;
	private BitmapFont font;
	private ResourceLoader host;

	private float red = 1;
	private float green = 1;
	private float blue = 1;
	private float alpha = 1;
	
	/**
	 * lineHeight is used for wrapping the layout, and lineSpacing for measuring height; both come
	 * from the same line_height attribute.
	 */
	private float lineHeight;
	private float lineSpacing;
	private float wrapWidth;
	/**
	 * Render-side counterpart of multiline, which can also be changed through code 11.
	 */
	private boolean wrapEnabled = false;
	private float textHeight;
	
	private float tintRed = 1;
	private float tintGreen = 1;
	private float tintBlue = 1;
	private float tintAlpha = 1;
	private float drawRotation;
	
	public TextView(ResourceLoader notifier, BitmapFont font, int maxLength) {
		this.host = notifier;
		this.font = font;
		this.maxLength = maxLength;
		drawRotation = rotation;
		textLayout = font.createLayout(maxLength);
	}
	
    public TextView(ResourceLoader notifier, AttributeSet set) {
        super(set);
        this.host = notifier;
        drawRotation = rotation;
        // The font resource defaults to 0 when the font attribute is absent.
        font = BitmapFont.getFont(notifier, set.getAttributeResourceValue(null, "font", 0));
        
        red = tintRed = set.getAttributeFloatValue(null, "red", 1);
		green = tintGreen = set.getAttributeFloatValue(null, "green", 1);
		blue = tintBlue = set.getAttributeFloatValue(null, "blue", 1);
		alpha = tintAlpha = set.getAttributeFloatValue(null, "alpha", 1);
		
		// The layout is created from maxlen, so its capacity follows the attribute.
		maxLength = set.getAttributeIntValue(null, "maxlen", maxLength);
		textLayout = font.createLayout(maxLength);
		
		multiline = wrapEnabled = set.getAttributeBooleanValue(null, "multiline", false);
		text = set.getAttributeValue(null, "text");
		lineHeight = set.getAttributeFloatValue(null, "line_height", 0);
		lineSpacing = lineHeight;
		
		// setText enqueues through host, which is why host is assigned before this point.
		if (text != null) {
			setText(text);
		}
	}

	public final void prepare() {
	}
	
	public final void setAlpha(float a) {
		alpha = a;
        host.enqueue(this, 7, Float.floatToIntBits(a), null);
    }
	
	public final void setColor(float r, float g, float b) {
		red = r;
        green = g;
        blue = b;
		host.enqueue(this, 4, Float.floatToIntBits(r), null);
        host.enqueue(this, 5, Float.floatToIntBits(g), null);
        host.enqueue(this, 6, Float.floatToIntBits(b), null);
    }
	
	public final void invoke(int method, int arg1, Object arg2) {
		switch (method) {
		// This only stores the string; the layout is not rebuilt until code 1 arrives.
		case 0: displayText = (CharSequence) arg2; break; // SetText
		case 1:
			// A rebuild with no text does nothing. wrapWidth stays 0 until onLayout sends code 9.
			final CharSequence text = this.displayText; 			      
            if (text != null) {
            	if (wrapEnabled) {
            		textLayout.setWrappedText(text, wrapWidth, lineHeight);
            	} else {
            		textLayout.setText(text);
            	}
            }
       	    break;
		case 2: posX = Float.intBitsToFloat(arg1); break; // SetLeft
		case 3: posY = Float.intBitsToFloat(arg1); break; // SetTop
		case 4: tintRed = Float.intBitsToFloat(arg1); break;
		case 5: tintGreen = Float.intBitsToFloat(arg1); break;
		case 6: tintBlue = Float.intBitsToFloat(arg1); break;
		case 7: tintAlpha = Float.intBitsToFloat(arg1); break;
		case 8: drawRotation = Float.intBitsToFloat(arg1); break;
		case 9: wrapWidth = Float.intBitsToFloat(arg1); break;
		case 10: textHeight = Float.intBitsToFloat(arg1); break;
		case 11: wrapEnabled = arg1 != 0; break;
        }
	}
	
	public final void draw(RenderQueue renderCommands) {
		if (visible) {
			renderCommands.addCommand(this);
		}
	}
	
	public final void setText(CharSequence newtext) {
		text = newtext;
		// Code 0 is queued before code 1 so the rebuild sees the new string.
		host.enqueue(this, 0, 0, text); 
        host.enqueue(this, 1, 0, null);
        invalidate();
	}
	
	@Override
    protected final void onLayout(boolean changed, float l, float t, float r, float b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
    		host.enqueue(this, 2, Float.floatToIntBits(l), null);
    		host.enqueue(this, 3, Float.floatToIntBits(t), null);
        	// The wrap width is the bounds width: l = 20 and r = 220 give 200.
        	host.enqueue(this, 9, Float.floatToIntBits(r - l), null);
        	host.enqueue(this, 10, Float.floatToIntBits(b - t), null);
        	
        	// The rebuild is queued after the new width so that wrapped text reflows to it.
        	host.enqueue(this, 1, 0, null);
        }
    }
	
	public final void draw(GL gl, MatrixStack stack) {
		// The text is drawn from the top-left corner (l, t) that onLayout sent, rotated about that
		// point.
		stack.push();
		stack.translate(posX, posY);
		stack.rotate(drawRotation);
		// color components are premultiplied by alpha
		textLayout.draw(stack, tintAlpha * tintRed, tintAlpha * tintGreen,
				tintAlpha * tintBlue, tintAlpha);
		stack.pop();
	}
	
	/**
	 * Works like setColor with alpha added, and the getters reflect the new values immediately.
	 */
	public final void setTint(float tintRed, float tintGreen, float tintBlue,
			float tintAlpha) {
		red = tintRed;
		green = tintGreen;
		blue = tintBlue;
		alpha = tintAlpha;		
		host.enqueue(this, 4, Float.floatToIntBits(tintRed), null);
	    host.enqueue(this, 5, Float.floatToIntBits(tintGreen), null);
	    host.enqueue(this, 6, Float.floatToIntBits(tintBlue), null);
	    host.enqueue(this, 7, Float.floatToIntBits(tintAlpha), null);
	}

	public final void layout() {
        if (text != null) {
        	// Multiline text keeps the layout width and measures its height for that width;
        	// otherwise width and extent are measured. Without text the size is left unchanged.
        	if (multiline) {
        		float width = getLayoutWidth();
        		setSize(width, font.measureHeight(text, width, lineSpacing));
        	} else {
        		setSize(font.measureWidth(text), font.measureExtent(text));
        	}
        }
    }

	@Override
	public final void onEnter() {
		super.onEnter();			
		font.reload();
	}

	/**
	 * These getters return the caller-side colour, not the tint applied through invoke.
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
