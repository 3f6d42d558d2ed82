/*
 * Holds one item's values, filled either by the twenty-argument constructor or by the no-arg
 * constructor plus setters. Pictures are lists of strings. Serialization writes every field,
 * including both lists.
 */
package com.cyvaro.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One item. Serializable, since it is handed to the edit screens as the Intent extra "bean".
 * favourite is 1 for a row read from the favourites table, 0 otherwise.
 */
public class ItemBean implements Serializable {

	String id, title, description, userId, status, price, created, modified, category, categoryId, condition, tradeType, reviewScore, profilePicture, firstName, lastName, zipcode, location;
	/**
	 * The list is kept by reference, not copied, so later changes to it show in the bean. When the
	 * bean is serialized this list is written too, so it must be a Serializable List such as
	 * ArrayList, or writing fails with NotSerializableException.
	 */
	List<String> itemPicture;
	int favourite;
	List<String> itemPictureSize;

	/**
	 * Leaves every String and list null and favourite at 0.
	 */
	public ItemBean() {
	}

	/**
	 * The arguments are not in field order. itemPicture and favourite sit between tradeType and
	 * reviewScore, and itemPictureSize sits between lastName and zipcode. location is not a
	 * parameter and stays null until setLocation is called.
	 */
	public ItemBean(String id, String title, String description, String userId, String status, String price, String created, String modified, String category, String categoryId, String condition, String tradeType, List<String> itemPicture, int favourite, String reviewScore, String profilePicture, String firstName, String lastName, List<String> itemPictureSize, String zipcode) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.userId = userId;
		this.status = status;
		this.price = price;
		this.created = created;
		this.modified = modified;
		this.category = category;
		// categoryId has no getter or setter, so this constructor is the only way to set it, and
		// only code in com.cyvaro.bean can read it.
		this.categoryId = categoryId;
		this.condition = condition;
		this.tradeType = tradeType;
		this.itemPicture = itemPicture;
		this.favourite = favourite;
		this.reviewScore = reviewScore;
		this.profilePicture = profilePicture;
		this.firstName = firstName;
		this.lastName = lastName;
		this.itemPictureSize = itemPictureSize;
		this.zipcode = zipcode;
	}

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	/**
	 * tradeType, reviewScore, profilePicture, firstName and lastName have getters but no setters,
	 * so a bean built with the no-arg constructor keeps them null.
	 */
	public String getTradeType() {
		return tradeType;
	}

	public List<String> getItemPicture() {
		return itemPicture;
	}

	public void setItemPicture(List<String> itemPicture) {
		this.itemPicture = itemPicture;
	}

	public String getReviewScore() {
		return reviewScore;
	}

	public String getProfilePicture() {
		return profilePicture;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public List<String> getItemPictureSize() {
		return itemPictureSize;
	}

	public void setItemPictureSize(List<String> itemPictureSize) {
		this.itemPictureSize = itemPictureSize;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
