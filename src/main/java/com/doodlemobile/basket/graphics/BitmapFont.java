/*
 * Loads a bitmap font from an XML resource and measures text with it. getFont parses a resource
 * once and stores the font in the ResourceLoader under its id. The constructor reads the covered
 * characters, the texture and the scale from the Font tag. readModules then fills eight metrics
 * per character from the Module children of a Modules tag. Each measuring method finds a
 * character's index in that string and sums or compares its metrics, multiplied by scale.
 */
package com.doodlemobile.basket.graphics;

import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.util.Util;

import java.io.IOException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BitmapFont {

	static {
		Util.init();
	}
	
	/**
	 * Eight ints per character, in string order: x, y, w, h, then the margins ml, mr, mt, mb.
	 */
	int[] metrics;
	String characters;
	BitmapTexture texture;
	
	float scale = 1;

	/**
	 * Reads the attributes of the Font start tag, so the parser must be on that tag; a missing
	 * string gives an empty font with no metrics.
	 */
	private BitmapFont(ResourceLoader loader, AttributeSet attrs) {
		characters = attrs.getAttributeValue(null, "string");
		if (characters == null) characters = new String();
		metrics = new int[characters.length() * 8];
		
		int texId = attrs.getAttributeResourceValue(null, "texture", 0);
		if (texId != 0) {
			texture = BitmapTexture.load(loader, texId);
		}
		
		scale = attrs.getAttributeFloatValue(null, "scale", 1.0f);
	}
	
	public final static BitmapFont getFont(ResourceLoader loader, int id) {
		// If the loader holds nothing for the id, the font is parsed; parse returns null when the
		// root tag is not Font.
		BitmapFont font = (BitmapFont) loader.getObject(id);
		if (font == null) {
			font = parse(loader, loader.openXml(id));
			loader.setObject(id, font);
		}
		return font;
	}

	private static BitmapFont parse(ResourceLoader loader, XmlPullParser parser) {
		AttributeSet attrs = Xml.asAttributeSet(parser);
		BitmapFont retval = null;
		try {
			// Look for the root node
			int type;
			while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
				// Empty loop
			}
			if (type != XmlPullParser.START_TAG) {
				throw new InflateException(parser.getPositionDescription() + ": No start tag found!");
			}
			final String name = parser.getName();
			if (name.equals("Font")) {
				// It is the font.
				retval = new BitmapFont(loader, attrs);
			}
			
			if(retval != null)
				retval.readModules(parser, attrs);
		} catch (XmlPullParserException e) {
			// Parser errors are rethrown as InflateException, keeping the original as the cause.
			InflateException ex = new InflateException(e.getMessage());
			ex.initCause(e);
			throw ex;
		} catch (IOException e) {
			InflateException ex = new InflateException(parser.getPositionDescription()
					+ ": " + e.getMessage());
			ex.initCause(e);
			throw ex;
		}
		return retval;
	}

	/**
	 * Skips the contents of the tag that parser is currently pointing at.
	 * Piggybacks on the recursing start tag. {@link XmlPullParser#next()} will
	 * return {@code END_TAG} when it needs to return to the level above the
	 * start tag that initiated the recursion.
	 * 
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private static void skipSubtree(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		int depth = parser.getDepth();

		int type;
		do {
			type = parser.next();
		} while (!(type == XmlPullParser.END_TAG && parser.getDepth() <= depth)
				&& type != XmlPullParser.END_DOCUMENT);
	}
	
	/**
	 * Walks the children of the Font element up to its matching end tag; only Modules children are
	 * read, and every other element is skipped whole.
	 */
	private void readModules(XmlPullParser parser, AttributeSet attrs) {
		final int depth = parser.getDepth();
		int type = 0;
		try {
			while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
					&& type != XmlPullParser.END_DOCUMENT) {
	
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
	
				if ("Modules".equals(parser.getName())) {
					final int subdepth = parser.getDepth();
					
					int j = 0;
					// Characters that get no Module keep -1 in all eight slots.
					Arrays.fill(metrics, -1);
					
					while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > subdepth)
							&& type != XmlPullParser.END_DOCUMENT) {
						if (type != XmlPullParser.START_TAG) {
							continue;
						}
	
						// The j-th Module describes the j-th character of the string, and each
						// Module writes eight slots, so there may be no more Modules than
						// characters; attrs follows the parser, so these values come from this
						// Module tag.
						if ("Module".equals(parser.getName())) {
							int h = attrs.getAttributeIntValue(null, "h", 0);
							int w = attrs.getAttributeIntValue(null, "w", 0);
							int x = attrs.getAttributeIntValue(null, "x", 0);
							int y = attrs.getAttributeIntValue(null, "y", 0);
							
							int ml = attrs.getAttributeIntValue(null, "ml", 0);
							int mr = attrs.getAttributeIntValue(null, "mr", 0);
							int mt = attrs.getAttributeIntValue(null, "mt", 0);
							int mb = attrs.getAttributeIntValue(null, "mb", 0);
							
							metrics[j++] = x;
							metrics[j++] = y;
							metrics[j++] = w;
							metrics[j++] = h;
							
							metrics[j++] = ml;
							metrics[j++] = mr;
							metrics[j++] = mt;
							metrics[j++] = mb;
							
						} else {
							skipSubtree(parser);
						}
					}
	
				} else {
					skipSubtree(parser);
				}
			}
		} catch (IOException e) {
			throw new InflateException(e);
		} catch (XmlPullParserException e) {
			throw new InflateException(e);
		}
	}
	
	/**
	 * Sums each glyph's width plus its left and right margins; characters not in the string add
	 * nothing. Example: w 10, ml 1, mr 2 gives 13, and at scale 2 the result is 26.
	 */
	public final float measureWidth(final CharSequence str) {
		final int len = str.length();
		float w = 0;
		
		for(int i=0;i<len;i++) {
			// indexOf finds the first occurrence, so a repeated character always uses the first
			// entry's metrics.
			int pos = characters.indexOf(str.charAt(i));
			
			if(pos >= 0) {
				w += metrics[pos * 8 + 2] + metrics[pos * 8 + 4] + metrics[pos * 8 + 5];
			}
		}

		return w * scale;
	}
	
	/**
	 * Counts lines: a glyph that would push the scaled line width past maxWidth starts a new line,
	 * and so does a '\n' that is not in the font. The last line is counted once if str is not
	 * empty. Example: scale 1, maxWidth 30, lineHeight 20, and three glyphs of advance 13 give 13,
	 * then 26, then 39, which is over 30 and wraps, for 20 + 20 = 40.
	 */
	public final float measureHeight(final CharSequence str, final float maxWidth, final float lineHeight) {
		final int len = str.length();

		float h = 0;
		
		float newW = 0;
		
		for(int i=0;i<len;i++) {
			char c = str.charAt(i);
			int pos = characters.indexOf(c);
			
			if(pos < 0) {
				if(c == '\n') {h += lineHeight; newW = 0;};
			} else {
				float w = metrics[pos * 8 + 2], ml, mr;
				ml = metrics[pos * 8 + 4];
				mr = metrics[pos * 8 + 5];
				
				if((newW + w + ml + mr) * scale > maxWidth) {
					h += lineHeight;
					newW = 0;
				}
				
				newW += w + ml + mr;
			}
		}
		
		if(len != 0) h += lineHeight;

		return h * scale;
	}

	public final TextLayout createLayout(final int maxLength) {
		return new TextLayout(this, maxLength);
	}
	
	/**
	 * Requires a texture; texture stays null when the Font tag has no texture attribute.
	 */
	public final void reload() {
		texture.reload();
	}
	
	/**
	 * Returns the tallest glyph's height plus its top and bottom margins, times scale; the result
	 * is 0 when no character is known.
	 */
	public final float measureExtent(final CharSequence str) {
		final int len = str.length();
		float w = 0;
		
		for(int i=0;i<len;i++) {
			int pos = characters.indexOf(str.charAt(i));
			
			if(pos >= 0) {
				float h = metrics[pos * 8 + 3] + metrics[pos * 8 + 6] + metrics[pos * 8 + 7];
				w = Math.max(w, h);
			}
		}

		return w * scale;
	}
	
}
