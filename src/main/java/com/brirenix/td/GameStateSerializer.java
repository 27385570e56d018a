package com.brirenix.td;

import java.io.IOException;

public final class GameStateSerializer extends com.doodlemobile.basket.game2d.l {
	com.doodlemobile.basket.a.j map;
	MapBoard world;

	// Entity tags: 1 = unit, 2 = projectile, 0 = anything else.
	
	public void a(com.doodlemobile.basket.game2d.e agroup,
			com.doodlemobile.basket.LittleEndianReader reader) {
		try {
		int count = reader.b();
		for (int i = 0; i < count; i++) {

			int tag = reader.e();
			switch (tag) {
			case 2: {
				com.doodlemobile.basket.a.g origin = (com.doodlemobile.basket.a.g) world
						.a(reader.b());
				com.doodlemobile.basket.a.g target = (com.doodlemobile.basket.a.g) world
						.a(reader.b());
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
				p.a(reader.d(), reader.d());
				p.f = reader.d();
				p.q = reader.e() != 0;
				p.r = reader.d();
				p.s = reader.d();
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
	
	public void a(MapBoard board, com.doodlemobile.basket.LittleEndianReader reader) {
		int count = reader.b();
		for (int i = 0; i < count; i++) {

			int tag = reader.e();
			switch (tag) {

			case 1: {
				int team = reader.b();
				int typeId = reader.b();

				com.doodlemobile.basket.a.g u = map.a(typeId).a(team);
				u.b(reader.b());
				u.D = reader.b();
				u.E = reader.b();
				u.a(10, reader.b());
				u.a(reader.b());
				int roadId = reader.b();
				if (roadId == -1) {
					u.a(reader);
					world.removeTower((ShotBall)u, u
							.r(), u.s());
				} else {
					world.placeOnRoad(u, world.roads[roadId]);
					u.a(reader);
				}
				com.doodlemobile.basket.a.f[] weapons = u.C();
				int scount = reader.b();
				for (int j = 0; j < scount; j++) {
					int timer = reader.b();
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
			int target = reader.b();
			if (target != -1) {
				if (entity instanceof com.doodlemobile.basket.a.g) {
					((com.doodlemobile.basket.a.g) entity).v = (com.doodlemobile.basket.a.g) board
									.a(target);
				}
			}

			int scount = reader.b();
			for (int j = 0; j < scount; j++) {
				com.doodlemobile.basket.a.m m = new com.doodlemobile.basket.a.m();
				((com.doodlemobile.basket.a.g)entity).x[j] = m;

				int id = reader.b();
				m.a = (com.doodlemobile.basket.a.g) board.a(id);
				m.b = reader.b();
				m.c = reader.c();
				m.d = reader.d();
			}
		}

	}

	private static int indexOf(com.doodlemobile.basket.a.g unit) {
		return unit == null ? -1 : unit.K;
	}
	
	@Override
	public void a(com.doodlemobile.basket.game2d.a_2 entity, com.doodlemobile.basket.LittleEndianWriter writer) throws IOException {
			if (entity instanceof com.doodlemobile.basket.a.g) {
				writer.b(1); // unit type
				com.doodlemobile.basket.a.g u = ((com.doodlemobile.basket.a.g) entity);
				writer.a(u.q);
				writer.a(u.A().a());
				writer.a(u.y());
				writer.a(u.D);
				writer.a(u.E);
				writer.a(u.l());
				writer.a(u.k());
				com.doodlemobile.basket.a.l tl = u.B();
				if (tl == null)
					writer.a(-1);
				else
					writer.a(((PathGrid) tl).spawnData.a);
				u.a(writer);
				com.doodlemobile.basket.a.f[] weapons = u.C();
				writer.a(weapons.length);
				for (int c = 0; c < weapons.length; c++) {
					writer.a(weapons[c].b);
				}
			} else if (entity instanceof com.doodlemobile.basket.a.d) {
				writer.b(2); // projectile type
				com.doodlemobile.basket.a.d p = (com.doodlemobile.basket.a.d) entity;
				writer.a(indexOf(p.o));
				writer.a(indexOf(p.p));
				writer.a(p.b());
				writer.a(p.c());
				writer.a(p.f);
				writer.a(p.q);
				writer.a(p.r);
				writer.a(p.s);
			} else {
				writer.b(0);
			}
	}
	
	public void a(com.doodlemobile.basket.game2d.e agroup, com.doodlemobile.basket.LittleEndianWriter writer) throws IOException {
		super.b(agroup, writer);
	}
	
	public void a(MapBoard agroup, com.doodlemobile.basket.LittleEndianWriter writer) throws IOException {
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
				writer.a(indexOf(u.v));
				int count = 0;
				for (int j = 0; j < u.x.length; j++)
					if (u.x[j] != null)
						count++;
				writer.a(count);
					for (int j = 0; j < u.x.length; j++) {
						com.doodlemobile.basket.a.m m = u.x[j];
						if (m == null)
							continue;
						writer.a(indexOf(m.a));
						writer.a(m.b);
						writer.a(m.c);
						writer.a(m.d);
					}
			} else {
				writer.a(-1);
				writer.a(0);
			}

		}
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

};
