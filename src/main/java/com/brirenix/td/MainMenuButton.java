/*
 * Moves a light animation along a path of points laid out around the button's centre, and draws a
 * trail behind it while the button is enabled. onLayout builds the path and calls reset. update
 * counts down the time left on the current segment and places the light by interpolation. draw
 * queues a trail renderer and then the light. Trail renderers come from a free list that recycle
 * refills. A static flag shared by all instances makes the next instance to draw restart its path
 * and skip that frame.
 */
package com.brirenix.td;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.math.MathUtil;
import com.doodlemobile.basket.opengl.NativeBuffer;
import com.doodlemobile.basket.ui.AnimationView;
import com.doodlemobile.basket.ui.Button;

public class MainMenuButton extends Button {

	/**
	 * Sizes the vertex buffer of each newly built trail renderer.
	 */
	private int vertexCount = 3;
	private float startX = 0.0f;
	private float startY = 0.0f;
	private float endX = 0.0f;
	private float endY = 0.0f;

	// Point index the path continues with after its last point.
	private int lastIndex;

	private float[] points;

	/**
	 * The current segment runs from point segmentIndex to point nextIndex.
	 */
	private int segmentIndex = 0;
	private int nextIndex = 0;
	/**
	 * Segment duration in update's dt units, ten per unit of distance; timeToNextSegment counts
	 * down to the end of the current segment.
	 */
	private long segmentLength = 0;
	private long timeToNextSegment = 0;

	private AnimationView animationView;

	private static boolean sToggle = false;

	private boolean toggled = false;
	
	public MainMenuButton(ResourceLoader context, AttributeSet attrs) {
		super(context, attrs);

		animationView = new AnimationView(context, Animation.load(context,
				R.drawable.a_light));
		animationView.setFrame(R.id.art_layer);
	}

	/**
	 * After the last point the path jumps back to lastIndex, so it loops over points 2 to 7
	 * forever. Segment 0 gets a fixed budget of 2000, so the light waits 2000 minus that segment's
	 * length before it moves. Later segments add their length to whatever time is left, which
	 * carries any overshoot forward.
	 */
	private void startSegment(int i) {
		segmentIndex = i;
		nextIndex = i == points.length / 2 - 1 ? lastIndex : i + 1;
		startX = points[i + i];
		startY = points[i + i + 1];
		endX = points[nextIndex + nextIndex];
		endY = points[nextIndex + nextIndex + 1];
		float tx = endX - startX;
		float ty = endY - startY;
		float dist = MathUtil.sqrt(tx * tx + ty * ty);
		// For a segment from (x, cy) to (x, cy - 11), dist is 11 and segmentLength is 110.
		segmentLength = Math.round(dist * 10);
		if (i == 0) {
			timeToNextSegment = 2000;
		} else {
			timeToNextSegment += segmentLength;
		}
	}

	private void reset() {
		timeToNextSegment = 0;
		startSegment(0);
	}

	@Override
	public final void update(long dt) {
		super.update(dt);
		if (points != null) {
			timeToNextSegment -= dt;
			// A large dt can pass several segments in one call; each startSegment adds time until
			// the count is no longer negative.
			while (timeToNextSegment < 0) {
				startSegment(nextIndex);
			}
			// Skips the initial wait of segment 0 and zero-length segments, so segmentLength is
			// never zero below. A remaining time equal to the segment length gives the start
			// point, 0 gives the end, and half gives the midpoint.
			if (timeToNextSegment < segmentLength) {
				float px = (startX * timeToNextSegment + endX
						* (segmentLength - timeToNextSegment))
						/ segmentLength;
				float py = (startY * timeToNextSegment + endY
						* (segmentLength - timeToNextSegment))
						/ segmentLength;
				animationView.setBounds(px, py, px, py);
			}
			animationView.update(dt);
		}
	}
	
	@Override
	public final void draw(RenderQueue queue) {
		// The static toggle takes two frames to clear. The first draw resets this path and draws
		// nothing; the next draw by the same instance clears the flag for all instances.
		if (sToggle) {
			if (!toggled) {
				toggled = true;
				reset();
				return;
			} else {
				toggled = false;
				sToggle = false;
			}
		} else {
			toggled = false;
		}
		super.draw(queue);
		if (visible) {
			if (enabled && points != null) {
				if (timeToNextSegment < segmentLength) {
					TrailRenderer trailRenderer = null;
					// Pops a renderer from the free list, or builds one with a fresh buffer when
					// the list is empty.
					if (pool == null) {
						trailRenderer = new TrailRenderer(this);
						trailRenderer.vertexBuffer = NativeBuffer
								.allocate(vertexCount * 8 * 4);
					} else {
						trailRenderer = pool;
						pool = trailRenderer.next;
						trailRenderer.next = null;
					}
					trailRenderer.valueX = 0x27 / 255f;
					trailRenderer.valueY = 0xba / 255f;
					trailRenderer.valueZ = 0x6d / 255f;
					trailRenderer.scale = 1;
					trailRenderer.lineIndex = 3;
					// Copies at most three path points, and only the ones already reached: points
					// 0 through segmentIndex.
					for (int i = 0; i < trailRenderer.lineIndex * 2
							&& i < segmentIndex * 2 + 2; i++) {
						trailRenderer.vertexBuffer.put(i, points[i]);
					}
					// On the first two segments the trail ends at the light's current position,
					// the point update passed to setBounds, giving segmentIndex + 2 vertices. From
					// segment 2 on, the trail is the first three points.
					if (segmentIndex < 2) {
						trailRenderer.vertexBuffer.put(segmentIndex * 2 + 2,
								animationView.getLeft());
						trailRenderer.vertexBuffer.put(segmentIndex * 2 + 3,
								animationView.getBottom());
						trailRenderer.lineIndex = segmentIndex + 2;
					}
					queue.addCommand(trailRenderer);
					animationView.draw(queue);
				}
			}
		}
	}

	private TrailRenderer pool = null;

	/**
	 * Pushes a renderer onto the free list that draw pops from.
	 */
	final void recycle(TrailRenderer trailRenderer) {
		trailRenderer.next = pool;
		pool = trailRenderer;
	}

	@Override
	public final void onLayout(boolean changed, float left, float top, float right,
			float bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only the first two points are absolute; the rest are offsets from the centre and form a
		// loop that lastIndex closes.
		float cx = (left + right) * 0.5f;
		float cy = (top + bottom) * 0.5f;
		float x = cx - 90;
		float y = cy - 11;
		float u = cx + 90;
		float v = cy + 14;
		// Path of the trail as (x, y) pairs.
		points = new float[16];
		points[0] = -132;
		points[1] = -160;
		points[2] = -132;
		points[3] = cy;
		points[4] = x;
		points[5] = points[3];
		points[6] = x;
		points[7] = y;
		points[8] = cx - 83;
		points[9] = cy - 16;
		points[10] = u;
		points[11] = points[9];
		points[12] = u;
		points[13] = v;
		points[14] = x;
		points[15] = points[13];
		// Point 7 links back to point 2; reset restarts the light at point 0 on every layout.
		lastIndex = 2;
		reset();
	}

}
