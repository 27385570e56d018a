/*
 * Animations are XML resources (res/drawable/a_*.xml):
 *
 * <Animation type="d" texture="@drawable/footman" columns="2" rows="2">
 *     <Action id="@+id/walk" next="@id/walk">
 *         <Frame tile="0" duration="100"/>
 *         <Frame tile="1" duration="100"/>
 *     </Action>
 * </Animation>
 *
 * type: "tile" (TileAnimation: the action id set on the player is the tile drawn), "d" (DTileAnimation, the
 * default) or "dg" (DGTileAnimation, with attributes framestride and rowstride: tile = frame tile *
 * framestride + direction row * rowstride).
 * texture: the image, cut into columns x rows tiles numbered row by row from its top left.
 * Action: id, the action played after its last frame (next, none = stop) and its frames; a frame of
 * duration 0 is held.
 *
 * Bitmap fonts (res/drawable/ffont*.xml, read by BitmapFont) are
 *
 * <Font string="0123456789$" texture="@drawable/font0" scale="1">
 *     <Modules>
 *         <Module x="0" y="0" w="7" h="12" ml="0" mr="1" mt="0" mb="0"/>
 *     </Modules>
 * </Font>
 *
 * with one Module per character of string, in its order: the glyph's rectangle in the texture (pixels from
 * its top left) and its left, right, top and bottom margins.
 */
package com.doodlemobile.basket.graphics;

import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;

/**
 * Tile animation base: the texture is cut into columns x rows tiles, and subclasses keep the
 * per-action frames passed to setActions.
 */
public abstract class Animation {
	BitmapTexture texture;
	int columns = 1;
	int rows = 1;

	public abstract AnimationPlayer createPlayer();

	/**
	 * Parsed once per resource id and cached in the loader; later loads return the same object.
	 */
	public static Animation load(ResourceLoader loader, int id) {
		Animation animation = (Animation) loader.getObject(id);
		if (animation == null) {
			animation = parse(loader, loader.openXml(id));
			loader.setObject(id, animation);
		}
		return animation;
	}

	private static Animation parse(ResourceLoader loader, XmlPullParser parser) {
		AttributeSet attrs = Xml.asAttributeSet(parser);
		try {
			// Advances to the root element so attrs reads its attributes.
			while (parser.next() != XmlPullParser.START_TAG) {
			}
			String type = attrs.getAttributeValue(null, "type");
			Animation animation;
			if ("tile".equals(type)) {
				animation = new TileAnimation();
			} else if ("dg".equals(type)) {
				DGTileAnimation dg = new DGTileAnimation();
				dg.frameStride = attrs.getAttributeIntValue(null, "framestride", 1);
				dg.rowStride = attrs.getAttributeIntValue(null, "rowstride", 0);
				animation = dg;
			} else {
				animation = new DTileAnimation();
			}
			animation.columns = attrs.getAttributeIntValue(null, "columns", 1);
			animation.rows = attrs.getAttributeIntValue(null, "rows", 1);
			// No texture attribute leaves texture null, and draw then does nothing.
			int texId = attrs.getAttributeResourceValue(null, "texture", 0);
			if (texId != 0) {
				animation.texture = BitmapTexture.load(loader, texId);
			}
			ArrayList<int[]> actions = new ArrayList<int[]>();
			ArrayList<int[]> tiles = new ArrayList<int[]>();
			ArrayList<int[]> durations = new ArrayList<int[]>();
			// Holds the current Action's frames as tile, duration pairs, so n is always even. 64
			// fits 32 frames, then the array doubles.
			int[] frames = new int[64];
			int n = 0;
			int type2;
			while ((type2 = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type2 == XmlPullParser.START_TAG && "Action".equals(parser.getName())) {
					// Each action is {id, next}; a missing id or next is -1.
					actions.add(new int[] { attrs.getIdAttributeResourceValue(-1),
							attrs.getAttributeResourceValue(null, "next", -1) });
					// n resets at each Action, so Frames before the first Action are dropped.
					n = 0;
				} else if (type2 == XmlPullParser.START_TAG && "Frame".equals(parser.getName())) {
					if (n == frames.length) frames = Arrays.copyOf(frames, n * 2);
					frames[n++] = attrs.getAttributeIntValue(null, "tile", 0);
					frames[n++] = attrs.getAttributeIntValue(null, "duration", 0);
				} else if (type2 == XmlPullParser.END_TAG && "Action".equals(parser.getName())) {
					// Example: three Frames give n = 6 and two arrays of length 3.
					int[] t = new int[n / 2];
					int[] d = new int[n / 2];
					for (int i = 0; i < n / 2; i++) {
						t[i] = frames[i * 2];
						d[i] = frames[i * 2 + 1];
					}
					tiles.add(t);
					durations.add(d);
				}
			}
			animation.setActions(actions.toArray(new int[0][]), tiles.toArray(new int[0][]),
					durations.toArray(new int[0][]));
			return animation;
		} catch (Exception e) {
			// Any parse failure becomes an InflateException that carries the parser position.
			InflateException ex = new InflateException(parser.getPositionDescription() + ": " + e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}

	void setActions(int[][] actions, int[][] tiles, int[][] durations) {
	}

	public final void draw(MatrixStack stack, int tile, float red, float green, float blue, float alpha) {
		if (texture == null || !texture.isActive() || tile < 0) {
			return;
		}
		// Integer division: a 200 px image in 3 columns gives tiles 66 px wide.
		float w = texture.getWidth() / columns;
		float h = texture.getHeight() / rows;
		float du = (texture.getMaxU() - texture.getMinU()) / columns;
		float dv = (texture.getMaxV() - texture.getMinV()) / rows;
		// Tiles count row by row. Example: with 4 columns, tile 5 is column 1, row 1. The quad is
		// centred on the origin.
		float u = texture.getMinU() + du * (tile % columns);
		float v = texture.getMinV() + dv * (tile / columns);
		Util.nativeRenderRect1(stack.getMatrix(), texture.getTextureId(), red, green, blue, alpha,
				-w / 2, -h / 2, w, h, u, v, u + du, v + dv);
	}

	public final void reload() {
		if (texture != null) {
			texture.reload();
		}
	}
}
