package com.brirenix.td;

import com.doodlemobile.basket.engine.Renderable;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLRenderer;
import com.doodlemobile.basket.opengl.NativeBuffer;
import com.doodlemobile.basket.util.Util;

final class RenderBatch implements Renderable {
    RenderBatch next;
    NativeBuffer vertices;
    float red, green, blue, alpha;
    float lineScale;
    int vertexCount;
    private MapBoard owner;

    RenderBatch(MapBoard rel) {
        owner = rel;
        vertices = NativeBuffer.allocate(1024 * 32);
        red = green = blue = alpha = lineScale = 1.0f;
        vertexCount = 0;
    }
    
    @Override
    public final void recycle() {
        next = MapBoard.pool;
        MapBoard.pool = this;
    }
    
    @Override
    public final void render(GLRenderer render, MatrixStack matrix) {
        Util.nativeRenderVertices(1, 
                matrix.top(), 
                vertices.address(), 
                lineScale, 
                vertexCount, 
                red, green, blue, alpha);
    }
}
