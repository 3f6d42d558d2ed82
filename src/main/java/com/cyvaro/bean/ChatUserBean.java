/*
 * Holds one inbox row as plain strings. The class declares no constructor, so the default one
 * leaves every field null and all values arrive through setters.
 */
package com.cyvaro.bean;

/**
 * One conversation of the inbox: the last message with a user.
 */
public class ChatUserBean {

	/**
	 * id, imageURL, videoURL, order, isActive, deleteFlag, created and unreadmsgcounter have a
	 * setter but no getter. Outside com.cyvaro.bean they can be written but not read back.
	 */
	String id, toUserid, fromUserid, message_type, unreadFlag, message, imageURL, videoURL, order, isActive, deleteFlag, created, modified, firstname, lastname, unreadmsgcounter;

	public void setId(String id) {
		this.id = id;
	}

	public String getToUserid() {
		return toUserid;
	}

	public void setToUserid(String toUserid) {
		this.toUserid = toUserid;
	}

	public String getFromUserid() {
		return fromUserid;
	}

	public void setFromUserid(String fromUserid) {
		this.fromUserid = fromUserid;
	}

	/**
	 * These accessors keep the underscore of the field name message_type, unlike the camel-case
	 * accessors around them.
	 */
	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getUnreadFlag() {
		return unreadFlag;
	}

	public void setUnreadFlag(String unreadFlag) {
		this.unreadFlag = unreadFlag;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public void setDeleteFlag(String deleteFlag) {
		this.deleteFlag = deleteFlag;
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

	/**
	 * The counter is kept as a String like every other field, so any code that counts with it must
	 * parse it first.
	 */
	public void setUnreadmsgcounter(String unreadmsgcounter) {
		this.unreadmsgcounter = unreadmsgcounter;
	}
}
