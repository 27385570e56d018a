package com.doodlemobile.basket.tilemap;

import android.util.AttributeSet;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.game2d.Layer;
import com.doodlemobile.basket.game2d.LayerGroup;
import com.doodlemobile.basket.game2d.PhysicsLayer;

import org.xmlpull.v1.XmlPullParser;

/** Contains a physics layer and several overlapping layers */
public final class PhysicsLayerGroup
        extends LayerGroup {
    public PhysicsLayerGroup(AttributeSet atts) {
        super();
        
        physicsLayerId = atts.getAttributeResourceValue(
                null, "physicslayer", -1);
    }
    
    public final PhysicsLayer getPhysicsLayer() {
        if (physicsLayer != null) return physicsLayer;
        for(int i = 0; i < layers.length; i++) if (layers[i].getId()
                == physicsLayerId) {
            physicsLayer = (PhysicsLayer)layers[i];
            return physicsLayer;
        }
        
        return null;
    }
    
    @Override
    protected final Layer parseLayer(String tag_name, XmlPullParser parser, ResourceLoader context, AttributeSet atts) {
        return tag_name.equals("RtsTileLayer") ? 
                new TileMap(context, atts) : super.parseLayer(tag_name, parser, context, atts);
    }
    
    private PhysicsLayer physicsLayer;
    private int physicsLayerId;
}
