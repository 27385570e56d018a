/*
 * A map-bound combat unit that moves tile by tile along a FlowField, chooses targets and fires its
 * weapons. UnitType.initializeUnit must run first, because it sets unitType, weapons, team and
 * health, which update relies on. Each update counts down buff and weapon timers, refreshes
 * derived stats when flagged, and runs a small state machine (idle, move, attack, dead) in
 * updateAI. Movement state is kept as a from-tile, a to-tile, a unit direction vector and the
 * distance left in the current segment. readFrom and writeTo serialize exactly these values.
 */
package com.doodlemobile.basket.tilemap;

import com.doodlemobile.basket.LittleEndianReader;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.LittleEndianWriter;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.game2d.Marker;
import com.doodlemobile.basket.game2d.RenderItem;
import com.doodlemobile.basket.game2d.Sprite;
import com.doodlemobile.basket.game2d.Camera2;
import com.doodlemobile.basket.graphics.AnimationPlayer;
import com.doodlemobile.basket.math.MathUtil;
import com.brirenix.td.R;

import java.io.IOException;
import java.util.Random;

/** A combat unit that can move, attack, and cast spells. */
public class Unit extends Sprite {
    protected UnitType unitType;
    protected EffectApplier[] weapons;
    protected int state;
    /**
     * Current attack target. The attack state re-checks its range and whether it is alive on each
     * update.
     */
    public Unit target;
    
    protected final static int UNIT_STATE_IDLE = 0;
    protected final static int UNIT_STATE_MOVE = 1;
    protected final static int UNIT_STATE_ATTACK = 2;
    protected final static int UNIT_STATE_DEAD = 3;
    
    // Parameters
    private int tileX, tileY, fromTileX, fromTileY, direction;
    /**
     * remaining is the distance left to the center of tileX/tileY. segmentLength is the full
     * length of the current segment. velX/velY hold the step's direction offsets, not a speed.
     */
    private float remaining, segmentLength, velX, velY;
    // center of the destination tile in map coordinates
    private float centerX, centerY;
    protected float speed;
    
    // pathfinding layer
    private FlowField tileLayer;
    
    Unit nextHit, nextUnit;
    
    protected float vulnerability = 0f;
    /**
     * Fixed five slots of active buffs. A null slot is free, and addBuff does not store a new buff
     * when all five slots are taken.
     */
    public Record[] buffs = new Record[5];
    
    protected float dodgeChance = 0;
    private float moveScale = 2;
    protected float defaultScale = 0;
    protected int mode = Unit.MODE_NORMAL;
    public int tag;
    public int team;
    protected Unit host = null;
    
    public final static int MODE_NORMAL = 0;
    
    // unique of each unit type
    protected String typeName;
    protected int typeFlags;
    
    protected boolean needsRefresh = true;
    
    public boolean inDamage = false;
    protected float fadeAlpha = 1;
    
    public final float getRemaining() { return remaining; }
    public final UnitType getUnitType() { return unitType; }
    public final int getTileX() { return tileX; }
    public final int getTileY() { return tileY; }
    
    public final int getDisplayTileX() {
        // Reports the tile the unit is visually closer to. For a 32-unit segment with 20
        // remaining, 20 > 16, so the from-tile is returned.
        return remaining > segmentLength * 0.5f ? fromTileX : tileX;
    }
    
    public final int getDisplayTileY() {
        return remaining > segmentLength * 0.5f ? fromTileY : tileY;
    }
    
    public final FlowField getTileLayer() {
        return tileLayer;
    }
    
    public final EffectApplier[] getWeapons() {
        return weapons;
    }
    
    public int maxHealth;
    public int health;
    
    public Unit(ResourceLoader context) {
        super(context);
        
        parts = new Marker[32];
    }
    
    public final boolean rollDodge() {
        return random.nextFloat() < dodgeChance;
    }
    
    protected float getAttackRange(Unit target) {
        // attack skill
        EffectApplier ea = getWeaponById(R.id.attack);
        return ea.spell.range;
    }
    
