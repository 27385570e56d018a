// Stand-in for the old Facebook SDK's FacebookError (the SDK is not available; see README "Stand-ins").
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
