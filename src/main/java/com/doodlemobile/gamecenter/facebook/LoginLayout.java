/*
 * A relative layout whose init call takes a Facebook session and hooks this view into
 * FacebookRegistry's login and session events.
 */
package com.doodlemobile.gamecenter.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.facebook.android.Facebook;

public class LoginLayout extends RelativeLayout {

	private LoginLayoutListener callbacks = new LoginLayoutListener(this);
	
	Facebook session;
	
	public LoginLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must run before login events fire to have any effect; calling it twice registers the same
	 * listener twice.
	 */
	public void init(Facebook facebook) {
		session = facebook;
		FacebookRegistry.addLoginListener(callbacks);
		FacebookRegistry.addSessionListener(callbacks);
	}


}
