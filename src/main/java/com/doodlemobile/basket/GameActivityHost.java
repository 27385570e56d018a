/*
 * Gives the engine resources, screen size, a callback queue and an object store by forwarding to
 * the static GameActivity.instance. Each activity-backed query first checks that instance and
 * returns null or -1 when it is absent, so results depend on whether an activity exists at call
 * time. The extras map is the only state held here, and clear releases any Behavior values in it
 * before emptying it.
 */
package com.doodlemobile.basket;

import android.content.Context;

import com.doodlemobile.basket.resource.Behavior;
import com.doodlemobile.basket.resource.ResourceLoader;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

final class GameActivityHost implements ResourceLoader {
    private HashMap extras = new HashMap();

    @Override
    public final InputStream openStream(int resourceId) {
        if (GameActivity.instance == null) {
            return null;
        }
        return GameActivity.instance.getResources().openRawResource(resourceId);
    }

    @Override
    public final XmlPullParser openXml(int resourceId) {
        if (GameActivity.instance == null) {
            return null;
        }
        return GameActivity.instance.getResources().getXml(resourceId);
    }

    @Override
    public final String getString(int resourceId) {
        if (GameActivity.instance == null) {
            return null;
        }
        // Returns the name that getResourceName gives for the id, not the resource's string
        // content.
        return GameActivity.instance.getResources().getResourceName(resourceId);
    }

    @Override
    public final Context getContext() {
        if (GameActivity.instance != null) {
            return GameActivity.instance;
        }
        return null;
    }

    @Override
    public final void enqueue(Callback callback, int code, int value, Object payload) {
        // The call is dropped without notice when there is no activity or the activity has no
        // callQueue.
        if (GameActivity.instance == null) {
            return;
        }
        if (GameActivity.instance.callQueue == null) {
            return;
        }
        GameActivity.instance.callQueue.enqueue(callback, code, value, payload);
    }

    @Override
    public final void setObject(int key, Object object) {
        this.extras.put(key, object);
    }

    @Override
    public final Object getObject(int key) {
        if (this.extras.containsKey(key)) {
            return this.extras.get(key);
        }
        return null;
    }

    @Override
    public final int getScreenHeight() {
        if (GameActivity.instance != null) {
            return GameActivity.instance.height;
        }
        // -1 signals that no activity is present.
        return -1;
    }

    @Override
    public final int getScreenWidth() {
        if (GameActivity.instance != null) {
            return GameActivity.instance.width;
        }
        return -1;
    }

    @Override
    public final void clear() {
        Object object;
        Iterator iterator = this.extras.keySet().iterator();
        while (iterator.hasNext()) {
            object = this.extras.get(iterator.next());
            // A Behavior stored under two keys is released once for each key.
            if (!(object instanceof Behavior)) continue;
            ((Behavior)object).release();
        }
        // Release happens first, while the map still holds every value.
        this.extras.clear();
        System.gc();
    }
}
