/*
 * Plain holder of one user's id, first name, last name and profile picture, all strings; the
 * setters store what they are given with no checks, so each field stays null until it is set.
 */
package com.cyvaro.bean;

/**
 * One side's user of a barter offer.
 */
public class UserBean {

	String id, firstname, lastname, profilepicture;

	public void setId(String id) {
		this.id = id;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getProfilepicture() {
		return profilepicture;
	}

	public void setProfilepicture(String profilepicture) {
		this.profilepicture = profilepicture;
	}
}
