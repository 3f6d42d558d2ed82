/*
 * Holds one condition's id, name and timestamps as strings, all set by the constructor; with no
 * setters, code outside com.cyvaro.bean cannot change an instance.
 */
package com.cyvaro.bean;

/**
 * One item condition, as cached in the conditions table.
 */
public class ConditionBean {

	String id, name, created, modified;

	public ConditionBean(String id, String name, String created, String modified) {
		this.id = id;
		this.name = name;
		this.created = created;
		this.modified = modified;
	}

	public String getId() {
		return id;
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
