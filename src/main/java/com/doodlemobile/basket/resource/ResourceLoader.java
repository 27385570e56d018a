package com.doodlemobile.basket.resource;

import android.content.Context;

import com.doodlemobile.basket.Callback;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public interface ResourceLoader {
	int getScreenWidth();
	int getScreenHeight();
	
	void addComponent(Callback target, int target_index, int flag, Object value);
	
	Context getContext();
	void setObject(int id, Object ob);
	Object getObject(int id);
	String getString(int id);
	InputStream openStream(int id);
	XmlPullParser openXml(int id);
	
	void clear();
}
