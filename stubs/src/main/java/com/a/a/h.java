// Stand-in for the old Facebook SDK's AsyncFacebookRunner.RequestListener (the SDK is not available).
package com.a.a;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface h {
	void onComplete(String response);

	void a(d e);

	void a(FileNotFoundException e);

	void a(IOException e);

	void a(MalformedURLException e);
}
