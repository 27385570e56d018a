package com.doodlemobile.basket.resource;

import com.doodlemobile.basket.opengl.GL10;

public interface Behavior {
	void attach(GL10 gl);
	void start();
	void stop();
	void reset();
	
	void detach(GL10 gl);
	void release();
	
	boolean isRunning();
	boolean isActive();
	boolean isLocked();
}
