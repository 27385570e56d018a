/*
 * Saves and restores a match as a little-endian byte stream in two sections: the board's units and
 * a separate layer of projectiles. writeNode emits one tagged record per actor, and the read
 * methods consume the same fields in the same order. Links between actors are stored as board
 * child indices, taken from the tag field that writeWorld fills in. The world section has to be
 * written and read before the entities section, because projectile endpoints are resolved through
 * those tags and through world.getChild.
 */
package com.brirenix.td;

import java.io.IOException;

public final class GameStateSerializer extends com.doodlemobile.basket.game2d.TreeSerializer {
	com.doodlemobile.basket.tilemap.UnitTypeRegistry map;
	MapBoard world;

	// Entity tags: 1 = unit, 2 = projectile, 0 = anything else.
	
	public void readEntities(com.doodlemobile.basket.game2d.ActorLayer agroup,
			com.doodlemobile.basket.LittleEndianReader reader) {
		try {
		int count = reader.readInt();
		for (int i = 0; i < count; i++) {

			int tag = reader.readByte();
			switch (tag) {
			// Only projectile records are rebuilt. Any other tag is skipped without reading more
			// bytes.
			case 2: {
				com.doodlemobile.basket.tilemap.Unit origin = (com.doodlemobile.basket.tilemap.Unit) world
						.getChild(reader.readInt());
				com.doodlemobile.basket.tilemap.Unit target = (com.doodlemobile.basket.tilemap.Unit) world
						.getChild(reader.readInt());
				com.doodlemobile.basket.tilemap.EffectApplier weapon = origin.getWeaponById(R.id.attack);
				com.doodlemobile.basket.tilemap.Skill spell = weapon.spell;
				com.doodlemobile.basket.tilemap.Effect effect = null;
				// The loop does not break, so if several effects have type 4, the last one wins.
				for (int j = 0; j < spell.effects.length; j++)
					if (spell.effects[j].type == 4)
						effect = spell.effects[j];
				if (effect == null)
					throw new IOException("Bad save file!");
				com.doodlemobile.basket.tilemap.Projectile p = new com.doodlemobile.basket.tilemap.Projectile(
						spell.context, effect.animation, effect, weapon, origin,
						target);
				p.setFrame(effect.actionId);
				// The frame is set and update runs with zero elapsed time before the saved
				// position, rotation, finished flag and target point are applied, so the saved
				// values are the ones that remain.
				p.update(0L);
				p.setPosition(reader.readFloat(), reader.readFloat());
				p.rotation = reader.readFloat();
				p.finished = reader.readByte() != 0;
				p.targetX = reader.readFloat();
				p.targetY = reader.readFloat();
				agroup.addChild(p);
				break;
			}
			default: break;
			}

		}
		} catch (Throwable thrown) {
			throw GameStateSerializer.<RuntimeException>sneakyThrow(thrown);
		}
	}
	
	public void readWorld(MapBoard board, com.doodlemobile.basket.LittleEndianReader reader) {
		int count = reader.readInt();
		for (int i = 0; i < count; i++) {

			int tag = reader.readByte();
			switch (tag) {

			case 1: {
				int team = reader.readInt();
				int typeId = reader.readInt();

				// Fields are read in exactly the order writeNode writes them for tag 1.
				com.doodlemobile.basket.tilemap.Unit u = map.findUnitType(typeId).createUnit(team);
				u.setState(reader.readInt());
				u.health = reader.readInt();
				u.maxHealth = reader.readInt();
				u.setProperty(com.doodlemobile.basket.graphics.AnimationPlayer.PROP_TILE_ROW, reader.readInt());
				u.setFrame(reader.readInt());
				int roadId = reader.readInt();
				// A road index of -1 means the unit had no tile layer. Here readFrom runs first
				// because placeTower takes the tile coordinates from the restored unit. On the
				// road branch, placeOnRoad runs first and readFrom is applied after it.
				if (roadId == -1) {
					u.readFrom(reader);
					world.placeTower((ShotBall)u, u
							.getTileX(), u.getTileY());
				} else {
					world.placeOnRoad(u, world.roads[roadId]);
					u.readFrom(reader);
				}
				com.doodlemobile.basket.tilemap.EffectApplier[] weapons = u.getWeapons();
				int scount = reader.readInt();
				for (int j = 0; j < scount; j++) {
					int timer = reader.readInt();
					// Saved timers beyond the unit's current weapon count are still read, which
					// keeps the stream aligned, but they are discarded.
					if (j < weapons.length) {
						weapons[j].timer = timer;
					}
				}
				break;
			}
			default:
				break;
			}
		}
		// This second pass matches writeWorld's per-child block of target and buffs. It stops
		// early if the board holds fewer children than were saved.
		for (int i = 0; i < count; i++) {
			if (i >= board.getChildCount())
				break;

			com.doodlemobile.basket.game2d.Actor entity = board.getChild(i);
			int target = reader.readInt();
			if (target != -1) {
				if (entity instanceof com.doodlemobile.basket.tilemap.Unit) {
					((com.doodlemobile.basket.tilemap.Unit) entity).target = (com.doodlemobile.basket.tilemap.Unit) board
									.getChild(target);
				}
			}

			int scount = reader.readInt();
			// Non-unit children were written with a buff count of 0, so the cast below is never
			// reached for them. Buffs were saved without their null slots, so they refill slots
			// from 0. For example, saved slots [null, A, null, B] come back as [A, B].
			for (int j = 0; j < scount; j++) {
				com.doodlemobile.basket.tilemap.Record m = new com.doodlemobile.basket.tilemap.Record();
				((com.doodlemobile.basket.tilemap.Unit)entity).buffs[j] = m;

				int id = reader.readInt();
				m.unit = id == -1 ? null : (com.doodlemobile.basket.tilemap.Unit) board.getChild(id);
				m.index = reader.readInt();
				m.stamp = reader.readLong();
				m.weight = reader.readFloat();
			}
		}

	}

