/*
 * Keeps a raw, untyped list that is emptied when the buffer is constructed.
 */
package com.doodlemobile.gamecenter.buffer;

import java.util.ArrayList;

public final class ItemBuffer {
	
	@SuppressWarnings("rawtypes")
	private ArrayList items = new ArrayList();
	
	public ItemBuffer() {
		items.clear();
	}
}
