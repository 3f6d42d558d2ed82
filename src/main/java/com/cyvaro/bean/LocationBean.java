/*
 * Holds one location's id, country id, name and timestamps as strings, all set by the constructor;
 * with no setters, code outside com.cyvaro.bean cannot change an instance.
 */
package com.cyvaro.bean;

/**
 * One location, as listed by the server and cached in the locations table.
 */
public class LocationBean {

	String id, country_id, name, created, modified;

	public LocationBean(String id, String country_id, String name, String created, String modified) {
		this.id = id;
		this.country_id = country_id;
		this.name = name;
		this.created = created;
		this.modified = modified;
	}

	public String getId() {
		return id;
	}

	public String getCountry_id() {
		return country_id;
	}

	public String getName() {
		return name;
	}

	public String getCreated() {
		return created;
	}

	public String getModified() {
		return modified;
	}
}
