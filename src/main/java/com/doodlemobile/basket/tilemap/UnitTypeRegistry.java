/*
 * Registries form a chain: each one holds its own list of unit types and can defer to a parent.
 * findUnitType searches this registry first and then each ancestor, so a type here hides one with
 * the same id higher up. As a layer factory, it passes layer creation to the parent and always
 * builds PhysicsLayerGroup managers.
 */
package com.doodlemobile.basket.tilemap;

import android.util.AttributeSet;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.game2d.Layer;
import com.doodlemobile.basket.game2d.LayerFactory;
import com.doodlemobile.basket.game2d.LayerManager;

import java.util.ArrayList;

/** Holds unit types and falls back to a parent registry. */
public class UnitTypeRegistry implements LayerFactory {
    public ArrayList unitTypes;
    protected UnitTypeRegistry parent;
    protected ArrayList extraTypes, pendingTypes;
    private ResourceLoader context;
    
    public final UnitType findUnitType(int id) {
        for(UnitTypeRegistry registry = this; registry != null;
                registry = registry.parent) {
            for(int i = 0; i < registry.unitTypes.size(); i++) {
                UnitType type = (UnitType)registry.unitTypes.get(i);
                if (type.typeId == id) {
                    return type;
                }
            }
        }
        
        return null;
    }
    
    @Override
    public Layer createLayer(String tag_name, ResourceLoader context, AttributeSet atts) {
        // Delegates up the chain. The root registry returns null for every tag.
        return parent != null ? parent.createLayer(
                tag_name, context, atts) : null;
    }
    
    @Override
    public final LayerManager createLayerManager(AttributeSet atts) {
        return new PhysicsLayerGroup(atts);
    }
    
    protected UnitTypeRegistry(ResourceLoader context, UnitTypeRegistry parent) {
        this.context = context;
        this.parent = parent;
        
        extraTypes = new ArrayList();
        pendingTypes = new ArrayList();
        unitTypes = new ArrayList();
    }
    
    /**
     * Reloads the animations of this registry's own types first, then recurses into each parent in
     * turn.
     */
    public void updateAnimations() {
        for(int i = 0; i < unitTypes.size(); i++) {
            ((UnitType)unitTypes.get(i)).animation.reload();
        }
        if (parent != null) {
            parent.updateAnimations();
        }
    }
}