    /**
     * Returns the closest unit from map.findUnit within range, skipping itself and units that have
     * a host. The comparison is strict, so a unit at exactly range distance is accepted, and a
     * later unit at an equal distance replaces the earlier one. Returns null if none qualifies.
     */
    public final Unit findNearestTarget(float range, int team) {
        TileMap map = (TileMap)layout;
        
        float minDistSq = range * range, bestDistSq;
        Unit best = null;
        
        NodeQueue query = map.findUnit(
                getPosX(), getPosY(), range, team);
        Unit u;
        while((u = query.poll()) != null) {
            if (u == this || u.host != null) continue;
            float dx = u.distanceXTo(this);
            float dy = u.distanceYTo(this);
            
            bestDistSq = dx * dx + dy * dy;
            if (bestDistSq > minDistSq)
                continue;
            minDistSq = bestDistSq;
            best = u;
        }
        
        return best;
    }
    
    /**
     * Prefers the unit with the smallest flow-field distance to its goal. Ties go to the unit with
     * less remaining in its current step. Units without a FlowField, or whose tile reads -1, are
     * ignored.
     */
    protected Unit findTargetByPriority(TileMap map,
            int team, float range) {
        // find neighboring enemy unit
        Unit best = null;
        int bestD = 0;
        float bestR = 0;
        
        NodeQueue query = map.findUnit(
                getPosX(), getPosY(), range, team);
        Unit u;
        
        while((u = query.poll()) != null) {
            if (u.tileLayer == null) continue;
            
            int d = u.tileLayer.distanceAt(u.tileX, u.tileY);
            if (d == -1) continue;
            
            float r = u.remaining;
            if (best == null || d < bestD || (d == bestD
                    && r < bestR)) {
                best = u;
                bestD = d;
                bestR = r;
            }
        }
        
        return best;
    }
    
    /**
     * Uses the same ranking as findTargetByPriority, but the candidates come from findUnitFiltered
     * with the include and exclude type-flag masks.
     */
    protected final Unit findTargetInRange(TileMap map,
            int team, float range, int typeFlagsIn, int typeFlagsEx) {
        NodeQueue query = map.findUnitFiltered(getPosX(),
                getPosY(), range, team, false, typeFlagsIn, typeFlagsEx);
        
        // find neighboring enemy unit
        Unit best = null;
        int bestD = 0;
        float bestR = 0;
        
        Unit u;
        
        while((u = query.poll()) != null) {
            if (u.tileLayer == null) continue;
            
            int d = u.tileLayer.distanceAt(u.tileX, u.tileY);
            if (d == -1) continue;
            
            float r = u.remaining;
            if (best == null || d < bestD || (d == bestD
                    && r < bestR)) {
                best = u;
                bestD = d;
                bestR = r;
            }
        }
        
        return best;
    }
    
    /**
     * Puts the unit one full step back from tile (x, y) in the given direction, ready to walk into
     * it. velX/velY are first scaled by tile size only to get the segment length, then reset to
     * the raw offsets. For an offset of (1, 0) and 32-wide tiles: remaining = 32, and posX =
     * centerX - 32, which is the center of the from-tile.
     */
    protected final void placeAt(int x, int y, int direction) {
        TileMap map = (TileMap)layout;
        
        tileX = x; tileY = y;
        fromTileX = tileX - FlowField.directions[direction * 2];
        fromTileY = tileY - FlowField.directions[direction * 2 + 1];
        
        centerX = (x + 0.5f) * map.tileWidth;
        centerY = (y + 0.5f) * map.tileHeight;
        
        velX = FlowField.directions[direction * 2] * map.tileWidth;
        velY = FlowField.directions[direction * 2 + 1] * map.tileHeight;
        segmentLength = remaining =
                Math.abs(velX) + Math.abs(velY);
        velX = FlowField.directions[direction * 2];
        velY = FlowField.directions[direction * 2 + 1];
        
        setPosX(centerX - velX * remaining);
        setPosY(centerY - velY * remaining);
        
        this.direction = direction;
        setProperty(AnimationPlayer.PROP_TILE_ROW, direction);
    }
    
    protected void attackTarget(EffectApplier ea, Unit target) {
        ea.applyChain(target, rollDodge());
    }
    
