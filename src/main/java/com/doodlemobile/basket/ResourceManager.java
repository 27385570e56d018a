package com.doodlemobile.basket;

import com.doodlemobile.basket.opengl.GL;
import com.doodlemobile.basket.resource.Behavior;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

// Resource manager, handles disposal and loading of disposable resources.
public final class ResourceManager {
	private static ArrayList pending = new ArrayList();
	protected static ArrayList disposables = new ArrayList();
	static Object lock = new Object();
	
	private static boolean gcRequested = false;
	
	static ConcurrentLinkedQueue eventQueue = new ConcurrentLinkedQueue();
	
	// Dispose all resources.
	public static void disposeAll() {
		synchronized (lock) {
			if (worker != null) {
				worker.cancelled = true;
			}

			for (int i = pending.size() - 1; i >= 0; i--) {
				((Behavior)pending.get(i)).release();
			}
			pending.clear();
			disposables.clear();
		}
	}
	
	// Register a resource to be managed.
	public static void register(Behavior t) {
		pending.add(t);
	}
	
	//not under lock
	public static void processQueues(GL gl) {
		if (gcRequested) {
			gcRequested = false;
			int p = 0;
			int i = 0;
			for (; i < pending.size(); i++) {
				Behavior r = (Behavior)pending.get(i);
				if (!r.isLocked()) {
					r.detach(gl);
					pending.set(i, null);
				} else {
					if (p != i) {
						pending.set(p, r);
					}
					p++;
				}
			}
			
			if (p < i) {
				for (int k = i - 1; k >= p; k--) {
					pending.remove(k);
				}
			}
			
			System.gc();
		}
		
		for (;;) {
			Behavior r = (Behavior)eventQueue.poll();
			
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
		synchronized (lock) {
			Behavior[] arr = new Behavior[disposables.size()];
			arr2 = (Behavior[]) disposables.toArray(arr);
			disposables.clear();
		}
		for (Behavior r : arr2) {
			r.reset();
		}
	}
	
	// Add a resource to a pending load queue.
	public static void queueLoad(Behavior p) {
		synchronized (lock) {
			disposables.add(p);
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
			if (disposables.size() != 0 && worker == null) {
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
