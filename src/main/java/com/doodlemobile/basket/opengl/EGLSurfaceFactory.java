/*
 * Defines how an EGL window surface is created from a display, a config and a native window
 * object, and how that surface is later destroyed.
 */
package com.doodlemobile.basket.opengl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public interface EGLSurfaceFactory {
    EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow);
    void destroySurface(EGL10 egl, EGLDisplay display, javax.microedition.khronos.egl.EGLSurface surface);
}
