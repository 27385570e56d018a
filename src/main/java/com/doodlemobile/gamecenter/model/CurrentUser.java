/*
 * Process-wide store for the signed-in user's data, kept in static fields. The constructor must
 * run first: it opens the "doodlemobile-user" preferences and loads the user id and last prompt
 * time. save and setLastPromptTime write through prefs and throw NullPointerException if it never
 * ran. Only the user id and prompt time are written; every other field lives in memory only.
 */
package com.doodlemobile.gamecenter.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.doodlemobile.gamecenter.util.AvatarUrls;

public final class CurrentUser {

	private static SharedPreferences prefs = null;

	private static String userId = null;
	private static String nickname = null;
	private static String facebookId = null;
	private static String featureFilename = null;
	private static String gameName = null;
	private static String companyName = null;
	private static String imageUri = null;
	private static String marketUri = null;
	private static long level, xp, nextXp, totalXp;
	private static long lastSubmittedScore = 0;
	private static long lastPromptTime = 0;

	/**
	 * Each construction reloads the statics and overwrites an unsaved in-memory user id with the
	 * stored one.
	 */
	public CurrentUser(Context context) {
		prefs = context.getSharedPreferences("doodlemobile-user", Context.MODE_PRIVATE);
		userId = prefs.getString("user-id", null);
		lastPromptTime = prefs.getLong("last-prompt-time", 0);
	}

	public static void save() {
		// Stores only the user id; commit writes synchronously.
		prefs.edit().putString("user-id", userId).commit();
	}

	public static boolean isLoggedIn() {
		// Logged in means an id is held, whether it came from preferences or from setUserId.
		return userId != null;
	}

	public static String getUserId() {
		return userId;
	}

	public static void setUserId(String id) {
		userId = id;
	}

	public static String getUserName() {
		return nickname;
	}

	public static void setNickname(String name) {
		nickname = name;
	}

	public static String getAvatarUrl() {
		// Built from the user id alone, so it follows setUserId with no other call.
		return AvatarUrls.buildUserIconUrl(userId);
	}

	public static String getFacebookId() {
		return facebookId;
	}

	public static void setFacebookId(String id) {
		facebookId = id;
	}

	public static String getFeatureFilename() {
		return featureFilename;
	}

	public static void setFeatureFilename(String filename) {
		featureFilename = filename;
	}

	public static long getLevel() {
		return level;
	}

	public static void setLevel(Long value) {
		// The Long is unboxed, so a null argument throws NullPointerException.
		level = value;
	}

	public static void setXp(Long value) {
		xp = value;
	}

	public static void setNextXp(Long value) {
		nextXp = value;
	}

	public static void setTotalXp(Long value) {
		totalXp = value;
	}

	public static String getGameName() {
		return gameName;
	}

	public static void setGameName(String name) {
		gameName = name;
	}

	public static void setCompanyName(String name) {
		companyName = name;
	}

	public static String getImageUri() {
		return imageUri;
	}

	public static void setImageUri(String uri) {
		imageUri = uri;
	}

	public static String getMarketUri() {
		return marketUri;
	}

	public static void setMarketUri(String uri) {
		marketUri = uri;
	}

	public static long getLastSubmittedScore() {
		return lastSubmittedScore;
	}

	public static void setLastSubmittedScore(long score) {
		lastSubmittedScore = score;
	}

	public static boolean isPromptDue(long now) {
		// 24 * 60 * 60 * 1000 is one day in milliseconds, so a last prompt at 1,000 makes the
		// prompt due from 86,401,000.
		return now - lastPromptTime >= 24 * 60 * 60 * 1000L;
	}

	public static void setLastPromptTime(long time) {
		lastPromptTime = time;
		// Unlike the other setters, this one persists at once.
		prefs.edit().putLong("last-prompt-time", time).commit();
	}
}
