/*
 * Each frame onUpdate advances every actor, then removes dead ones, then sorts the list with
 * compareItems. The list order is also the draw order, and touch checks walk it from the end, so
 * the actor drawn last is tested first. A subclass changes depth order only by overriding
 * compareItems.
 */
package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.util.TouchEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Layer holding the actors: it updates them, drops the dead ones,
 * keeps them sorted and draws them through the camera.
 */
public class ActorLayer extends Layer implements Comparator<Actor> {
	protected final ArrayList<Actor> items = new ArrayList<Actor>();

	public ActorLayer(ResourceLoader resources, AttributeSet attributes) {
		super(resources, attributes);
	}

	public final void addChild(Actor actor) {
		items.add(actor);
		actor.setLayout(this);
	}

	public final void removeObject(Actor actor) {
		items.remove(actor);
	}

	public final int getChildCount() {
		return items.size();
	}

	public final Actor getChild(int index) {
		return items.get(index);
	}

	@Override
	protected void onUpdate(long dt) {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).update(dt);
		}
		afterUpdate();
		sortItems();
	}

	protected final void afterUpdate() {
		// Walks backwards so that removing at index i does not shift an unvisited actor into slot
		// i and skip it.
		for (int i = items.size() - 1; i >= 0; i--) {
			Actor actor = items.get(i);
			if (actor.isDead()) {
				items.remove(i);
				// The actor is out of the list before onKilled runs.
				actor.onKilled();
			}
		}
	}

	protected void sortItems() {
		Collections.sort(items, this);
	}

	/**
	 * Collections.sort is stable, so this default of 0 leaves actors in the order they were added.
	 */
	protected int compareItems(Actor a, Actor b) {
		return 0;
	}

	@Override
	public final int compare(Actor a, Actor b) {
		return compareItems(a, b);
	}

	@Override
	public void draw(RenderQueue queue) {
		for (int i = 0; i < items.size(); i++) {
			Actor actor = items.get(i);
			if (actor.isVisible()) {
				actor.draw(queue, camera);
			}
		}
	}

	@Override
	public float normalizeX(float value) {
		// With no camera, world coordinates go to the scene unchanged; otherwise they become
		// relative to the camera's position.
		return scene.normalizeX(camera != null ? value - camera.getX() : value);
	}

	@Override
	public float normalizeY(float value) {
		return scene.normalizeY(camera != null ? value - camera.getY() : value);
	}

	@Override
	public boolean onTouch(TouchEvent event) {
		// Only the first visible actor hit gets the event, and its checkCollision result is
		// returned even if it is false.
		for (int i = items.size() - 1; i >= 0; i--) {
			Actor actor = items.get(i);
			if (actor.isVisible() && actor.collidesWith(event, camera)) {
				return actor.checkCollision(event);
			}
		}
		return false;
	}
}
