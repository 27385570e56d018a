/*
 * Mobile game object with a position, rotation, scale, visibility flag and dead flag. It measures
 * distances to another actor or to a camera, and maps its position to screen space through the
 * layer it was given. Drawing and collision are empty hooks for subclasses to override. A static
 * free list of RenderItem objects lets Sprite and TiledBackground reuse render commands instead of
 * allocating new ones each frame.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.util.TouchEvent;

/**
 * Mobile (dynamic) element of the game, with a position in LB
 * coordinates, a rotation, a scale and a visibility flag.
 */
public class Actor {
	protected Marker[] parts = null;
	protected float posY = 0;
	/**
	 * Local position in LB coordinate
	 */
	protected float posX = 0;
	private boolean visible = true;
	public float rotation = 0; 
	public float scaleX = 1.0f, scaleY = 1.0f;
	/**
	 * Head of a singly linked free list threaded through RenderItem.next. It is static, so one
	 * list serves every actor and TiledBackground.
	 */
	private static RenderItem pool = null;
	
	protected final ResourceLoader resources;
	protected Actor(ResourceLoader resources) {
		this.resources = resources;
	}
	
	/**
	 * Pushes the item onto the list head and clears its drawable, so a pooled item does not keep
	 * the drawable reachable.
	 */
	protected static void recycle(RenderItem item) {
		item.drawable = null;
		item.next = pool;
		pool = item;
	}
	
	/**
	 * Pops the list head, or allocates a new item when the list is empty; reused items are
	 * unlinked and reset before they are returned.
	 */
	protected static RenderItem obtain() {
		RenderItem item = null;
		if (pool == null)
			item = new RenderItem();
		else {
			item = pool;
			pool = item.next;
			item.next = null;
			item.reset();
		}
		return item;
	}

	protected boolean dead = false;

	public final float distanceXTo(Actor that){
		return this.posX-that.posX;
	}

	/**
	 * With a null camera the world x is returned; for example, posX 120 with a camera at x 100
	 * gives 20.
	 */
	public final float distanceXFrom(Camera2 camera){
		if(camera!=null)
			return this.posX-camera.getX();
		return this.posX;
	}

	public final void setPosX(float x){
		this.posX = x;
	}

    public final void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;
    }

	/**
	 * Actor update method.
	 * @param currentTime Game timer.
	 */
	public void update(long currentTime){

    }

	protected final void setLayout(ActorLayer layout){
		this.layout = layout;
	}

	/**
	 * Actor drawer.
	 * @param queue Game screen render queue.
	 * @param camera Viewing camera.
	 * @see RenderItem
	 * @see Camera2
	 */
	public void draw(RenderQueue queue, Camera2 camera){
	}

	public final void setVisible(boolean visible){
		this.visible = visible;
	}

	public final boolean isVisible(){
		return visible;
	}
	
	/**
	 * Delegates to the overridable checkCollision; the two-argument overload is separate, and both
	 * return false here.
	 */
	public final boolean collidesWith(TouchEvent event) {
		return checkCollision(event);
	}
	
	public boolean collidesWith(TouchEvent event, Camera2 camera){
		return false;
	}

	public final float getPosX() {
		return posX;
	}

	public final float distanceYTo(Actor that){
		return this.posY-that.posY;
	}

	public boolean checkCollision(TouchEvent event) {
		return false;
	}

	public final void setPosY(float y){
		this.posY = y;
	}

	public final float distanceYFrom(Camera2 camera){
		if(camera!=null)
			return this.posY-camera.getY();
		return this.posY;
	}

	public final float getPosY() {
		return posY;
	}

	/**
	 * Only sets the flag; onKilled is not called from here.
	 */
	public final void kill(){
		dead = true;
	}
	public final boolean isDead(){
		return dead;
	}

	protected Layer layout;
	public final Layer getLayout() {
		return layout;
	}

	public void onKilled(){
	}

	/**
	 * Requires setLayout to have run first, because a null layout throws NullPointerException.
	 */
	public final float getScreenX(){
		return layout.normalizeX(posX);
	}
	public final float getScreenY(){
		return layout.normalizeY(posY);
	}
}
