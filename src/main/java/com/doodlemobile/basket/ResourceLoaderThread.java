/*
 * Works through a snapshot of ResourceManager.loadQueue on a background thread. It loads each
 * resource that is neither active nor loaded and passes resources to uploadQueue. activeCount and
 * pendingCount both start at the snapshot size, and pendingCount drops by one for each resource
 * handled. Setting cancelled stops the work, and each exit that raises no exception calls
 * finishLoading.
 */
package com.doodlemobile.basket;

import com.doodlemobile.basket.resource.Behavior;
import com.doodlemobile.basket.util.Logger;

final class ResourceLoaderThread
extends Thread {
    boolean cancelled = false;

    ResourceLoaderThread() {
    }

    @Override
    public final void run() {
        Behavior[] resources;
        int count = 0;
        // Copying under the lock gives the scan a fixed array to walk.
        synchronized (ResourceManager.lock) {
            resources = new Behavior[ResourceManager.loadQueue.size()];
            resources = (Behavior[])ResourceManager.loadQueue.toArray(resources);
        }
        count = resources.length;
        ResourceManager.activeCount = count;
        ResourceManager.pendingCount = count;
        int index = 0;
        scan : while (true) {
            Behavior resource = null;
            synchronized (ResourceManager.lock) {
                while (index < count) {
                    resource = resources[index];
                    // Active resources are only counted and loaded-but-inactive ones are queued
                    // for upload. The first unloaded one ends the scan, so load runs outside the
                    // lock.
                    if (!resource.isActive()) {
                        if (!resource.isLoaded()) break;
                        ResourceManager.uploadQueue.add(resource);
                    }
                    --ResourceManager.pendingCount;
                    if (this.cancelled) break scan;
                    ++index;
                }
            }
            if (index < count) {
                resource.load();
                ResourceManager.uploadQueue.add(resource);
                --ResourceManager.pendingCount;
                ++index;
                // wait until the queued resources are handled, then scan on
                while (ResourceManager.uploadQueue.size() > 0) {
                    try {
                        Thread.sleep(16);
                    }
                    catch (InterruptedException interruptedException) {}
                    if (!this.cancelled) continue;
                    ResourceManager.uploadQueue.clear();
                    System.gc();
                    ResourceManager.finishLoading();
                    return;
                }
                continue scan;
            }
            // An empty snapshot reaches here on the first pass and finishes straight away.
            if (index >= count) break;
        }
        System.gc();
        ResourceManager.finishLoading();
        Logger.info("Basket", "Loading complete.");
    }
}
