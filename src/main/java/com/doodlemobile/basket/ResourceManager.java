/*
 * Tracks disposable resources in static lists shared by the loading, upload and render code.
 * Resources given to queueLoad are loaded by loadAll or by a background worker that startWorker
 * launches. processQueues attaches the resources waiting in uploadQueue to a GL context and, after
 * requestGc, first detaches every unlocked registered resource. disposeAll releases everything and
 * flags any worker as cancelled.
 */
package com.doodlemobile.basket;

import com.doodlemobile.basket.opengl.GL;
import com.doodlemobile.basket.resource.Behavior;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

// Resource manager, handles disposal and loading of disposable resources.
public final class ResourceManager {
	/**
	 * register and processQueues change this list without holding lock.
	 */
	private static ArrayList registered = new ArrayList();
	protected static ArrayList loadQueue = new ArrayList();
	static Object lock = new Object();
	
	private static boolean gcRequested = false;
	
	static ConcurrentLinkedQueue uploadQueue = new ConcurrentLinkedQueue();
	
	// Dispose all resources.
	public static void disposeAll() {
		synchronized (lock) {
			if (worker != null) {
				worker.cancelled = true;
			}

			// Resources are released in reverse order of registration.
			for (int i = registered.size() - 1; i >= 0; i--) {
				((Behavior)registered.get(i)).release();
			}
			registered.clear();
			loadQueue.clear();
		}
	}
	
	// Register a resource to be managed.
	public static void register(Behavior t) {
		registered.add(t);
	}
	
	//not under lock
	public static void processQueues(GL gl) {
		if (gcRequested) {
			gcRequested = false;
			// Compacts the list in place: locked resources shift down to index p and unlocked ones
			// are detached. For example, [L, U, L] becomes [L, L] with p = 2.
			int p = 0;
			int i = 0;
			for (; i < registered.size(); i++) {
				Behavior r = (Behavior)registered.get(i);
				if (!r.isLocked()) {
					r.detach(gl);
					registered.set(i, null);
				} else {
					if (p != i) {
						registered.set(p, r);
					}
					p++;
				}
			}
			
			if (p < i) {
				// Removing from the end backwards means no remaining element has to shift.
				for (int k = i - 1; k >= p; k--) {
					registered.remove(k);
				}
			}
			
			System.gc();
		}
		
		// Drains every resource waiting for upload and attaches each one to the given context.
		for (;;) {
			Behavior r = (Behavior)uploadQueue.poll();
			
			if (r != null) {
				r.attach(gl);
			} else {
				break;
			}
		}
	}

	// Load all pending resources.
	public static void loadAll() {
		Behavior[] arr2;
		// The queue is copied and cleared under the lock, so load runs without blocking queueLoad;
		// anything added meanwhile waits for the next call.
		synchronized (lock) {
			Behavior[] arr = new Behavior[loadQueue.size()];
			arr2 = (Behavior[]) loadQueue.toArray(arr);
			loadQueue.clear();
		}
		for (Behavior r : arr2) {
			r.load();
		}
	}
	
	// Add a resource to a pending load queue.
	public static void queueLoad(Behavior p) {
		synchronized (lock) {
			loadQueue.add(p);
		}
	}
	
	public static void requestGc() {
		gcRequested = true;
	}

	static int pendingCount = 0;
	static int activeCount = 0;
	static ResourceLoaderThread worker;
	public static void startWorker() {
		synchronized (lock) {
			// Starts at most one worker, and only when something is queued.
			if (loadQueue.size() != 0 && worker == null) {
				worker = new ResourceLoaderThread();
				worker.start();
			}
		}
	}
	
	public static boolean isWorkerRunning() {
		return worker != null;
	}

	static void finishLoading() {
		synchronized (lock) {
			worker = null;
		}
	}
}
