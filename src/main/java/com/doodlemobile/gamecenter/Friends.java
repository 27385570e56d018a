package com.doodlemobile.gamecenter;

import java.io.Serializable;

/**
 * Serializable friend entry. hasAvatar starts false, and name and userId stay null until they are
 * set.
 */
public class Friends implements Serializable{
    
    private boolean hasAvatar;
    private String userId;
    private String name;
    private int score = 0;
	public Friends(){
    	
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
	 * @param hasAvatar the hasAvatar to set
	 */
	public final void setHasAvatar(boolean hasAvatar) {
		this.hasAvatar = hasAvatar;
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
	 * @return the hasAvatar
	 */
	public final boolean hasAvatar() {
		return hasAvatar;
	}
}
