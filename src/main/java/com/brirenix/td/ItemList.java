/*
 * Holds one raw LinkedList, created empty in the constructor.
 */
package com.brirenix.td;

import java.util.LinkedList;

public final class ItemList {
	public LinkedList items;
	
	public ItemList() {
		items = new LinkedList();
	}
}
