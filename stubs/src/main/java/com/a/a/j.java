// Stand-in for the old Facebook SDK's Facebook.DialogListener (the SDK is not available).
package com.a.a;

import android.os.Bundle;

public interface j {
	void a();

	void a(Bundle values);

	void a(b e);

	void a(d e);
}
