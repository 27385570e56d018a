/*
 * inflate skips to the first start tag, builds the root, then recursively adds each nested element
 * to its parent. One parser-backed AttributeSet is shared by all elements, so it reads the current
 * element's attributes only while create runs. XML and IO errors are rethrown as InflateException,
 * prefixed with the parser position and keeping the cause.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.doodlemobile.basket.resource.ResourceLoader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// Builds a view tree from a UI XML: each element is a view made by the factory, with its LayoutParams
public final class UIInflater {
	private ResourceLoader loader;
	private ViewFactory factory;

	public UIInflater(ResourceLoader loader, ViewFactory factory) {
		this.loader = loader;
		this.factory = factory;
	}

	/**
	 * Maps four tag names to view classes; any other name throws InflateException.
	 */
	public static View2 createView(ResourceLoader loader, String tag, AttributeSet attrs) {
		if (tag.equals("UILayout")) {
			return new UILayout(loader, attrs);
		} else if (tag.equals("Panel")) {
			return new Panel(loader, attrs);
		} else if (tag.equals("TextView")) {
			return new TextView(loader, attrs);
		} else if (tag.equals("AnimationView")) {
			return new AnimationView(loader, attrs);
		}
		throw new InflateException("Unknown view " + tag);
	}

	public final View2 inflate(XmlPullParser parser) {
		AttributeSet attrs = Xml.asAttributeSet(parser);
		try {
			while (parser.next() != XmlPullParser.START_TAG) {
			}
			View2 root = create(parser.getName(), attrs);
			inflateChildren(parser, root, attrs);
			return root;
		} catch (XmlPullParserException e) {
			InflateException ex = new InflateException(parser.getPositionDescription() + ": " + e.getMessage());
			ex.initCause(e);
			throw ex;
		} catch (IOException e) {
			InflateException ex = new InflateException(parser.getPositionDescription() + ": " + e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}

	private View2 create(String tag, AttributeSet attrs) {
		View2 view = factory.create(tag, loader, attrs);
		// LayoutParams are read from the same attributes while the parser is still on this
		// element.
		view.setLayoutParams(new LayoutParams(attrs));
		return view;
	}

	private void inflateChildren(XmlPullParser parser, View2 parent, AttributeSet attrs)
			throws XmlPullParserException, IOException {
		// The loop ends at this element's own end tag (same depth) or at the end of the document.
		// Deeper end tags are passed over.
		final int depth = parser.getDepth();
		int type;
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
				&& type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				View2 view = create(parser.getName(), attrs);
				((UIViewGroup) parent).addChild(view);
				inflateChildren(parser, view, attrs);
			}
		}
	}
}
