/*
 * Pooled Drawable that runs a RenderDelegate's preRender for type 1 or postRender for type 2; any
 * other type draws nothing.
 */
package com.doodlemobile.basket;

import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GL;
import com.doodlemobile.basket.resource.Drawable;

final class RenderCommand implements Drawable {
    int type;
    RenderDelegate delegate;
    RenderCommand nextFree;

    RenderCommand() {
    }

    // returns this command to the pool's free list
    @Override
    public final void prepare() {
        // Clearing delegate keeps a pooled command from holding its last delegate reachable, and
        // pushing onto the head makes it the next one obtain hands out.
        this.delegate = null;
        this.nextFree = CommandPool.freeList;
        CommandPool.freeList = this;
    }

    @Override
    public final void draw(GL context, MatrixStack matrixStack) {
        switch (this.type) {
            case 1: {
                this.delegate.preRender(context, matrixStack);
                return;
            }
            case 2: {
                this.delegate.postRender(context, matrixStack);
                return;
            }
            default: {
                return;
            }
        }
    }
}
