/*
 * Lifecycle for a resource: attaching to and detaching from GL, starting, stopping, loading and
 * releasing, plus state queries.
 */
package com.doodlemobile.basket.resource;

import com.doodlemobile.basket.opengl.GL;

public interface Behavior {
	void attach(GL gl);
	void start();
	void stop();
	void load();
	
	void detach(GL gl);
	void release();
	
	boolean isLoaded();
	boolean isActive();
	boolean isLocked();
}
