/*
 * Container view that keeps an ordered, growable array of children and passes resize, onEnter,
 * update, draw and layout to each in array order. onLayout places each child from its LayoutParams
 * in a frame centred on this group. On ACTION_DOWN, children are tried from last to first, and the
 * first one that handles the touch captures the gesture. Later events of that gesture go to the
 * captured child until up or cancel.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;
import android.view.MotionEvent;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.util.TouchEvent;

/**
 * It has children
 */
public class UIViewGroup extends View2 {

	/**
	 * Child that accepted the last ACTION_DOWN; it is cleared on up, cancel or the next down.
	 */
	private View2 touchTarget;

	/**
	 * Only the first childCount slots are in use; the array grows by 12 when full.
	 */
	protected View2[] children;
	protected int childCount = 0;

	/**
	 * When true, down events skip child hit-testing and events reaching a captured target are
	 * swallowed and end the capture.
	 */
	private boolean consumeTouch = false;

	public UIViewGroup() {
		init();
	}
	
	public UIViewGroup(AttributeSet atts) {
		super(atts);
		init();
	}
	
	private void init() {
		children = new View2[12];
		childCount = 0;
	}
	
	@Override
	protected final View2 findViewByIdInternal(int id) {
		View2[] children = this.children;
		int count = this.childCount;

		// direct children first, then their subtrees
		for (int i = 0; i < count; i++) {
			View2 child = children[i];
			if (child.getId() == id) {
				return child;
			}
		} 
		
		// Subtrees are searched only after no direct child matched, so a direct child wins over a
		// deeper view with the same id.
		for (int i = 0; i < count; i++) {
			View2 child = children[i];
			View2 found = child.findViewByIdInternal(id);
			if (found != null) {
				return found;
			}
		}
		
		return null;
	}
	
	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		
		View2[] children = this.children;
		int count = this.childCount;
		
