/*
 * Builds a UnitTypeRegistry from an XML document whose root element must be rule. parse creates
 * the registry (from the factory when it supplies one), moves to the first start tag and hands off
 * to parseBody. parseBody reads the elements, camps and unitclasses sections into the registry's
 * lists, and each unitclass becomes a UnitType, again preferring the factory, that is given the
 * parser to read its own content. Parser and IO errors are rethrown as InflateException with the
 * original exception kept as the cause.
 */
package com.doodlemobile.basket.tilemap;

import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.doodlemobile.basket.resource.ResourceLoader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class RuleParser {
	private ViewFactory factory;
	private ResourceLoader loader;
	
	public RuleParser(ResourceLoader loader, ViewFactory factory) {
		this.loader = loader;
		this.factory = factory;
	}
	
	private void parseBody(XmlPullParser parser, UnitTypeRegistry rootRules, AttributeSet attributes) throws XmlPullParserException, IOException {
		final int depth = parser.getDepth();
		int type;
		
		// Stops at the end tag that closes the element where parsing began (the depth is no deeper
		// than at the start) or at the end of the document; the inner loops follow the same
		// pattern.
		while(((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
	
			final String tag = parser.getName();
			
			// Unknown tags are not skipped as a whole: the loop keeps reading inside them, so a
			// known section nested in one is still handled.
			if (tag.equals("elements")) {
				final int depth2 = parser.getDepth();
				
				while(((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth2) && type != XmlPullParser.END_DOCUMENT) {
					if (type != XmlPullParser.START_TAG) {
						continue;
					}
					
					final String tag2 = parser.getName();
					if (tag2.equals("element")) {
						// attributes is a view on the parser, so it reads the attributes of the
						// element currently open; -1 when one is absent.
						int id = attributes.getAttributeResourceValue(null, "id", -1);
						int type2 = attributes.getAttributeResourceValue(null, "type", -1);
						
						ElementSpec es = new ElementSpec();
						es.id = id;
						es.type = type2;
						rootRules.pendingTypes.add(es);
					}
				}
			} else if (tag.equals("camps")) {
				final int depth2 = parser.getDepth();
				
				while(((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth2) && type != XmlPullParser.END_DOCUMENT) {
					if (type != XmlPullParser.START_TAG) {
						continue;
					}
					
					final String tag2 = parser.getName();
					if (tag2.equals("camp")) {
						// A missing id is added as -1.
						int id = attributes.getAttributeResourceValue(null, "id", -1);
						rootRules.extraTypes.add(id);
					}
				}
			} else if (tag.equals("unitclasses")) {
				final int depth2 = parser.getDepth();
				
				while(((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth2) && type != XmlPullParser.END_DOCUMENT) {
					if (type != XmlPullParser.START_TAG) {
						continue;
					}
					
					final String tag2 = parser.getName();
					if (tag2.equals("unitclass")) {
						UnitType t = null;
						// A null from the factory falls back to a plain UnitType.
						if (factory != null) {
							t = factory.inflateWidget(loader, attributes, rootRules);
						}
						
						if (t == null) {
							t = new UnitType(loader, attributes, rootRules);
						}
						
						// The unit type reads from the parser while it is positioned at this start
						// tag, so how much it consumes decides where this loop resumes.
						t.parse(parser, attributes, rootRules);
						rootRules.unitTypes.add(t);
					}
				}
			}
		}
	}
	
	public UnitTypeRegistry parse(XmlPullParser parser) {
		AttributeSet attributes = Xml.asAttributeSet(parser);

		UnitTypeRegistry rootRules = null;
		if (factory != null) {
			rootRules = factory.createWidget(loader);
		}
	
		if (rootRules == null) {
			rootRules = new UnitTypeRegistry(loader, null);
		}
	
		try {
			int type;
			// Skips events before the root element, such as comments and processing instructions.
			while ((type = parser.next()) != XmlPullParser.START_TAG &&
					type != XmlPullParser.END_DOCUMENT) {
			}
			
			if (type != XmlPullParser.START_TAG) {
				throw new InflateException(parser.getPositionDescription()
						+ ": No start tag found!");
			}
			
			final String name = parser.getName();
			if (name.equals("rule")) {
				parseBody(parser, rootRules, attributes);
			} else {
				throw new InflateException(parser.getPositionDescription() + ": No \"rule\" tag found!");
			}
		} catch (XmlPullParserException e) {
			// Both kinds of failure surface as InflateException with the cause attached; only the
			// IO case adds the parser position to the message.
			InflateException ex = new InflateException(e.getMessage());
			ex.initCause(e);
			throw ex;
		} catch (IOException e) {
			InflateException ex = new InflateException(parser.getPositionDescription() + ": " + e.getMessage());
			ex.initCause(e);
			throw ex;
		}
		
		return rootRules;
	}
}