    @Override
    public void update(long elapsed) {
        // Buff durations count down in the same units as elapsed. An expired buff is cleared and
        // flags a stat refresh, which runs before the AI in this same update.
        for(int i = 0 ; i < buffs.length; i++) {
            if (buffs[i] != null) {
                buffs[i].stamp -= elapsed;
                if (buffs[i].stamp < 0) {
                    buffs[i] = null;
                    
                    needsRefresh = true;
                }
            }
        }
        
        if (needsRefresh) refreshStats();
        
        // Weapon cooldowns count down while positive and are clamped to 0 once they reach it.
        for(EffectApplier ea : weapons) {
            if (ea.timer > 0) {
                ea.timer = (int)(ea.timer - elapsed);
            } else {
                ea.timer = 0;
            }
        }
        
        updateAI(elapsed);
        
        super.update(elapsed);
    }
    
    /**
     * Applies the effects to every unit that map.findUnit returns within the splash radius around
     * this unit, using the caster's team for the query. If the unit is not on a map, it does
     * nothing.
     */
    public final void applyEffectsInArea(EffectApplier caster,
            Effect[] effects, float rate, float splash, boolean canSplash) {
        TileMap map = (TileMap)layout;
        
        if (map == null) return;
        
        NodeQueue splashTargets = map.findUnit(
                getPosX(), getPosY(), splash, caster.caster.team);
        Unit u;
        while((u = splashTargets.poll()) != null) {
            caster.applyEffects(u, effects, rate, canSplash);
        }
    }
    
    public final void setTileLayer(FlowField ff) {
        tileLayer = ff;
    }
    
    public void addBuff(Record buff, Unit host, boolean global) {
        // A matching buff has the same index and either the same host or global set. It gets its
        // duration reset and keeps the larger weight. A stat refresh is flagged only if the weight
        // rose.
        for(int i = 0 ; i < buffs.length; i++) {
            if (buffs[i] != null && buffs[i].index
                    == buff.index && (global
                    || host == buffs[i].unit)) {
                buffs[i].stamp = buff.stamp;
                if (buff.weight > buffs[i].weight) {
                    buffs[i].weight = buff.weight;
                    needsRefresh = true;
                }
                return;
            }
        }
        
        // With no match, a copy goes into the first free slot, so the caller's Record is never
        // shared.
        for(int i = 0 ; i < buffs.length; i++) {
            if (buffs[i] == null) {
                buffs[i] = new Record();
                buffs[i].index = buff.index;
                buffs[i].stamp = buff.stamp;
                buffs[i].weight = buff.weight;
                buffs[i].unit = host;
                
                needsRefresh = true;
                return;
            }
        }
    }
    
    /**
     * Reads the same eleven values in the same order as writeTo. The two methods must be changed
     * together.
     */
    public final void readFrom(LittleEndianReader reader) {
        centerX = reader.readFloat();
        centerY = reader.readFloat();
        
        tileX = reader.readInt();
        tileY = reader.readInt();
        
        fromTileX = reader.readInt();
        fromTileY = reader.readInt();
        
        velX = reader.readFloat();
        velY = reader.readFloat();
        remaining = reader.readFloat();
        segmentLength = reader.readFloat();
        direction = reader.readInt();
    }
    
    public final void writeTo(LittleEndianWriter w) throws IOException {
        w.writeFloat(centerX);
        w.writeFloat(centerY);
        
        w.writeInt(tileX);
        w.writeInt(tileY);
        
        w.writeInt(fromTileX);
        w.writeInt(fromTileY);
        
        w.writeFloat(velX);
        w.writeFloat(velY);
        w.writeFloat(remaining);
        w.writeFloat(segmentLength);
        w.writeInt(direction);
    }
    
    public final void setState(int val) {
        state = val;
    }
    
    /**
     * Puts the unit at rest on the center of a tile, with from and to tiles equal and nothing
     * remaining.
     */
    protected final void placeAtTile(int x, int y) {
        TileMap map = (TileMap)layout;
        
        tileX = x; tileY = y;
        fromTileX = tileX;
        fromTileY = tileY;
        
        centerX = (x + 0.5f) * map.tileWidth;
        centerY = (y + 0.5f) * map.tileHeight;
        
        setPosition(centerX, centerY);
        
        remaining = 0;
        segmentLength = map.tileWidth;
    }

