/*
 * Plain holder for a user's profile, where type tells which constructor filled it: 1 for an id,
 * name and verified flag, and 0 for Facebook profile fields.
 */
package com.doodlemobile.gamecenter;

public class UserInfo {

	public String name;
	public String id;
	public String avatarUrl;
	public String email;
	public String firstName;
	public String lastName;
	private String facebookId;
	public boolean verified;
	public int type;

	public UserInfo() {}

	public UserInfo(String id, String name, Boolean verified) {
		type = 1;
		this.id = id;
		this.name = name;
		// Unboxes verified, so a null Boolean throws here.
		this.verified = verified;
	}

	public UserInfo(String facebookId, String firstName, String lastName, String email, String avatarUrl) {
		type = 0;
		this.facebookId = facebookId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.avatarUrl = avatarUrl;
	}
}
