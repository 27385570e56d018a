/*
 * A Drawable holding one colour, a line scale and a native vertex buffer that MapBoard fills with
 * health-bar segments. draw passes the matrix, buffer address, line scale, vertexCount and colour
 * to Util.nativeRenderVertices. prepare pushes this batch onto MapBoard.pool so it can be reused.
 */
package com.brirenix.td;

import com.doodlemobile.basket.resource.Drawable;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GL;
import com.doodlemobile.basket.opengl.NativeBuffer;
import com.doodlemobile.basket.util.Util;

final class RenderBatch implements Drawable {
    RenderBatch next;
    NativeBuffer vertices;
    float red, green, blue, alpha;
    float lineScale;
    int vertexCount;
    private MapBoard owner;

    /**
     * The colour and line scale start at 1.0 and vertexCount at 0. MapBoard sets its own colour
     * whenever it opens a batch.
     */
    RenderBatch(MapBoard rel) {
        owner = rel;
        vertices = NativeBuffer.allocate(1024 * 32);
        red = green = blue = alpha = lineScale = 1.0f;
        vertexCount = 0;
    }
    
    @Override
    public final void prepare() {
        // Pushes this batch onto the pool head. MapBoard resets vertexCount when it takes the
        // batch back.
        next = MapBoard.pool;
        MapBoard.pool = this;
    }
    
    @Override
    public final void draw(GL render, MatrixStack matrix) {
        Util.nativeRenderVertices(1, 
                matrix.getMatrix(), 
                vertices.getAddress(), 
                lineScale, 
                vertexCount, 
                red, green, blue, alpha);
    }
}
