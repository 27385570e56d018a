/*
 * Keeps two process-wide lists of listeners, one for login results and one for session closure,
 * and sends each notification to every registered listener in registration order. Nothing is
 * synchronized and duplicates are kept, so a listener added twice is called twice and one remove
 * drops only one copy.
 */
package com.doodlemobile.gamecenter.facebook;

import java.util.Iterator;
import java.util.LinkedList;

public final class FacebookRegistry {
    private static LinkedList sessionListeners = new LinkedList();
    private static LinkedList loginListeners = new LinkedList();

    public static void notifyLoggedIn() {
        // Iterates the live list, so a listener that registers or unregisters from inside its
        // callback makes the iterator throw ConcurrentModificationException.
        Iterator i = loginListeners.iterator();
        while (i.hasNext()) {
            ((LoginStateListener) i.next()).onLoggedIn();
        }
    }

    public static void addSessionListener(SessionListener listener) {
        sessionListeners.add(listener);
    }

    public static void addLoginListener(LoginStateListener listener) {
        loginListeners.add(listener);
    }

    public static void removeSessionListener(SessionListener listener) {
        sessionListeners.remove(listener);
    }

    public static void removeLoginListener(LoginStateListener listener) {
        loginListeners.remove(listener);
    }

    public static void notifyLoginFailed() {
        Iterator i = loginListeners.iterator();
        while (i.hasNext()) {
            ((LoginStateListener) i.next()).onLoginFailed();
        }
    }

    public static void flushSessionListeners() {
        // Walks the session listeners without notifying them.
        Iterator i = sessionListeners.iterator();
        while (i.hasNext()) {
            i.next();
        }
    }

    public static void notifySessionClosed() {
        Iterator i = sessionListeners.iterator();
        while (i.hasNext()) {
            ((SessionListener) i.next()).onSessionClosed();
        }
    }

}
