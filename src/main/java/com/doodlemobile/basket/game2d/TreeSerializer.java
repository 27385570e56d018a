package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.LittleEndianWriter;

import java.io.IOException;

public class TreeSerializer {
	public void writeNode(Actor node, LittleEndianWriter writer) throws IOException {		
	}
	
	public final void writeChildren(ActorLayer camera, LittleEndianWriter writer) throws IOException {		
		final int childNum = camera.getChildCount();
		writer.writeInt(childNum);
		for (int k = 0; k < childNum; k++) {
			Actor child = camera.getChild(k);
			writeNode(child, writer);
		}
	}
	
}
