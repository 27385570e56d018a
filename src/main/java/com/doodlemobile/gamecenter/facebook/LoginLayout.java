package com.doodlemobile.gamecenter.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.a.a.g;

public class LoginLayout extends RelativeLayout {

	private LoginLayoutListener callbacks = new LoginLayoutListener(this);
	
	g sessionListener;
	
	public LoginLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(g facebook) {
		sessionListener = facebook;
		FacebookRegistry.addLoginListener(callbacks);
		FacebookRegistry.addSessionListener(callbacks);
	}


}
