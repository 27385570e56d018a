/*
 * Hands frames from an update thread to a render thread using three draw-command buffers and a
 * linked list of deferred calls. The producer fills bufferA through addCommand and enqueue, then
 * swap publishes that work as bufferB and wakes the consumer. render or process rotates bufferB
 * into bufferC, runs the queued calls and parks their nodes, and reset later returns those nodes
 * to the pool that enqueue draws from. interrupt and resume let a waiting consumer leave or keep
 * waiting.
 */
package com.doodlemobile.basket;

import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GL;
import com.doodlemobile.basket.resource.Drawable;

public final class RenderQueue {
	/**
	 * Calls enqueued since the last swap; swap moves them onto the ready list.
	 */
	private PendingCall pendingHead;
	private PendingCall pendingTail;

	/**
	 * Calls published by swap and not yet taken by the consumer; these are read and written only
	 * inside synchronized blocks.
	 */
	private PendingCall readyHead;
	private PendingCall readyTail;
	
	/**
	 * Chain of nodes the consumer has already dispatched, from freeHead to recycleHead, waiting
	 * for reset to move it into nodePool.
	 */
	private PendingCall freeHead;
	private PendingCall recycleHead;
	
	/**
	 * Free nodes that enqueue pops from; reset prepends the recycled chain to it.
	 */
	private PendingCall nodePool;
	
	private boolean dataReady = false;

	public void reset() {
		// Each command is prepared for reuse and its slot is nulled, so the array keeps no stale
		// references.
		for (int i = 0; i < countA; i++) {
			bufferA[i].prepare();
			bufferA[i] = null;
		}
		
		countA = 0;
		
		synchronized (this) {
			// Links the recycled chain's tail to the old pool head, which prepends the whole chain
			// in one step.
			if (recycleHead != null) {
				recycleHead.next = nodePool;
				nodePool = freeHead;

				freeHead = null;
				recycleHead = null;
			}
		}
	}

	/**
	 * The three buffers rotate: A is being filled, B holds the latest published frame and C is
	 * drawn; a swap only exchanges references and counts.
	 */
	private Drawable[] bufferA = new Drawable[8192];
	private Drawable[] bufferB = new Drawable[8192];
	private Drawable[] bufferC = new Drawable[8192];
	private int countA = 0;
	private int countB = 0;
	private int countC = 0;

	/**
	 * Per-phase times in milliseconds, summed over up to 1001 frames and then zeroed.
	 */
	private static long updateTimeTotal;
	private static long swapTimeTotal;
	private static long collectTimeTotal;
	private static long renderTimeTotal;
	private static long drawTimeTotal;

	private static int frameCount = 0;

	public void addCommand(Drawable c) {
		// There is no bounds check, so more than 8192 commands before the next swap throws
		// ArrayIndexOutOfBoundsException.
		bufferA[countA] = c;
		countA++;
	}
	
	public void enqueue(Callback callback, int code, int value, Object payload) {
		PendingCall item;
		// Reuses a pooled node when one exists and clears its link so it can become the new tail.
		if (nodePool != null) {
			item = nodePool;
			nodePool = item.next;

			item.next = null;
		} else {
			item = new PendingCall(this);
		}
		
		item.callback = callback;
		item.code = code;
		item.value = value;
		item.payload = payload;
		
		if (pendingTail != null) {
			pendingTail.next = item;
		} else {
			pendingHead = item;
		}
		
		pendingTail = item;
	}

	private boolean stopped;

