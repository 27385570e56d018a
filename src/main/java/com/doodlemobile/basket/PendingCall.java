/*
 * Node of a singly linked list, chained through next, that holds a Callback and its arguments
 * until dispatch invokes it.
 */
package com.doodlemobile.basket;

final class PendingCall {
    Callback callback;
    int code;
    int value;
    Object payload;
    PendingCall next;
    private RenderQueue queue;

    PendingCall(RenderQueue queue) {
        this.queue = queue;
    }

    public final void dispatch() {
        this.callback.invoke(this.code, this.value, this.payload);
    }
}