		for (int i = 0; i < count; i++) {
			View2 child = children[i];
			child.resize(width, height);
		}
	}
	
	@Override
	public final void onEnter() {
		super.onEnter();
		
		View2[] children = this.children;
		int count = this.childCount;
		
		for (int i = 0; i < count; i++) {
			View2 child = children[i];
			child.onEnter();
		}
	}
	
	@Override
	public void update(long dt) {
		super.update(dt);
		// An invisible group still runs its own update but skips its children's.
		if (visible) {
			View2[] children = this.children;
			int count = this.childCount;
			
			for (int i = 0; i < count; i++) {
				View2 child = children[i];
				child.update(dt);
			}
		}
	}

	
	
	/**
	 * A group claims every point, so its parent always hands a down event to it and it then tests
	 * its own children.
	 */
	@Override
	public boolean hitTest(float x, float y) {
		return true;
	}

	@Override
	public void draw(RenderQueue renderQueue) {
		super.draw(renderQueue);
		if (visible) {
			View2[] children = this.children;
			int count = this.childCount;
			
			for (int i = 0; i < count; i++) {
				View2 child = children[i];
				child.draw(renderQueue);
			}
		}
	}
	

	
	
	public final void addChild(View2 child) {
		int index = childCount;
		int count = childCount;

		View2[] children = this.children;
		int capacity = children.length;
		
		if (index == count) {
			// quick add
			if (capacity == count) {
				// When full, the array grows by 12 slots, e.g. adding a 13th child creates a
				// 24-slot array.
				children = new View2[capacity + 12];
				System.arraycopy(this.children, 0, children, 0, capacity);
				this.children = children;
			}
			children[childCount++] = child;
		} else {
			if (index >= count) {
				throw new IndexOutOfBoundsException("index=" + index + " count=" + count);
			}
			if (capacity == count) {
				children = new View2[capacity + 12];
				System.arraycopy(this.children, 0, children, 0, index);
				System.arraycopy(this.children, index, children, index + 1, count - index);
				this.children = children;
			} else {
				System.arraycopy(children, index, children, index + 1, count - index);
			}
			children[index] = child;
			childCount++;
		}
		// setParent throws if the child already has a parent, so a parent link is set only once
		// until removeAllChildren clears it.
		child.setParent(this);
	}
	
	
	public final void removeAllChildren() {
		View2[] children = this.children;
		int count = this.childCount;
		
		for (int i = 0; i < count; i++) {
			// Parent links are cleared so these views can join another group; slots are nulled but
			// capacity is kept.
			children[i].setParent(null);
			children[i] = null;
		}
		childCount = 0;
	}

	public final int getChildCount() {
		return childCount;
	}
	
	public final View2 getChild(int index) {
		// There is no check against childCount, so an index past the count but within capacity
		// returns null.
		return children[index];
	}
	
	/**
	 * set view layout Params
	 */
	@Override
	protected void onLayout(boolean changed, float left, float bottom,
			float right, float top) {
		super.onLayout(changed, left, bottom, right, top);
		// When called from setBounds, dirty is still set here, because setBounds clears it only
		// after onLayout returns.
		if (changed || this.dirty) {
			View2[] children = this.children;
			int count = this.childCount;
			
			float width = right - left;
			float height = top - bottom;
			
			for (int i = 0; i < count; i++) {
				View2 child = children[i];
				LayoutParams params = child.getLayoutParams();
				
				// The child centre is the parent anchor times this group's size plus the offset;
				// e.g. width 400, parentAnchorX 0.5 and offsetX -20 give 180, and a 100-wide child
				// with anchorX 0.5 spans 80..180, so its right edge sits on the anchor.
				float cx = width * params.parentAnchorX + params.offsetX;
				float cy = height * params.parentAnchorY + params.offsetY;
				
				float cw = child.getWidth();
				float ch = child.getHeight();
				
				float cl = cx + (-0.5f - params.anchorX) * cw;
				float cb = cy + (-0.5f - params.anchorY) * ch;
				
				// The child's setBounds runs its own onLayout only when its bounds changed or it
				// is dirty, which is how nested groups re-place their children.
				child.setBounds(cl, cb, cl + cw, cb + ch);
			}
		}
	}

	@Override
	public void layout() {
		// Only sizes are set here, this group's first and then each child's recursively; positions
		// come later from setBounds.
		super.layout();
		
		View2[] children = this.children;
		int count = this.childCount;
		
		for (int i = 0; i < count; i++) {
			View2 child = children[i];
			child.layout();
		}
	}

	@Override
	public boolean handleTouch(TouchEvent evt) {
		int action = evt.getAction();

		
		float stagePosX = evt.getX();
		float stagePosY = evt.getY();
		
		float localPosX = localX(stagePosX, stagePosY);
		float localPosY = localY(stagePosX, stagePosY);

		if (action == MotionEvent.ACTION_DOWN) {
			// quick hit
			if (!visible) {
				return false;
			}
			
			if (touchTarget != null) {
				touchTarget = null;
			}
			
			if (!consumeTouch) {
				// The position is rewritten into this group's centred frame before children test
				// and handle it, so each level sees coordinates relative to its parent's centre.
				evt.setPosition(localPosX, localPosY);
				View2[] children = this.children;
				int count = this.childCount;
				
				// Children are tried in reverse of draw order, and the first one that handles the
				// event captures the gesture.
				for (int i = count-1; i >= 0; i--) {
					View2 child = children[i];
					if (child.hitTest(localPosX, localPosY)) {
						if (child.handleTouch(evt)) {
							touchTarget = child;
							return true;
						}
					}
				}
			}
		} 
		
		boolean stop = (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
	
		// Restores the position in case children rewrote it during a down that none of them took.
		evt.setPosition(stagePosX, stagePosY);
		
		View2 target = touchTarget;
		if (target == null) {
			// With no captured child, the group handles the event itself through onTouch.
			return visible ? super.handleTouch(evt) : false;
		} else {
			if (stop) {
				// Capture ends on up or cancel even if the child then returns false.
				touchTarget = null;
			}
			if (consumeTouch) {
				touchTarget = null;
				return true;
			}
			
			// Moves the event into this group's frame, as localX and localY did on the down path,
			// before forwarding it.
			transform(evt);
			
			return target.handleTouch(evt);
		}
	}


}
