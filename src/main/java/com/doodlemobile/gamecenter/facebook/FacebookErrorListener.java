/*
 * Gives Facebook request listeners one shared error handling: each of the four error callbacks
 * logs the message under the "Facebook" tag and prints the stack trace. They are final, so
 * subclasses supply only the remaining RequestListener callbacks.
 */
package com.doodlemobile.gamecenter.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class FacebookErrorListener implements AsyncFacebookRunner.RequestListener {
	@Override
	public final void onFacebookError(FacebookError e) {
		// String.valueOf keeps a null exception message from reaching Log.e and logs "null"
		// instead.
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
	}
	
	@Override
	public final void onMalformedURLException(MalformedURLException e) {
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
	}
	
	@Override
	public final void onIOException(IOException e) {
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
	}
	
	@Override
	public final void onFileNotFoundException(FileNotFoundException e) {
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
	}
}
