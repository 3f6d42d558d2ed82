/*
 * Holds one category's values as strings, set once by the constructor; with no setters, code
 * outside com.cyvaro.bean can only read them.
 */
package com.cyvaro.bean;

/**
 * One item category, as listed by the server and cached in the categories table.
 */
public class CategoryBean {

	String id, name, isActive, created, modified, image;

	/**
	 * All six arguments are Strings, so a swapped pair still compiles and lands in the wrong
	 * field.
	 */
	public CategoryBean(String id, String name, String isActive, String created, String modified, String image) {
		this.id = id;
		this.name = name;
		this.isActive = isActive;
		this.created = created;
		this.modified = modified;
		this.image = image;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIsActive() {
		return isActive;
	}

	public String getCreated() {
		return created;
	}

	public String getModified() {
		return modified;
	}

	public String getImage() {
		return image;
	}
}
