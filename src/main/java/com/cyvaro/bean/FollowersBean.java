/*
 * Holds one listed user's id, names, location and picture as strings. The default constructor
 * leaves them null, and setters fill them in.
 */
package com.cyvaro.bean;

/**
 * One user of the followers or followings list.
 */
public class FollowersBean {

	String id, firstName, lastName, location, proPic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getProPic() {
		return proPic;
	}

	/**
	 * proPic stores whatever string the caller sets; this class neither checks it nor combines it
	 * with any base path.
	 */
	public void setProPic(String proPic) {
		this.proPic = proPic;
	}
}
