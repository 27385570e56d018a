/*
 * Plain mutable holder for a particle's position, velocity, radius and index.
 */
package com.brirenix.td;

final class Particle {
	float x, y, vx, vy, radius;
	int index;
}
