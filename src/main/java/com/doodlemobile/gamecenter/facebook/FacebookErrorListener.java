package com.doodlemobile.gamecenter.facebook;

import android.util.Log;

import com.a.a.h;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class FacebookErrorListener implements h {
	@Override
	public final void a(com.a.a.d e) {
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
	}
	
	@Override
	public final void a(MalformedURLException e) {
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
	}
	
	@Override
	public final void a(IOException e) {
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
	}
	
	@Override
	public final void a(FileNotFoundException e) {
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
	}
}
