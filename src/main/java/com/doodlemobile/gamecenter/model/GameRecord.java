package com.doodlemobile.gamecenter.model;

import java.io.Serializable;

/**
 * the game record entity
 */
public final class GameRecord implements Serializable {

	/**
	 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding,
	 * removing or retyping fields changes it, and earlier serialized records then fail to load.
	 * The setters do no checks, so negative times or an end before the start are stored as given.
	 */
	private long createTime; //create time
	private long updateTime; //update time
	private long startTime;  //game start time
	private String label;
	private String url;   	 //game download url
	private long endTime;    //game end time
	
	/**
	 * get the game url
	 * @return the game url
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * set the start time of the game record
	 * @param startTime the game start time
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	/**
	 * 
	 * @param label the game label
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * get the start time of the game
	 * @return the start time of the game
	 */
	public long getStartTime() {
		return startTime;
	}
	/**
	 * set the end time of the game
	 * @param endTime the end time of the game
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	/**
	 * set the url of the game
	 * @param url the url of the game
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * get the end time of the game
	 * @return the end time of the game
	 */
	public long getEndTime() {
		return endTime;
	}
	/**
	 * update the game update time
	 * @param updateTime the update time
	 */
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	/**
	 * 
	 * @param createTime the game created time
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
}
