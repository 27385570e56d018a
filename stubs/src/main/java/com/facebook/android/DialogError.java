// Stand-in for the old Facebook SDK's DialogError (the SDK is not available; see README "Stand-ins").
package com.facebook.android;

public class DialogError extends Throwable {
}
