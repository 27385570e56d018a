/*
 * Collects key and touch input and routes it to the handlers given through the setters. Queued
 * events sit in ConcurrentLinkedQueues, so one thread can add while another polls, and each
 * dispatch method delivers one event. A touch goes to the UI root first. It reaches the touch
 * handler, in normalized coordinates, only when the UI root did not handle it.
 */
package com.doodlemobile.basket;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.ui.View2;
import com.doodlemobile.basket.util.TouchEvent;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class InputManager {
    ConcurrentLinkedQueue touchEvents = new ConcurrentLinkedQueue();
    ConcurrentLinkedQueue keyEvents = new ConcurrentLinkedQueue();
    private ResourceLoader host;
    private KeyListener keyHandler;
    private Component touchHandler;
    private Marker sceneHandler;
    private View2 uiRoot;

    public InputManager(ResourceLoader resourceLoader) {
        this.host = resourceLoader;
    }

    public final void setSceneHandler(Marker marker) {
        this.sceneHandler = marker;
    }

    public final void setKeyHandler(KeyListener keyListener) {
        this.keyHandler = keyListener;
    }

    public final void setTouchHandler(Component component) {
        this.touchHandler = component;
    }

    public final void setUiRoot(View2 uiView) {
        this.uiRoot = uiView;
    }

    public final void queueKey(KeyEvent keyEvent) {
        this.keyEvents.add(keyEvent);
    }

    public final void dispatchKey(KeyEvent keyEvent) {
        if (this.keyHandler != null) {
            this.keyHandler.onKeyEvent(keyEvent);
        }
    }

    public final void queueTouch(MotionEvent motionEvent) {
        // The MotionEvent's data is copied into a new TouchEvent when it is queued.
        TouchEvent touchEvent = new TouchEvent();
        touchEvent.set(motionEvent);
        this.touchEvents.add(touchEvent);
    }

    public final void dispatchTouch(TouchEvent touchEvent) {
        boolean handled = this.uiRoot != null ? this.uiRoot.handleTouch(touchEvent) : false;
        if (!handled && this.touchHandler != null) {
            // normalize to [-0.5, 0.5]
            touchEvent.scale(1.0f / this.host.getScreenWidth(), 1.0f / this.host.getScreenHeight());
            // After scaling, x=360 on a 480-wide screen is 0.75 and becomes 0.25, and the screen
            // centre maps to 0. The event is changed in place, so the UI root saw pixel
            // coordinates before this.
            touchEvent.translate(-0.5f, -0.5f);
            this.touchHandler.onTouch(touchEvent);
            return;
        }
    }
}
