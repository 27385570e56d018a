package com.brirenix.td;

import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.NativeBuffer;
import com.doodlemobile.basket.util.Util;

/**
 * A layer in the particle system that can be rendered using Util.nativeRenderRects
 */
public final class ParticleLayer implements com.doodlemobile.basket.resource.Drawable {
	/** The corresponding view that owns this layer. */
	private ParticleView view;
	
	/** Vertex data buffers for positions */
    public NativeBuffer positions;
    
	/** Vertex data buffers for texture coordinates */
    public NativeBuffer texCoords;
    
    /** The texture used by all particles in this layer. */
    public com.doodlemobile.basket.graphics.BitmapTexture texture;
    
    /** The number of particles in this layer. */
    public int rectCount;
    
    /** The next layer in the linked list of layers. */
    ParticleLayer next;
    
    /** Constructor */
    protected ParticleLayer(ParticleView view) {
    	this.view = view;
    }
    
    /** 
     * Renders this particle layer.
	 * @param gl      the GL wrapper being rendered to.
	 * @param matrix  the transformation matrix to render by.
     */
	@Override
	public void draw(com.doodlemobile.basket.opengl.GL gl, MatrixStack matrix) {
		// Draws rectCount textured rects from the native position and texture-coordinate buffers,
		// with a full-white colour at full alpha.
		Util.nativeRenderRects(
				matrix.getMatrix(), 
				positions.getAddress(),
		        texCoords.getAddress(), 
		        texture.getTextureId(), 
		        rectCount, 
		        1.0f,1.0f,1.0f,1.0f);
	}
	
	/** Pushes this layer onto the front of the view's list. */
	@Override
	public void prepare() {
		// Each call pushes this layer onto the front of view.pool, so the most recently prepared
		// layer comes first.
		next = view.pool;
		view.pool = this;
	}
}
