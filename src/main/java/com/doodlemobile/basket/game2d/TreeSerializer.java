/*
 * Writes a layer's children: writeChildren emits the child count as an int, then calls writeNode
 * for each child in index order. writeNode writes nothing here unless a subclass overrides it.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.LittleEndianWriter;

import java.io.IOException;

public class TreeSerializer {
	public void writeNode(Actor node, LittleEndianWriter writer) throws IOException {		
	}
	
	public final void writeChildren(ActorLayer layer, LittleEndianWriter writer) throws IOException {		
		final int childNum = layer.getChildCount();
		writer.writeInt(childNum);
		for (int k = 0; k < childNum; k++) {
			Actor child = layer.getChild(k);
			writeNode(child, writer);
		}
	}
	
}
