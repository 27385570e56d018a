/*
 * Lays out text in a bitmap font by writing one eight-float quad per glyph into native position
 * and texture-coordinate buffers. draw then sends all count quads in one native call. setText or
 * setWrappedText must run before draw, because draw uses whatever count the last layout left.
 * Capacity is fixed at maxLength glyphs, and later characters are dropped.
 */
package com.doodlemobile.basket.graphics;

import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.NativeBuffer;
import com.doodlemobile.basket.util.Util;

public final class TextLayout {
	private BitmapFont font;
	private int maxLength;
	private NativeBuffer positions;
	private NativeBuffer texCoords;
	private int count;

	public TextLayout(BitmapFont font, int maxLength) {
		this.font = font;
		this.maxLength = maxLength;
		// Eight floats (four corners of x, y) at four bytes each, for every glyph slot.
		positions = NativeBuffer.allocate(maxLength * 8 * 4);
		texCoords = NativeBuffer.allocate(maxLength * 8 * 4);
	}

	public final void setText(CharSequence text) {
		setWrappedText(text, Float.MAX_VALUE, 0);
	}

	// lays the glyphs out from the top line down to the last line, which stands on y = 0
	public final void setWrappedText(CharSequence text, float width, float lineHeight) {
		final int[] metrics = font.metrics;
		final float scale = font.scale;
		float texWidth = font.texture == null ? 1 : font.texture.getWidth();
		float texHeight = font.texture == null ? 1 : font.texture.getHeight();
		// Starts on the top line: the measured height is taken back to unscaled font units and one
		// lineHeight is subtracted, and each later line steps down by lineHeight.
		float y = font.measureHeight(text, width, lineHeight) / scale - lineHeight;
		float x = 0;
		count = 0;
		for (int i = 0; i < text.length() && count < maxLength; i++) {
			char c = text.charAt(i);
			// Each character has eight metric ints. indexOf returns -1 for an unknown character,
			// giving pos -8, so the check below catches it.
			int pos = font.characters.indexOf(c) * 8;
			if (pos < 0) {
				if (c == '\n') {
					y -= lineHeight;
					x = 0;
				}
				continue;
			}
			float w = metrics[pos + 2], h = metrics[pos + 3];
			// Wraps when the glyph's scaled advance would pass width. setText passes
			// Float.MAX_VALUE, so it never wraps. A glyph wider than width is still placed on its
			// own line.
			if ((x + w + metrics[pos + 4] + metrics[pos + 5]) * scale > width) {
				y -= lineHeight;
				x = 0;
			}
			float left = x + metrics[pos + 4];
			float bottom = y + metrics[pos + 7];
			positions.putRect(count * 8, left * scale, (bottom + h) * scale, (left + w) * scale, bottom * scale);
			texCoords.putRect(count * 8, metrics[pos] / texWidth, metrics[pos + 1] / texHeight,
					(metrics[pos] + w) / texWidth, (metrics[pos + 1] + h) / texHeight);
			// Metrics 4 and 5 are the space before and after the glyph. For example, x = 10,
			// metrics[4] = 1, w = 8 and metrics[5] = 2 give left = 11 and a next x of 21.
			x += w + metrics[pos + 4] + metrics[pos + 5];
			count++;
		}
	}

	public final void draw(MatrixStack stack, float red, float green, float blue, float alpha) {
		if (count > 0 && font.texture != null && font.texture.isActive()) {
			Util.nativeRenderRects(stack.getMatrix(), positions.getAddress(), texCoords.getAddress(),
					font.texture.getTextureId(), count, red, green, blue, alpha);
		}
	}
}
