/*
 * Describes a kind of unit and builds units from it. The constructor reads stats, colors, shadow
 * settings and type flags from attributes. parse then collects the nested skill elements.
 * createUnit must come after parse, because initializeUnit gives each new unit one EffectApplier
 * per parsed skill.
 */
package com.doodlemobile.basket.tilemap;

import android.util.AttributeSet;

import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.graphics.AnimationPlayer;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** A unit type definition read from XML. */
public class UnitType {
    public UnitTypeRegistry registry;
    private ResourceLoader context;
    public int typeFlags;
    private String name;
    protected int typeId;
    private int hitPoints;
    private int actionSpeed;
    public int level;
    protected Skill[] skills;
    public Animation animation;
    
    public float shadowOffsetX = 0, shadowOffsetY = 1,
            shadowScaleX = 1.05f, shadowScaleY = 1.05f;
    
    public float scaleX, scaleY, red, green, blue, alpha, height, speed;
    
    // flags: 1 = building, 2 = airforce, 4 = vehicles
    private static int parseTypeFlags(String flags) {
        int result = Integer.MIN_VALUE;
        
        if (flags == null) return result;
        
        String[] items = flags.split(" ");
        for(int i = 0; i < items.length; i++) {
            if (items[i].equals("building")) {
                result |= 1;
            } else if (items[i].equals("airforce")) {
                result |= 2;
            } else if (items[i].equals("vehicles")) {
                result |= 4;
            }
        }
        
        return result;
    }
    
    public UnitType(ResourceLoader context, AttributeSet atts, UnitTypeRegistry registry) {
        this.context = context;
        
        name = atts.getAttributeValue(null, "name");
        typeFlags = parseTypeFlags(atts.getAttributeValue(null, "type"));
        
        animation = Animation.load(context, atts.getAttributeResourceValue(
                        null, "animation", 0));
        scaleX = atts.getAttributeFloatValue(null, "sx", 1);
        scaleY = atts.getAttributeFloatValue(null, "sy", 1);
        
        typeId = atts.getIdAttributeResourceValue(-1);
        hitPoints = atts.getAttributeIntValue(null, "hp", 1);
        speed = atts.getAttributeFloatValue(null, "speed", 0);
        actionSpeed = atts.getAttributeIntValue(null, "actionspeed", 1000);
        
        red = atts.getAttributeFloatValue(null, "red", 1);
        green = atts.getAttributeFloatValue(null, "green", 1);
        blue = atts.getAttributeFloatValue(null, "blue", 1);
        alpha = atts.getAttributeFloatValue(null, "alpha", 1);
        
        height = atts.getAttributeFloatValue(null, "height", 20);
        
        // shadow
        shadowOffsetX = atts.getAttributeFloatValue(null, "shadow_rx", -2);
        shadowOffsetY = atts.getAttributeFloatValue(null, "shadow_ry", -3);
        
        shadowScaleX = atts.getAttributeFloatValue(null, "shadow_sx", 1);
        shadowScaleY = atts.getAttributeFloatValue(null, "shadow_sy", 1);
        
        level = atts.getAttributeIntValue(null, "level", 1);
        
        this.registry = registry;
    }
    
    public final int getTypeId() { return typeId; }
    
    protected UnitFactory factory;
    
    /**
     * Uses the factory's unit when a factory is set and returns non-null. Otherwise it uses a
     * plain Unit. Either way, initializeUnit resets the unit.
     */
    public final Unit createUnit(int team) {
        Unit unit = factory != null ? factory.createUnit(context) : null;
        if (unit == null) unit = new Unit(context);
        
        initializeUnit(unit, team);
        
        return unit;
    }
    
    /**
     * Resets every per-unit stat from this type. Health starts at full hitPoints, fadeAlpha
     * returns to 1, and the state returns to idle. This lets a unit object be initialized again as
     * a fresh unit.
     */
    public void initializeUnit(Unit unit, int team) {
        unit.needsRefresh = true;
        
        unit.unitType = this;
        unit.setAnimation(animation);
        unit.typeName = name;
        unit.typeFlags = typeFlags;
        
        unit.scaleX = scaleX;
        unit.scaleY = scaleY;
        
        // reset some static stats
        unit.team = team;
        unit.health = unit.maxHealth = hitPoints;
        unit.red = red; unit.blue = blue; unit.green = green;
        unit.alpha = alpha;
        unit.fadeAlpha = 1.0f;

        unit.setProperty(AnimationPlayer.PROP_SPEED, actionSpeed);
        unit.setProperty(AnimationPlayer.PROP_TILE_ROW, 0);
        
        unit.weapons = new EffectApplier[skills.length];
        for(int i = 0; i < skills.length; i++) {
            unit.weapons[i] = new EffectApplier(unit, skills[i]);
        }

        unit.state = Unit.UNIT_STATE_IDLE;
    }
    
    /**
     * Only "skill" start tags are turned into Skills, and each one consumes its own subtree
     * through Skill.parse. Other tags are skipped, and their children are still scanned by this
     * loop.
     */
    public void parse(XmlPullParser parser, AttributeSet atts,
            UnitTypeRegistry registry)
            throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        
        ArrayList<Skill> s = new ArrayList<Skill>();
        
        int type;
        while(!((type = parser.next()) == XmlPullParser.END_TAG
                && parser.getDepth() <= depth) &&
                        type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) continue;
            
            if (parser.getName().equals("skill")) {
                Skill skill = new Skill(context, atts);
                skill.parse(parser, atts, registry);
                s.add(skill);
            }
        }
        
        // post process
        skills = new Skill[s.size()];
        for(int i = 0; i < skills.length; i++) skills[i] = s.get(i);
    }
    
    public final float getRange() {
        // Uses the first parsed skill's range, or 0 for a type with no skills.
        return skills.length == 0 ? 0 : skills[0].range;
    }
    
    public final Skill findSkill(int skillId) {
        for(Skill skill : skills) {
            if (skill.skillId == skillId) return skill;
        }
        
        return null;
    }
}
