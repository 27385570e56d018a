/*
 * Implements ResourceLoader for tests on top of the Robolectric application: strings, raw streams
 * and XML come from the app's resources, and objects are kept by id in a map.
 */
package com.doodlemobile.basket.resource;

import android.content.Context;

import com.doodlemobile.basket.Callback;

import java.io.InputStream;
import java.util.HashMap;

import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

// The app's resources on an 800x480 screen; posted calls run at once, as if the frame came right away
public class TestResourceLoader implements ResourceLoader {
	/**
	 * getObject returns null for an id never set, setObject replaces an earlier object under the
	 * same id, and clear empties the map.
	 */
	private HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

	public int getScreenWidth() { return 800; }
	public int getScreenHeight() { return 480; }
	/**
	 * The call runs on the caller's thread before enqueue returns, so a callback that enqueues
	 * again nests on the same stack.
	 */
	public void enqueue(Callback target, int code, int value, Object payload) { target.invoke(code, value, payload); }
	public Context getContext() { return RuntimeEnvironment.getApplication(); }
	public void setObject(int id, Object object) { objects.put(id, object); }
	public Object getObject(int id) { return objects.get(id); }
	public String getString(int id) { return getContext().getString(id); }
	public InputStream openStream(int id) { return getContext().getResources().openRawResource(id); }
	public XmlPullParser openXml(int id) { return getContext().getResources().getXml(id); }
	public void clear() { objects.clear(); }
}
