/*
 * Describes one listed game: its company and game names, store and feature addresses, optional
 * icon bytes, and an availability flag that the constructor sets to true.
 */
package com.doodlemobile.gamecenter.games;

public final class GameEntry {
	public String companyName;
	public String gameName;
	public String marketUri;
	public String featureUri;
	public byte[] iconBytes = null;
	public boolean available;
		
	public GameEntry(String companyName, String gameName,
			String marketUri, String featureUri) {
		super();
		this.companyName = companyName;
		this.gameName = gameName;
		this.marketUri = marketUri;
		this.featureUri = featureUri;
		available = true;
	}
}
