/*
 * Holds one review as plain strings: the rating, the writer's names and picture, location, text
 * and timestamps, all filled through setters after the default constructor leaves them null.
 */
package com.cyvaro.bean;

/**
 * One review that a user was given.
 */
public class ReviewBean {

	/**
	 * id, created and modified have setters but no getters, so outside com.cyvaro.bean only
	 * rating, the from-fields, location and description can be read.
	 */
	String id, rating, fromFirstName, fromLastName, fromProPic, created, modified, location, description;

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * rating is a String, so it must be parsed before any arithmetic such as averaging.
	 */
	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getFromFirstName() {
		return fromFirstName;
	}

	public void setFromFirstName(String fromFirstName) {
		this.fromFirstName = fromFirstName;
	}

	public String getFromLastName() {
		return fromLastName;
	}

	public void setFromLastName(String fromLastName) {
		this.fromLastName = fromLastName;
	}

	public String getFromProPic() {
		return fromProPic;
	}

	public void setFromProPic(String fromProPic) {
		this.fromProPic = fromProPic;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