    public final void moveAlongPath(long elapsed) {
        if (state != UNIT_STATE_MOVE) return;
        
        // When canStepTo reports true for the current segment, the unit turns back. XOR swaps
        // exchange the from and to tiles, the direction vector is negated, and remaining becomes
        // the distance already covered. direction is mapped to 3 - direction.
        if (tileLayer.canStepTo(fromTileX, fromTileY, tileX, tileY)) {
            tileX ^= fromTileX; fromTileX ^= tileX; tileX ^= fromTileX;
            tileY ^= fromTileY; fromTileY ^= tileY; tileY ^= fromTileY;
            
            velX = -velX; velY = - velY;
            remaining = segmentLength - remaining;
            direction = 3 - direction;
        }
        
        // speed is in map units per second, and elapsed is in milliseconds.
        float move = (elapsed * 0.001f * speed);
        TileMap map = tileLayer.getMap();
        
        // Consumes whole segments until the leftover movement fits inside the current one. For
        // example, with speed 64, elapsed 500, remaining 10 and 32-wide tiles: move is 32, 10
        // finishes the step, a new 32-long step starts, and 10 remains after the subtraction
        // below.
        while(move >= remaining) {
            move -= remaining;
            int originX = tileX;
            int originY = tileY;
            
            direction = tileLayer.pickStep(originX, originY);
            
            // A negative pickStep result means there is no next step. The unit stops on its tile
            // and goes idle.
            if (direction < 0) {
                remaining = 0;
                state = UNIT_STATE_IDLE;
                move = 0;
                break;
            }
            
            // take a step
            int destinationX = originX;
            int destinationY = originY;
            destinationX += FlowField.directions[direction * 2];
            destinationY += FlowField.directions[direction * 2 + 1];

            fromTileX = originX;
            fromTileY = originY;
            tileX = destinationX;
            tileY = destinationY;
            velX = FlowField.directions[direction * 2] * map.tileWidth;
            velY = FlowField.directions[direction * 2 + 1] * map.tileHeight;
            
            // check duration
            remaining = Math.abs(velX) + Math.abs(velY);
            
            velX = FlowField.directions[direction * 2];
            velY = FlowField.directions[direction * 2 + 1];
        }
        
        centerX = (tileX + 0.5f) * map.tileWidth;
        centerY = (tileY + 0.5f) * map.tileHeight;
        
        remaining -= move;
        
        setProperty(AnimationPlayer.PROP_TILE_ROW, direction);
        setPosX(centerX - velX * remaining);
        setPosY(centerY - velY * remaining);
    }
    
    public static Random random = new Random();
    
    /**
     * Queues only the shadow pass: the current animation frame, offset and scaled by the unit
     * type's shadow settings, drawn black at 30% of the unit's alpha. Nothing is drawn without an
     * animator or a valid frame.
     */
    public final void drawUnit(RenderQueue rq, Camera2 camera) {
        int renderIndex = (animator != null ? animator.getTile() : -1);

        if (animator == null || renderIndex == -1)
            return;

        // shadow: current frame tinted black at reduced alpha
        RenderItem cmd = obtain();
        cmd.drawable = this;
        cmd.translateX = distanceXFrom(camera) + unitType.shadowOffsetX;
        cmd.translateY = distanceYFrom(camera) + unitType.shadowOffsetY;
        cmd.rotation = rotation;
        cmd.scaleX = scaleX * unitType.shadowScaleX;
        cmd.scaleY = scaleY * unitType.shadowScaleY;
        cmd.colorR = 0;
        cmd.colorG = 0;
        cmd.colorB = 0;
        cmd.colorA = alpha * 0.3f;
        cmd.index = renderIndex;
        
        rq.addCommand(cmd);
    }
    
    protected int angleToDirection(float radians) {
        // Maps an angle in radians to one of 16 rows. Examples: 0 gives 12, π/2 gives (4+12)%16 =
        // 0, and -π/2 gives 8. Both π and -π give 4.
        return (Math.round(radians / 3.1415927f * 8) + 12) % 16;
    }
    
    public final boolean isBuilding() {
        return (typeFlags & 1) != 0;
    }
    
    public final int getTypeFlags() {
        return typeFlags;
    }
    
    public final boolean isAirforce() {
        return (typeFlags & 2) != 0;
    }
    
    public final EffectApplier getWeaponById(int skillId) {
        for(EffectApplier weapon : weapons) {
            if (weapon.spell.skillId == skillId)
                return weapon;
        }
        
        return null;
    }
    
