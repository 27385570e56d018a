package com.doodlemobile.gamecenter.games;

public final class GameListLoader {
	@SuppressWarnings("rawtypes")
	public static void loadGames(byte[] content) {
		
		a.a.a.b list = (a.a.a.b) a.a.a.d.a(new String(content));
		final int size = list.size();
		GamePool.resetAvailability();
		
		for (int i = 0; i < size; i++) {
			a.a.a.c entry = (a.a.a.c) list.get(i);
			final String gameName = (String) entry.get("gamename");
			final String companyName = (String) entry.get("companyname");
			final String marketUri = (String) entry.get("marketuri");
			final String featureUri = (String) entry.get("featureuri");
			
			GamePool.addGame(new GameEntry(companyName, gameName, marketUri, featureUri));
		}
	}
}
