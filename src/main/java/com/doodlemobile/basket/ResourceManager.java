package com.doodlemobile.basket;

import com.doodlemobile.basket.core.Resource;
import com.doodlemobile.basket.opengl.GL;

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
				worker.stopRequested = true;
			}

			for (int i = pending.size() - 1; i >= 0; i--) {
				((Resource)pending.get(i)).dispose();
			}
			pending.clear();
		}
	}
	
	// Register a resource to be managed.
	public static void register(Resource t) {
		pending.add(t);
	}
	
	//not under lock
	public static void processQueues(GL gl) {
		if (gcRequested) {
			gcRequested = false;
			int p = 0;
			int i = 0;
			for (; i < pending.size(); i++) {
				Resource r = (Resource)pending.get(i);
				if (!r.isInUse()) {
					r.release(gl);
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
			Resource r = (Resource)eventQueue.poll();
			
			if (r != null) {
				r.upload(gl);
			} else {
				break;
			}
		}
	}

	// Load all pending resources.
	public static void loadAll() {
		Resource[] arr2;
		synchronized (lock) {
			Resource[] arr = new Resource[disposables.size()];
			arr2 = (Resource[]) disposables.toArray(arr);
			disposables.clear();
		}
		for (Resource r : arr2) {
			r.load();
		}
	}
	
	// Add a resource to a pending load queue.
	public static void queueLoad(Resource p) {
		synchronized (lock) {
			disposables.add(p);
		}
	}
	
	public static void requestGc() {
		gcRequested = true;
	}

	static int pendingCount = 0;
	static int activeCount = 0;
	static LoaderThread worker;
	public static void startWorker() {
		synchronized (lock) {
			if (disposables.size() != 0 && worker == null) {
				worker = new LoaderThread();
				worker.start();
			}
		}
	}
	
	public static boolean isWorkerRunning() {
		return worker != null;
	}
}
