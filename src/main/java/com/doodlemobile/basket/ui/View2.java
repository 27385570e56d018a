/*
 * Base view holding bounds, measured size, layout params, visibility, id and a dirty flag, with
 * empty hooks that subclasses override. Bounds lie in the parent's frame, whose origin is the
 * parent's centre; localX, localY and transform subtract this view's centre, while stageX and
 * stageY add centres back up the parent chain. layout sets the size and setBounds the position.
 * invalidate marks this view and its ancestors dirty so the root recomputes on its next update.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.util.TouchEvent;

/**
 * The basic view of all. Render it into {@link RenderQueue}; accept
 * {@link TouchEvent}s
 */
public class View2 {

	protected float left;
	protected float right;
	protected float bottom;
	protected float top;

	/**
	 * Measured size set through setSize; a parent's onLayout reads it to place this view.
	 */
	private float width;
	private float height;

	protected UIViewGroup parent;

	protected LayoutParams layoutParams;
	
	protected boolean visible = true;

	/**
	 * Starts true so the first setBounds runs onLayout even when the bounds equal the zero
	 * defaults.
	 */
	protected boolean dirty = true;
	
	/**
	 * Resource id from attributes, -1 when absent; findViewById treats negative ids as not found.
	 */
	protected int viewId;
	
	protected float rotation;
	
	public View2() {

	}

	protected float localX(float x, float y) {
		// Offset from this view's centre, e.g. bounds 100..300 and x 250 give 50.
		return x - (left + right) / 2;
	}

	protected float localY(float x, float y) {
		return y - (bottom + top) / 2;
	}

	public void layout() {
		setSize(getLayoutWidth(), getLayoutHeight());
	}

	protected void onLayout(boolean changed, float left, float bottom, float right,
			float top) {

	}

	public View2(AttributeSet atts) {
		this();
		viewId = atts.getIdAttributeResourceValue(-1);
		visible = atts.getAttributeBooleanValue(null, "visible", true);
		rotation = atts.getAttributeFloatValue(null, "rotation", 0f);
	}

	public void draw(RenderQueue renderQueue) {
	}

	protected final void setParent(UIViewGroup parent) {
		// Moving a view to a new parent requires first clearing the old one with null; null is
		// always accepted.
		if (this.parent != null && parent != null) {
			throw new RuntimeException("view " + this + " being added, but it already has a parent");
		}
		this.parent = parent;
	}
	
	public final void setLayoutParams(LayoutParams params) {
		layoutParams = params;
		this.invalidate();
	}

	public final void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			this.invalidate();
		}
	}
	
	public void update(long dt) {

	}

	public void resize(int width, int height) {
		
	}

	public void setBounds(float left, float bottom, float right, float top) {
		boolean changed = (this.left != left || this.right != right 
						|| this.bottom != bottom || this.top != top);
		
		if (changed) {
			this.left = left;
			this.right = right;
			this.bottom = bottom;
			this.top = top;
		}
		
		// onLayout runs when the bounds changed or the view is dirty; dirty is cleared only
		// afterwards, because UIViewGroup.onLayout checks it.
		if (changed || dirty) {
			onLayout(changed, left, bottom, right, top);
		}
		dirty = false;

	}

	public boolean handleTouch(TouchEvent evt) {
		if (!visible) {
			return false;
		}
		
		return onTouch(evt);
	}
	
	public boolean onTouch(TouchEvent evt) { 
		return false;
	}

	public void invalidate() {
		// Returns at once if already dirty, and the walk up stops at the first ancestor that is
		// already dirty.
		if (!dirty) {
			dirty = true;
			if (parent != null && !parent.dirty) {
				parent.invalidate();
			}
		}
	}
	
	public final View2 findViewById(int id) {
		// Negative ids never match, so a search for -1 cannot return a view that has no id.
		if (id < 0) {
			return null;
		}
		if (id == viewId) {
			return this;
		}
		return findViewByIdInternal(id);
	}
	
	protected View2 findViewByIdInternal(int id) {
		if (id == viewId) {
			return this;
		}
		return null;
	}

	public boolean hitTest(float x, float y) {
		if (!visible) {
			return false;
		}
		// All edges are inclusive, and x, y must be in the parent's frame, the same frame as these
		// bounds.
		if (x >= left && x <= right && y >= bottom && y <= top) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the measured size.
	 */
	protected final void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}
	
	public final void setId(int id) {
		viewId = id;
	}
	
	public final int getId() {
		return viewId;
	}
	
	public final UIViewGroup getParent() {
		return parent;
	}
	
	public final boolean isVisible() {
		return visible;
	}
	
	protected final float getLayoutWidth() {
		return (layoutParams == null) ? 0f : layoutParams.width;
	}
	
	protected final float getLayoutHeight() {
		return (layoutParams == null) ? 0f : layoutParams.height;
	}
	
	public final float getWidth() {
		return width;
	}

	public final float getHeight() {
		return height;
	}
	
	public final boolean isDirty() {
		return dirty;
	}
	
	public final LayoutParams getLayoutParams() {
		return layoutParams;
	}
	
	public final float getLeft() {
		return left;
	}
	
	public final float getBottom() {
		return bottom;
	}
	
	/* transform stage coord to local coord */
	protected void transform(TouchEvent ev) {
		// Moves the event from the parent's frame into this view's centred frame, the same offset
		// localX and localY apply.
		ev.translate(-0.5f * (left + right), -0.5f * (bottom + top));
	}
	
	public float stageX(float x, float y) {
		// Adds this view's centre to turn a local point into the parent's frame, then recurses;
		// UILayout overrides this to end the chain.
		float localX = (left + right)/2 + x;
		float localY = (bottom + top)/2 + y;
		return (parent != null) ? parent.stageX(localX, localY) : localX;
	}
	
	public float stageY(float x, float y) {
		float localX = (left + right)/2 + x;
		float localY = (bottom + top)/2 + y;
		return (parent != null) ? parent.stageY(localX, localY) : localY;
	}
	
	public void onEnter() {
		
	}

}
