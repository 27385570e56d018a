/*
 * Loads the footman animation through TestResourceLoader and steps AnimationPlayer through its
 * actions by elapsed time.
 */
package com.doodlemobile.basket.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.brirenix.td.R;
import com.doodlemobile.basket.resource.TestResourceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {
	@Test
	public void loadedActionStepsToItsNextActionAndHoldsThere() {
		TestResourceLoader loader = new TestResourceLoader();
		Animation animation = Animation.load(loader, R.drawable.a_footman);
		// A second load of the same id returns the same instance.
		assertSame(animation, Animation.load(loader, R.drawable.a_footman));

		AnimationPlayer player = animation.createPlayer();
		player.setAnimation(R.id.dead);
		assertEquals(2, player.getTile());
		player.update(150);
		assertEquals(R.id.dead, player.getAnimationId());
		// The dead action is still playing after 150 ms and has moved on after 250 ms in all, to
		// the empty action at tile 3, where it stays for a further 1000 ms.
		player.update(100);
		assertEquals(R.id.empty, player.getAnimationId());
		assertEquals(3, player.getTile());
		player.update(1000);
		assertEquals(3, player.getTile());
	}

	@Test
	public void actionSetAsPropertyIsFoundByItsIdAndStartsFromItsFirstFrame() {
		AnimationPlayer player = Animation.load(new TestResourceLoader(), R.drawable.a_footman).createPlayer();
		player.setAnimation(R.id.walk);
		player.update(150);
		// Setting PROP_ANIMATION switches from walking to the dead action and restarts at its
		// first tile, 2.
		player.setProperty(AnimationPlayer.PROP_ANIMATION, R.id.dead);
		assertEquals(R.id.dead, player.getAnimationId());
		assertEquals(2, player.getTile());
		player.update(150);
		assertEquals(R.id.dead, player.getAnimationId());
	}
}