    public final int getState() { return state; }
    
    /**
     * In idle, a ready attack weapon looks for a priority target. Otherwise a ready aura is
     * applied once to every unit that the filtered query returns with include mask 1, the building
     * bit. In attack, the target is dropped when out of range or dead, and a new one is sought
     * only while the weapon is ready. In dead, the unit fades out.
     */
    public void updateAI(long elapsed) {
        TileMap map = (TileMap) layout;

        switch (state) {
        case UNIT_STATE_IDLE:
            // attack skill
            EffectApplier weapon = getWeaponById(R.id.attack);

            if (weapon != null && weapon.isDone()) {
                target = findTargetByPriority(map, team, weapon.spell.range);

                if (target != null) {
                    state = UNIT_STATE_ATTACK;
                }
            } else {
                // heal skill, applied to buildings in range
                EffectApplier ea = getWeaponById(R.id.aura);
                
                if (ea != null && ea.isDone()) {
                    NodeQueue query = map.findUnitFiltered(getPosX(), getPosY(),
                            ea.spell.range, team, true, 1, 0);
                    // Keeps the timer from before the aura is applied. The new cooldown is that
                    // value plus the skill's cooldown.
                    int cd = ea.timer; 
                    Unit u;
                    while ((u = query.poll()) != null) {
                        ea.applyOnce(u, false);
                    }
                    
                    ea.timer = cd + ea.getCooldown();
                }
            }
            
            break;
        case UNIT_STATE_ATTACK:
            if (target == null) {
                state = UNIT_STATE_IDLE;
                break;
            }
            
            float dx = target.distanceXTo(this),
                  dy = target.distanceYTo(this);
            
            EffectApplier weapon2 = getWeaponById(R.id.attack);
            if (weapon2 == null) {
                state = UNIT_STATE_IDLE;
            }
            
            float range = getAttackRange(target);
            
            // Distances are compared squared to avoid a square root.
            if (dx * dx + dy * dy > range * range) {
                target = null;
            }
            
            if (target == null || target.isDead() ||
                    target.state == UNIT_STATE_DEAD) {
                if (weapon2.isDone())
                    target = findTargetByPriority(map, team, range);
                if (target == null) {
                    state = UNIT_STATE_IDLE;
                    break;
                }
            }
            
            // Faces the target on every update, even while the weapon is cooling down.
            direction = angleToDirection(MathUtil.atan2(target.distanceYTo(this), target.distanceXTo(this)));
            setProperty(AnimationPlayer.PROP_TILE_ROW, direction);
            
            if (weapon2.isDone()) {
                // weapon ready: play its action and attack
                int actionId = weapon2.spell.actionId;
                if (actionId != -1) {
                    setFrame(actionId);
                }
                attackTarget(weapon2, target);
            }
            
            
            break;
        case UNIT_STATE_DEAD:
            // fade out once the dead action is playing
            if (getFrameIndex()
                                                    == R.id.empty) {
                // fadeAlpha drops by 0.002 per millisecond, so from 1 it passes below 0 after
                // about 500 ms and the unit is killed. The refresh flag makes refreshStats apply
                // the fade to the unit's colors.
                fadeAlpha -= elapsed * 0.002;
                if (fadeAlpha < 0) {
                    kill();
                }

                needsRefresh = true;
            }

            break;
        }
    }
    
    /**
     * Resets speed and color from the unit type, scaling every color channel by fadeAlpha.
     */
    public void refreshStats() {
        needsRefresh = false;
        
        speed = unitType.speed;
        defaultScale = 1;
        red = unitType.red * fadeAlpha;
        blue = unitType.blue * fadeAlpha;
        green = unitType.green * fadeAlpha;
        alpha = unitType.alpha * fadeAlpha;
    }
    
    public final void takeDamage(float dmg) {
        inDamage = true;
        
        // Vulnerability scales the damage before it is truncated to an int. For example, 10 damage
        // with 0.5 vulnerability removes 15 health.
        int damage = (int)(dmg * (1 + vulnerability));
        
        health -= damage;
        
        if (health <= 0) {
            die();
            inDamage = false;
        }
    }
    
    public void die() {
        // dying action
        setFrame(R.id.dead);
        state = UNIT_STATE_DEAD;
    }
}