	private static int indexOf(com.doodlemobile.basket.tilemap.Unit unit) {
		// The tag is only a valid child index after writeWorld has numbered the board's units.
		return unit == null ? -1 : unit.tag;
	}
	
	@Override
	public void writeNode(com.doodlemobile.basket.game2d.Actor entity, com.doodlemobile.basket.LittleEndianWriter writer) throws IOException {
			if (entity instanceof com.doodlemobile.basket.tilemap.Unit) {
				writer.writeByte(1); // unit type
				com.doodlemobile.basket.tilemap.Unit u = ((com.doodlemobile.basket.tilemap.Unit) entity);
				writer.writeInt(u.team);
				writer.writeInt(u.getUnitType().getTypeId());
				writer.writeInt(u.getState());
				writer.writeInt(u.health);
				writer.writeInt(u.maxHealth);
				writer.writeInt(u.getRowOffset());
				writer.writeInt(u.getFrameIndex());
				// Units with no tile layer are saved with road index -1. Otherwise the road index
				// comes from the layer's entry.
				com.doodlemobile.basket.tilemap.FlowField tl = u.getTileLayer();
				if (tl == null)
					writer.writeInt(-1);
				else
					writer.writeInt(((PathGrid) tl).entry.entryIndex);
				u.writeTo(writer);
				com.doodlemobile.basket.tilemap.EffectApplier[] weapons = u.getWeapons();
				writer.writeInt(weapons.length);
				for (int c = 0; c < weapons.length; c++) {
					writer.writeInt(weapons[c].timer);
				}
			} else if (entity instanceof com.doodlemobile.basket.tilemap.Projectile) {
				writer.writeByte(2); // projectile type
				com.doodlemobile.basket.tilemap.Projectile p = (com.doodlemobile.basket.tilemap.Projectile) entity;
				writer.writeInt(indexOf(p.origin));
				writer.writeInt(indexOf(p.target));
				writer.writeFloat(p.getPosX());
				writer.writeFloat(p.getPosY());
				writer.writeFloat(p.rotation);
				writer.writeBoolean(p.finished);
				writer.writeFloat(p.targetX);
				writer.writeFloat(p.targetY);
			} else {
				writer.writeByte(0);
			}
	}
	
	public void writeEntities(com.doodlemobile.basket.game2d.ActorLayer agroup, com.doodlemobile.basket.LittleEndianWriter writer) throws IOException {
		super.writeChildren(agroup, writer);
	}
	
	public void writeWorld(MapBoard agroup, com.doodlemobile.basket.LittleEndianWriter writer) throws IOException {
		super.writeChildren(agroup, writer);
		// Each unit's tag is set to its board index only after its node record is written. The
		// target and buff links below, and any later projectile records, refer to units through
		// these tags.
		for (int i = 0; i < agroup.getChildCount(); i++) {

			com.doodlemobile.basket.game2d.Actor entity = agroup.getChild(i);
			if (entity instanceof com.doodlemobile.basket.tilemap.Unit)
				((com.doodlemobile.basket.tilemap.Unit) entity).tag = i;
		}
		for (int i = 0; i < agroup.getChildCount(); i++) {
			com.doodlemobile.basket.game2d.Actor entity = agroup.getChild(i);
			if (entity instanceof com.doodlemobile.basket.tilemap.Unit) {
				com.doodlemobile.basket.tilemap.Unit u = (com.doodlemobile.basket.tilemap.Unit) entity;
				writer.writeInt(indexOf(u.target));
				int count = 0;
				for (int j = 0; j < u.buffs.length; j++)
					if (u.buffs[j] != null)
						count++;
				writer.writeInt(count);
					for (int j = 0; j < u.buffs.length; j++) {
						com.doodlemobile.basket.tilemap.Record m = u.buffs[j];
						if (m == null)
							continue;
						writer.writeInt(indexOf(m.unit));
						writer.writeInt(m.index);
						writer.writeLong(m.stamp);
						writer.writeFloat(m.weight);
					}
			} else {
				// Placeholder target and buff count, so that readWorld can read one fixed-shape
				// block per child.
				writer.writeInt(-1);
				writer.writeInt(0);
			}

		}
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T erases to Throwable, so the cast is unchecked and the original exception is thrown
		// unwrapped. The declared return value lets callers write throw in front of the call.
		throw (T) thrown;
	}

};
