/*
 * Holds one skill's tuning values and the tree of effects it applies. The constructor reads
 * cooldown, range, splash and chaining values from the skill element's attributes, with defaults
 * such as a cooldown of 1000 and a range of 40. parse then walks the element's nested tags.
 * createEffect turns each tag into an Effect, and parseEffects recurses so that nested tags become
 * that effect's children.
 */
package com.doodlemobile.basket.tilemap;

import android.util.AttributeSet;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.graphics.Animation;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** A skill definition with its tree of effects, read from XML. */
public final class Skill {
    public Skill(ResourceLoader context, AttributeSet atts) {
        this.context = context;
        skillId = atts.getIdAttributeResourceValue(-1);
        cooldown = atts.getAttributeIntValue(null, "cd", 1000);
        range = atts.getAttributeFloatValue(null, "range", 40);
        actionId = atts.getAttributeResourceValue(null, "action", -1);
        splash = atts.getAttributeFloatValue(null, "splash", 0);
        splashRange = atts.getAttributeFloatValue(null, "splash_range", 0);
        
        chainingAmount = atts.getAttributeFloatValue(null, "chaining", 0);
        chainingRange = atts.getAttributeFloatValue(null, "chaining_range", 0);
        chainingLimit = atts.getAttributeIntValue(null, "chaining_limit", 0);
    }
    
    /**
     * Maps the tag name to a numeric effect type: damage 0, portal 1, caster animation 2, target
     * animation 3, missle 4, buff 5, laser 6 and sound 10. Any other tag returns an Effect with
     * its default field values. Some fields hold different things per type: for a sound, value
     * holds the sound resource and chance holds the volume, which defaults to 0.3.
     */
    private Effect createEffect(String tag, AttributeSet atts) {
        Effect effect = new Effect();

        if (tag.equals("damage")) {
            effect.type = 0;
            effect.value = atts.getAttributeResourceValue(null, "element", -1);
            effect.amount = atts.getAttributeIntValue(null, "damage", 1);
            effect.enabled = true;
        } else if (tag.equals("portal")) {
            effect.type = 1;
            effect.enabled = true;
        } else if (tag.equals("animation")) {
            String position = atts.getAttributeValue(null, "position");
            if (position.equals("caster")) {
                effect.type = 2;
                effect.enabled = false;
            } else if (position.equals("target")) {
                effect.type = 3;
                effect.enabled = true;
            }
            effect.animation = Animation.load(context,
                    atts.getAttributeResourceValue(null, "animation", -1));
            effect.actionId = atts.getAttributeResourceValue(null, "action", -1);
        } else if (tag.equals("missle")) {
            effect.enabled = false;
            effect.type = 4;
            effect.animation = Animation.load(context,
                    atts.getAttributeResourceValue(null, "animation", -1));
            effect.actionId = atts.getAttributeResourceValue(null, "action", -1);
        } else if (tag.equals("buff")) {
            effect.type = 5;
            effect.enabled = true;
            // The buff Record uses index for the buff id, stamp for its duration and weight for
            // its strength. Unit.addBuff later reads it in the same way.
            effect.buff = new Record();
            effect.buff.index = atts.getAttributeResourceValue(null, 
                    "id", -1);
            effect.buff.stamp = atts.getAttributeIntValue(null, 
                    "duration", 0);
            effect.buff.weight = atts.getAttributeFloatValue(null, 
                    "value", 0);
        } else if (tag.equals("laser")) {
            effect.type = 6;
            effect.enabled = false;
            effect.animation = Animation.load(context,
                    atts.getAttributeResourceValue(null, "animation", -1));
            effect.actionId = atts.getAttributeResourceValue(null, "action", -1);
            effect.chance = atts.getAttributeFloatValue(null, "basesy", 1);
        } else if (tag.equals("sound")) {
            effect.type = 10;
            effect.value = atts.getAttributeResourceValue(null, "res", -1);
            effect.chance = atts.getAttributeFloatValue(null, "volume", 0.3f);
        }
        
        // The optional "cansplash" attribute overrides the enabled default chosen above for every
        // tag. For example, a missle becomes enabled if cansplash="true".
        effect.enabled = atts.getAttributeBooleanValue(null, "cansplash", 
                effect.enabled);
        
        return effect;
    }
    
    /**
     * Consumes events until the END_TAG that closes the current element, or until the end of the
     * document. Each START_TAG becomes a child effect, and its own subtree is parsed before the
     * next sibling is read. If there are no children, effect.children stays null rather than
     * becoming an empty array.
     */
    private void parseEffects(Effect effect,
            XmlPullParser parser, AttributeSet atts, UnitTypeRegistry registry)
            throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        
        ArrayList<Effect> children = new ArrayList<Effect>();
        
        int type;
        while(!((type = parser.next()) == XmlPullParser.END_TAG
                && parser.getDepth() <= depth) &&
                        type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            
            Effect child = createEffect(parser.getName(), atts);
            parseEffects(child, parser, atts, registry);
            children.add(child);
        }
        
        if (children.size() > 0) {
            effect.children = new Effect[children.size()];
            for(int i = 0; i < effect.children.length; i++) {
                effect.children[i] = children.get(i);
            }
        }
    }
    
    /**
     * Follows the same loop as parseEffects, but stores the top-level effects in the effects
     * field. Call it with the parser positioned on the skill's start tag, so that getDepth gives
     * the skill's depth. If the skill has no effect tags, effects stays null.
     */
    public final void parse(XmlPullParser parser, AttributeSet atts,
            UnitTypeRegistry registry)
            throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        
        ArrayList<Effect> children = new ArrayList<Effect>();
        
        int type;
        while(!((type = parser.next()) == XmlPullParser.END_TAG
                && parser.getDepth() <= depth) &&
                        type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            
            Effect effect = createEffect(parser.getName(), atts);
            parseEffects(effect, parser, atts, registry);
            children.add(effect);
        }
        
        if (children.size() > 0) {
            effects = new Effect[children.size()];
            for(int i = 0; i < effects.length; i++) {
                effects[i] = children.get(i);
            }
        }
    }
    
    public float chainingAmount = 0, chainingRange = 0;
    public int chainingLimit = 0;
    public ResourceLoader context;
    
    public int cooldown;
    public float range;
    public int actionId;
    public float splash;
    public float splashRange;
    public Effect effects[];
    
    public int skillId;
    public float multiplier = 1;
}
