/*
 * Holds a shared static list of games that the loader fills, and a round-robin cursor that picks
 * the next game whose package is not on the device.
 */
package com.doodlemobile.gamecenter.games;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Random;

public final class GamePool {
	private static Random random = new Random();
	private static ArrayList games = new ArrayList();
	private static int index = 0;
	private static int installedCount = 0;
	
	/**
	 * Cycles through the games and returns the next one whose package is not
	 * installed; falls back to the current game if every one is installed.
	 */
	public static GameEntry nextGameNotInstalled(Context context) {
		if (games.size() > 0) {
			for (int i = 0; i < games.size(); i++) {
				index++;
				if (index >= games.size()) {
					index = 0;
				}
				// Takes the text after the first '=' in marketUri as the package name, e.g.
				// "details?id=com.example.game" gives "com.example.game".
				String pkg = ((GameEntry) games.get(index)).marketUri.split("=")[1];
				if (isPackageMissing(context, pkg)) {
					return (GameEntry) games.get(index);
				}
			}
			// Each of the size passes moves the cursor once, e.g. size 3 and index 1 steps through
			// 2, 0, 1, so with every package installed this returns the game the cursor ends on.
			return (GameEntry) games.get(index);
		} else {
			return null;
		}
	}
	
	public static void resetAvailability() {
		installedCount = games.size();
		for (int i = 0; i < games.size(); i++) {
			((GameEntry) games.get(i)).available = false;
		}
		games.clear();
	}
	
	public static void addGame(GameEntry game) {
		games.add(game);
	}

	private static boolean isPackageMissing(Context context, String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}
}
