package com.brirenix.td;

import java.io.IOException;

public final class GameStateSerializer extends com.doodlemobile.basket.game2d.l {
	com.doodlemobile.basket.a.j map;
	MapBoard world;

	// Entity tags: 1 = unit, 2 = projectile, 0 = anything else.
	
	public void readEntities(com.doodlemobile.basket.game2d.e agroup,
			com.doodlemobile.basket.LittleEndianReader reader) {
		try {
		int count = reader.readInt();
		for (int i = 0; i < count; i++) {

			int tag = reader.readByte();
			switch (tag) {
			case 2: {
				com.doodlemobile.basket.a.g origin = (com.doodlemobile.basket.a.g) world
						.a(reader.readInt());
				com.doodlemobile.basket.a.g target = (com.doodlemobile.basket.a.g) world
						.a(reader.readInt());
				com.doodlemobile.basket.a.f weapon = origin.c(2131296384);
				com.doodlemobile.basket.a.h spell = weapon.a;
				com.doodlemobile.basket.a.e effect = null;
				for (int j = 0; j < spell.l.length; j++)
					if (spell.l[j].a == 4)
						effect = spell.l[j];
				if (effect == null)
					throw new IOException("Bad save file!");
				com.doodlemobile.basket.a.d p = new com.doodlemobile.basket.a.d(
						spell.e, effect.d, effect, weapon, origin,
						target);
				p.a(effect.e);
				p.a(0L);
				p.a(reader.readFloat(), reader.readFloat());
				p.f = reader.readFloat();
				p.q = reader.readByte() != 0;
				p.r = reader.readFloat();
				p.s = reader.readFloat();
				agroup.a(p);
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

				com.doodlemobile.basket.a.g u = map.a(typeId).a(team);
				u.b(reader.readInt());
				u.D = reader.readInt();
				u.E = reader.readInt();
				u.a(10, reader.readInt());
				u.a(reader.readInt());
				int roadId = reader.readInt();
				if (roadId == -1) {
					u.a(reader);
					world.placeTower((ShotBall)u, u
							.r(), u.s());
				} else {
					world.placeOnRoad(u, world.roads[roadId]);
					u.a(reader);
				}
				com.doodlemobile.basket.a.f[] weapons = u.C();
				int scount = reader.readInt();
				for (int j = 0; j < scount; j++) {
					int timer = reader.readInt();
					if (j < weapons.length) {
						weapons[j].b = timer;
					}
				}
				break;
			}
			default:
				break;
			}
		}
		for (int i = 0; i < count; i++) {
			if (i > board.e())
				break;

			com.doodlemobile.basket.game2d.a_2 entity = board.a(i);
			int target = reader.readInt();
			if (target != -1) {
				if (entity instanceof com.doodlemobile.basket.a.g) {
					((com.doodlemobile.basket.a.g) entity).v = (com.doodlemobile.basket.a.g) board
									.a(target);
				}
			}

			int scount = reader.readInt();
			for (int j = 0; j < scount; j++) {
				com.doodlemobile.basket.a.m m = new com.doodlemobile.basket.a.m();
				((com.doodlemobile.basket.a.g)entity).x[j] = m;

				int id = reader.readInt();
				m.a = (com.doodlemobile.basket.a.g) board.a(id);
				m.b = reader.readInt();
				m.c = reader.readLong();
				m.d = reader.readFloat();
			}
		}

	}

	private static int indexOf(com.doodlemobile.basket.a.g unit) {
		return unit == null ? -1 : unit.K;
	}
	
	@Override
	public void a(com.doodlemobile.basket.game2d.a_2 entity, com.doodlemobile.basket.LittleEndianWriter writer) throws IOException {
			if (entity instanceof com.doodlemobile.basket.a.g) {
				writer.writeByte(1); // unit type
				com.doodlemobile.basket.a.g u = ((com.doodlemobile.basket.a.g) entity);
				writer.writeInt(u.q);
				writer.writeInt(u.A().a());
				writer.writeInt(u.y());
				writer.writeInt(u.D);
				writer.writeInt(u.E);
				writer.writeInt(u.l());
				writer.writeInt(u.k());
				com.doodlemobile.basket.a.l tl = u.B();
				if (tl == null)
					writer.writeInt(-1);
				else
					writer.writeInt(((PathGrid) tl).entry.entryIndex);
				u.a(writer);
				com.doodlemobile.basket.a.f[] weapons = u.C();
				writer.writeInt(weapons.length);
				for (int c = 0; c < weapons.length; c++) {
					writer.writeInt(weapons[c].b);
				}
			} else if (entity instanceof com.doodlemobile.basket.a.d) {
				writer.writeByte(2); // projectile type
				com.doodlemobile.basket.a.d p = (com.doodlemobile.basket.a.d) entity;
				writer.writeInt(indexOf(p.o));
				writer.writeInt(indexOf(p.p));
				writer.writeFloat(p.b());
				writer.writeFloat(p.c());
				writer.writeFloat(p.f);
				writer.writeBoolean(p.q);
				writer.writeFloat(p.r);
				writer.writeFloat(p.s);
			} else {
				writer.writeByte(0);
			}
	}
	
	public void writeEntities(com.doodlemobile.basket.game2d.e agroup, com.doodlemobile.basket.LittleEndianWriter writer) throws IOException {
		super.b(agroup, writer);
	}
	
	public void writeWorld(MapBoard agroup, com.doodlemobile.basket.LittleEndianWriter writer) throws IOException {
		super.b(agroup, writer);
		for (int i = 0; i < agroup.e(); i++) {

			com.doodlemobile.basket.game2d.a_2 entity = agroup.a(i);
			if (entity instanceof com.doodlemobile.basket.a.g)
				((com.doodlemobile.basket.a.g) entity).K = i;
		}
		for (int i = 0; i < agroup.e(); i++) {
			com.doodlemobile.basket.game2d.a_2 entity = agroup.a(i);
			if (entity instanceof com.doodlemobile.basket.a.g) {
				com.doodlemobile.basket.a.g u = (com.doodlemobile.basket.a.g) entity;
				writer.writeInt(indexOf(u.v));
				int count = 0;
				for (int j = 0; j < u.x.length; j++)
					if (u.x[j] != null)
						count++;
				writer.writeInt(count);
					for (int j = 0; j < u.x.length; j++) {
						com.doodlemobile.basket.a.m m = u.x[j];
						if (m == null)
							continue;
						writer.writeInt(indexOf(m.a));
						writer.writeInt(m.b);
						writer.writeLong(m.c);
						writer.writeFloat(m.d);
					}
			} else {
				writer.writeInt(-1);
				writer.writeInt(0);
			}

		}
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

};
