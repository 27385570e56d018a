/*
 * Spawns circular particles along the bottom and left edges of the view and moves them at a
 * constant velocity. Each particle is dropped once it leaves the view's bounds, and each live one
 * is drawn as a textured square. The particles array is a pool: entries 0 to particleCount - 1 are
 * live, and the rest are kept for reuse. update simulates and spawns particles. draw fills a
 * pooled ParticleLayer with one rectangle per live particle and queues it, and does nothing when
 * no texture attribute was given.
 */
package com.brirenix.td;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.graphics.BitmapTexture;
import com.doodlemobile.basket.opengl.NativeBuffer;
import com.doodlemobile.basket.ui.LayoutParams;
import com.doodlemobile.basket.ui.View2;

import java.util.Random;

public class ParticleView extends View2 {

	private float minRadius;
	private float maxRadius;
	/**
	 * Time between spawns in dt units; at most one particle is spawned per interval.
	 */
	private int spawnFrequency;
	private int capacity;
	private BitmapTexture texture;
	private Particle[] particles;
	private int particleCount;
	private boolean started = false;
	private Random random = new Random();
	private long elapsedTime = 0;

	public ParticleView(ResourceLoader context, AttributeSet attrs) {
		super(attrs);
		int textureId = attrs.getAttributeResourceValue(null, "texture", 0);
		if (textureId != 0) {
			texture = BitmapTexture.load(context, textureId);
		}
		capacity = attrs.getAttributeIntValue(null, "caps", 256);
		spawnFrequency = attrs.getAttributeIntValue(null, "frequency", 50);
		minRadius = attrs.getAttributeFloatValue(null, "minr", 1.0f);
		maxRadius = attrs.getAttributeFloatValue(null, "maxr", 10.0f);
		particles = new Particle[capacity];
	}

	@Override
	public final void update(long dt) {
		if (!started) {
			// Waits until the inherited dirty flag is clear. started is set first so the nested
			// calls do not run this warm-up again. With the default frequency of 50, the 100 steps
			// simulate 5000 units.
			if (!dirty) {
				started = true;
				// Run ahead so the view does not start out empty.
				for (int j = 0; j < 100; j++) {
					update(spawnFrequency);
				}
			}
		}
		super.update(dt);
		for (int i = 0; i < particleCount; i++) {
			Particle p = particles[i];
			p.x += p.vx * dt;
			p.y += p.vy * dt;
			// Swaps the leaving particle with the last live one, shrinks the live range and fixes
			// both indices. --i re-checks the swapped-in particle, which has not moved yet this
			// frame.
			if (p.x < left || p.x > right || p.y < bottom
					|| p.y > top) {
				Particle temp = particles[i];
				particles[i] = particles[--particleCount];
				particles[particleCount] = temp;
				particles[i].index = i;
				particles[particleCount].index = particleCount;
				--i;
			}
		}
		elapsedTime += dt;
		// With dt 120 and frequency 50, two particles spawn and 20 carries forward. When the pool
		// is full the interval is still used up, so no backlog builds.
		while (elapsedTime >= spawnFrequency) {
			elapsedTime -= spawnFrequency;
			LayoutParams frame = getLayoutParams();
			Particle p = null;
			if (particleCount >= particles.length) {
				p = null;
			} else {
				p = particles[particleCount++];
				// Slots are allocated lazily, the first time the live range reaches them.
				if (p == null) {
					particles[particleCount - 1] = new Particle();
					particles[particleCount - 1].index = particleCount - 1;
				}
				p = particles[particleCount - 1];
			}
			if (p != null) {
				p.radius = random.nextFloat() * (maxRadius - minRadius)
						+ minRadius;
				// Speeds lie between 0.012 and 0.072 per dt unit on each axis, always positive, so
				// particles drift right and up.
				p.vx = (random.nextFloat() + 0.2f) * 60.f * 0.001f;
				p.vy = (random.nextFloat() + 0.2f) * 60.f * 0.001f;
				// Particles that move more steeply than 45 degrees enter from the bottom edge; the
				// rest enter from the left edge.
				if (p.vy > p.vx) {
					p.x = left + random.nextFloat() * frame.width;
					p.y = bottom;
				} else {
					p.x = left;
					p.y = bottom + random.nextFloat() * frame.height;
				}
			}
		}
	}

	@Override
	public final void draw(RenderQueue queue) {
		ParticleLayer sb = null;
		if (texture != null) {
			if (pool == null) {
				sb = new ParticleLayer(this);
				// Eight four-byte floats per rectangle, enough room for capacity particles.
				sb.positions = NativeBuffer.allocate(8 * 4 * capacity);
				sb.texCoords = NativeBuffer.allocate(8 * 4 * capacity);
			} else {
				sb = pool;
				pool = sb.next;
				sb.next = null;
			}
			sb.texture = texture;
			sb.rectCount = particleCount;
			float u2 = texture.getMaxU();
			float v2 = texture.getMaxV();
			for (int i = 0, n = 0; i < particleCount; i++, n += 8) {
				Particle p = particles[i];
				float x = p.x;
				float y = p.y;
				float left = x - p.radius;
				float right = x + p.radius;
				float top = y - p.radius;
				float bottom = y + p.radius;
				// Each particle is a square of side 2 * radius around its position, mapped to the
				// whole texture up to its max U and V.
				sb.positions.putRect(n, left, top, right, bottom);
				sb.texCoords.putRect(n, 0, 0, u2, v2);
			}
			queue.addCommand(sb);
		}
	}

	ParticleLayer pool = null;

	@Override
	public final void onEnter() {
		if (texture != null) {
			texture.reload();
		}
	}

}