	public void render(GL gl, MatrixStack stack) {
		long start = System.currentTimeMillis();
		long wakeupTime;
		PendingCall cur, tail;

		synchronized (this) {
			// Waits until swap publishes a frame, and returns without drawing if stopped is set.
			while (!dataReady) {
				if (stopped) {
					return;
				}

				try {
					this.wait();
				} catch (InterruptedException e) {
				}
			}

			wakeupTime = System.currentTimeMillis();
			updateTimeTotal += wakeupTime - start;

			dataReady = false;

			// Rotating B with C leaves the producer's bufferA alone. If swap ran twice since the
			// last render, the earlier frame is never drawn, but its calls still run because swap
			// appends to the ready list.
			Drawable[] t = bufferB;
			bufferB = bufferC;
			bufferC = t;
			int n = countB;
			countB = countC;
			countC = n;

			// The whole ready list is detached under the lock, so dispatch can run without holding
			// it.
			cur = readyHead;
			tail = readyTail;
			readyHead = null;
			readyTail = null;
		}

		long endSwapTime = System.currentTimeMillis();
		swapTimeTotal += endSwapTime - wakeupTime;
		
		if (cur != null) {
			for (PendingCall node = cur; node != null; node = node.next) {
				node.dispatch();
			}
		}
	
		long endCollectTime = System.currentTimeMillis();
		collectTimeTotal += endCollectTime - endSwapTime;
	
		// Appends the dispatched nodes to the recycle chain; if reset has not run since the last
		// frame, the chain grows instead of being overwritten.
		synchronized (this) {
			if (recycleHead == null) {
				freeHead = cur;
				recycleHead = tail;
			} else {
				recycleHead.next = cur;
				if (tail != null) {
					recycleHead = tail;
				}
			}
		}
	
		long endRecycleTime = System.currentTimeMillis();
		renderTimeTotal += endRecycleTime - endCollectTime;

		// Drawing happens outside the lock, so the producer can keep filling bufferA in the
		// meantime.
		for (int i = 0; i < countC; i++) {
			bufferC[i].draw(gl, stack);
		}

		long endDrawTime = System.currentTimeMillis();

		drawTimeTotal += endDrawTime - endRecycleTime;

		frameCount++;

		if (frameCount > 1000) {
			drawTimeTotal = 0;
			renderTimeTotal = 0;
			collectTimeTotal = 0;
			swapTimeTotal = 0;
			updateTimeTotal = 0;
			frameCount = 0;
		}
	}

	public void swap() {
		synchronized (this) {
			Drawable[] t = bufferB;
			bufferB = bufferA;
			bufferA = t;
			int n = countB;
			countB = countA;
			countA = n;
			
			// Appends the pending calls to any ready calls the consumer has not taken yet;
			// readyTail only moves when the pending list is non-empty.
			if (readyTail == null) {
				readyHead = pendingHead;
				readyTail = pendingTail;
			} else {
				readyTail.next = pendingHead;
				if (pendingTail != null) {
					readyTail = pendingTail;
				}
			}
			
			dataReady = true;
			this.notifyAll();
		}
		
		// Cleared after publishing, because those nodes now belong to the ready list.
		pendingHead = null;
		pendingTail = null;
	}
	
	public void interrupt() {
		// The flag is set before notifying so that a woken consumer sees it and returns; notify
		// wakes only one waiter.
		stopped = true;
		
		synchronized (this) {
			this.notify();
		}
	}
	
	public void resume() {
		stopped = false;
		
		synchronized (this) {
			this.notify();
		}
	}

	/**
	 * Performs the same handoff as render, with no timing and no drawing: the frame buffers rotate
	 * and the deferred calls run.
	 */
	public void process() {
		PendingCall cur, tail;

		synchronized (this) {
			while (!dataReady) {
				if (stopped) {
					return;
				}

				try {
					this.wait();
				} catch (InterruptedException e) {
				}
			}

			dataReady = false;

			Drawable[] t = bufferB;
			bufferB = bufferC;
			bufferC = t;
			int n = countB;
			countB = countC;
			countC = n;

			cur = readyHead;
			tail = readyTail;
			readyHead = null;
			readyTail = null;
		}

		if (cur != null) {
			for (PendingCall node = cur; node != null; node = node.next) {
				node.dispatch();
			}
		}

		synchronized (this) {
			if (recycleHead == null) {
				freeHead = cur;
				recycleHead = tail;
			} else {
				recycleHead.next = cur;
				if (tail != null) {
					recycleHead = tail;
				}
			}
		}
	}
}
