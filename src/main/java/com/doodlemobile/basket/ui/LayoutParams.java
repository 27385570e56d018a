package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

/**
 * Layout parameters.
 */
public final class LayoutParams {
	/**
	 * Width of the view
	 */
	public float width = 0;
	/**
	 * Height of the view
	 */
	public float height = 0;

	/**
	 * View's offset value, may not start from side of parent, but from
	 * {@link #parentAnchorX} and {@link #parentAnchorY}
	 */
	public float offsetX = 0;
	
	/**
	 * View's offset value, may not start from side of parent, but from
	 * {@link #parentAnchorX} and {@link #parentAnchorY}
	 */
	public float offsetY = 0;
	
	/**
	 * The view's X scale. 
	 */
	public float scaleX = 1f;
	
	/**
	 * The view's Y scale. 
	 */
	public float scaleY = 1f;
	
	/**
	 * -0.5 puts the view's left edge on the anchor point, 0.5 its right edge.
	 */
	public float anchorX = 0;
	
	/**
	 * -0.5 puts the view's bottom edge on the anchor point, 0.5 its top edge.
	 */
	public float anchorY = 0;
	
	/**
	 * The anchor on parent view for layout.
	 * This will specify from which point the offset value of the view will start.
	 */
	public float parentAnchorX = 0;
	
	/**
	 * The anchor on parent view for layout.
	 * This will specify from which point the offset value of the view will start.
	 */
	public float parentAnchorY = 0;
	
	public LayoutParams() {
		
	}
	
	/**
	 * Each field reads an unnamespaced "layout_*" attribute. A missing attribute keeps the field's
	 * default, so scale stays 1 and every other value stays 0.
	 */
	public LayoutParams(AttributeSet as) {
		width = as.getAttributeFloatValue(null, "layout_width", width);
		height = as.getAttributeFloatValue(null, "layout_height", height);
		offsetX = as.getAttributeFloatValue(null, "layout_rx", offsetX);
		offsetY = as.getAttributeFloatValue(null, "layout_ry", offsetY);
		scaleX = as.getAttributeFloatValue(null, "layout_sx", scaleX);
		scaleY = as.getAttributeFloatValue(null, "layout_sy", scaleY);
		anchorX = as.getAttributeFloatValue(null, "layout_anchorx", anchorX);
		anchorY = as.getAttributeFloatValue(null, "layout_anchory", anchorY);
		parentAnchorX = as.getAttributeFloatValue(null, "layout_parentanchorx", parentAnchorX);
		parentAnchorY = as.getAttributeFloatValue(null, "layout_parentanchory", parentAnchorY);
		
	}

}
