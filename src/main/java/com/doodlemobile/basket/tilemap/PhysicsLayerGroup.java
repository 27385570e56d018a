/*
 * Groups a level's layers and picks out one of them as the physics layer. The constructor reads
 * that layer's resource id from the "physicslayer" attribute. getPhysicsLayer finds the layer by
 * that id and caches it. createLayer builds a TileMap for "RtsTileLayer" tags.
 */
package com.doodlemobile.basket.tilemap;

import android.util.AttributeSet;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.game2d.Layer;
import com.doodlemobile.basket.game2d.LayerManager;
import com.doodlemobile.basket.game2d.ActorLayer;

import org.xmlpull.v1.XmlPullParser;

/** Contains a physics layer and several overlapping layers */
public final class PhysicsLayerGroup
        extends LayerManager {
    public PhysicsLayerGroup(AttributeSet atts) {
        super();
        
        physicsLayerId = atts.getAttributeResourceValue(
                null, "physicslayer", -1);
    }
    
    public final ActorLayer getPhysicsLayer() {
        if (physicsLayer != null) return physicsLayer;
        // Scans linearly and caches the first match. With no match it returns null without
        // caching, so later calls scan again. The match is cast to ActorLayer, so the configured
        // layer must be one.
        for(int i = 0; i < layers.length; i++) if (layers[i].getLayerId()
                == physicsLayerId) {
            physicsLayer = (ActorLayer)layers[i];
            return physicsLayer;
        }
        
        return null;
    }
    
    @Override
    protected final Layer createLayer(String tag_name, XmlPullParser parser, ResourceLoader context, AttributeSet atts) {
        return tag_name.equals("RtsTileLayer") ? 
                new TileMap(context, atts) : super.createLayer(tag_name, parser, context, atts);
    }
    
    private ActorLayer physicsLayer;
    private int physicsLayerId;
}
