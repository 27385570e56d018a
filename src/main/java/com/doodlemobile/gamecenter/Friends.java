package com.doodlemobile.gamecenter;

import java.io.Serializable;

public class Friends implements Serializable{
    
    private boolean online;
    private String name;
    private String userId;
    private int score = 0;
	public Friends(){
    	
    }
	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public final void setName(String name) {
		this.name = name;
	}
	/**
	 * @param online the online to set
	 */
	public final void setOnline(boolean online) {
		this.online = online;
	}
	/**
	 * @return the userId
	 */
	public final String getUserId() {
		return userId;
	}
	/**
	 * @param userId the userId to set
	 */
	public final void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * @return the online
	 */
	public final boolean isOnline() {
		return online;
	}
}
