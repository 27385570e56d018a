package com.brirenix.td;

/**
 * The meaning of the returned boolean is left to implementations.
 */
public interface ProgressCallback {
	// Callback for progress updates
    public boolean advance(Progress status, float amount);
}
