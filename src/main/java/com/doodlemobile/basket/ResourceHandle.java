/*
 * Binds a resource id to a ResourceLoader so the stream can be opened later. Each openStream call
 * asks the loader again, and toString shows only the id.
 */
package com.doodlemobile.basket;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.resource.StreamSource;

import java.io.InputStream;

public final class ResourceHandle implements StreamSource {
    private int resourceId;
    private ResourceLoader provider;

    public ResourceHandle(ResourceLoader resourceLoader, int resourceId) {
        this.provider = resourceLoader;
        this.resourceId = resourceId;
    }

    @Override
    public final InputStream openStream() {
        return this.provider.openStream(this.resourceId);
    }

    @Override
    public final String toString() {
        return "Resource: " + this.resourceId;
    }
}
