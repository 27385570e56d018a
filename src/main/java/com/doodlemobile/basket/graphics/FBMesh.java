package com.doodlemobile.basket.graphics;

import com.doodlemobile.basket.LittleEndianReader;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.NativeBuffer;
import com.doodlemobile.basket.util.Util;

import java.io.InputStream;

// A triangle mesh: a little-endian int vertex count, then x, y, z floats per vertex, three vertices a triangle
public final class FBMesh {
	private NativeBuffer vertices;
	private int count;

	public static FBMesh load(InputStream stream) {
		LittleEndianReader reader = new LittleEndianReader(stream);
		FBMesh mesh = new FBMesh();
		mesh.count = reader.readInt();
		mesh.vertices = NativeBuffer.allocate(mesh.count * 3 * 4);
		for (int i = 0; i < mesh.count * 3; i++) {
			mesh.vertices.put(i, reader.readFloat());
		}
		reader.close();
		return mesh;
	}

	public final void draw(MatrixStack stack, float red, float green, float blue, float alpha) {
		Util.nativeRenderVertices(4, stack.getMatrix(), vertices.getAddress(), 1, count, red, green, blue, alpha);
	}
}
