/*
 * Gives screen size, an Android Context and resources by integer id, plus an object store keyed by
 * id and a callback queue; Sprite receives its Animation later through enqueue.
 */
package com.doodlemobile.basket.resource;

import android.content.Context;

import com.doodlemobile.basket.Callback;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public interface ResourceLoader {
	int getScreenWidth();
	int getScreenHeight();
	
	void enqueue(Callback callback, int code, int value, Object payload);
	
	Context getContext();
	void setObject(int id, Object ob);
	Object getObject(int id);
	String getString(int id);
	InputStream openStream(int id);
	XmlPullParser openXml(int id);
	
	void clear();
}
