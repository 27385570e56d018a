/*
 * Parses a JSON array of game records and rebuilds the shared game pool from it, adding one entry
 * per array element.
 */
package com.doodlemobile.gamecenter.games;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class GameListLoader {
	@SuppressWarnings("rawtypes")
	public static void loadGames(byte[] content) {
		
		JSONArray list = (JSONArray) JSONValue.parse(new String(content));
		final int size = list.size();
		// Clears the pool before adding, so afterwards it holds only this batch; entries from the
		// previous load are marked unavailable first.
		GamePool.resetAvailability();
		
		for (int i = 0; i < size; i++) {
			JSONObject entry = (JSONObject) list.get(i);
			final String gameName = (String) entry.get("gamename");
			final String companyName = (String) entry.get("companyname");
			final String marketUri = (String) entry.get("marketuri");
			final String featureUri = (String) entry.get("featureuri");
			
			GamePool.addGame(new GameEntry(companyName, gameName, marketUri, featureUri));
		}
	}
}
