// Stand-in for the old Facebook SDK's FacebookError (the SDK is not available; see README "Stand-ins").
package com.a.a;

public class d extends RuntimeException {
	public d(String message) {
		super(message);
	}
}
