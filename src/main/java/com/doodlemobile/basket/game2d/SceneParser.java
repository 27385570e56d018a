/*
 * Builds a LayerManager from a scene XML stream. It skips to the first start tag, takes the
 * manager from the factory if one was given or otherwise requires a "Map" root, then hands the
 * parser on to inflateLayers to read the layers. Parser and I/O errors come back as
 * InflateException with the original cause attached.
 */
package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.doodlemobile.basket.resource.ResourceLoader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SceneParser {
	private LayerFactory factory = null;
	private ResourceLoader resources;

	public SceneParser(ResourceLoader res, LayerFactory factory) {
		resources = res;
		this.factory = factory;
	}

	public final LayerManager parse(XmlPullParser parser) {
		AttributeSet attrs;
		int type;
		attrs = Xml.asAttributeSet(parser);
		

		// Look for the root node.
		try {
			// Skips prologue events such as text and processing instructions; the loop stops at
			// the root tag or at the end of the document.
			while ((type = parser.next()) != XmlPullParser.START_TAG
					&& type != XmlPullParser.END_DOCUMENT) {
				// Empty loop
			}

			if (type != XmlPullParser.START_TAG) {
				throw new InflateException(parser.getPositionDescription()
						+ ": No start tag found!");
			}

			String name = parser.getName();

			LayerManager tmp = null;
			// A factory takes precedence whatever the root element is called; the name is checked
			// only when there is no factory.
			if (factory != null) {
				tmp = factory.createLayerManager(attrs);
			} else {
				if (name.equals("Map"))
					tmp = new LayerManager();
				else
					throw new InflateException(parser.getPositionDescription()
							+ ": Cannot find map class." + name);
			}
			// The parser is still positioned on the root tag, so inflateLayers continues from
			// there with the same attribute view.
			tmp.inflateLayers(factory, resources, parser, attrs);
			return tmp;

		} catch (XmlPullParserException e) {
			InflateException ex = new InflateException(e.getMessage());
			ex.initCause(e);
			throw ex;
		} catch (IOException e) {
			// The position description is added here, which the XmlPullParserException branch does
			// not do.
			InflateException ex = new InflateException(
					parser.getPositionDescription() + ": " + e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}
}
