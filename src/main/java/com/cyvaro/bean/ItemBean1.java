/*
 * Holds an id, a title and a list of picture strings for one grid tile, all set through setters;
 * the list is stored as passed, not copied.
 */
package com.cyvaro.bean;

import java.util.List;

/**
 * One tile of the home screen's item grid.
 */
public class ItemBean1 {

	String id, title;
	List<String> itemPicture;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getItemPicture() {
		return itemPicture;
	}

	public void setItemPicture(List<String> itemPicture) {
		this.itemPicture = itemPicture;
	}
}
