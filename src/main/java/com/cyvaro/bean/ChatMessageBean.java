/*
 * Holds one chat message as plain strings, filled either by the full constructor or by setters.
 * Every field has both a getter and a setter, so a message can be built empty and completed field
 * by field.
 */
package com.cyvaro.bean;

/**
 * One chat message, as listed by the server and kept in the chat table.
 */
public class ChatMessageBean {

	/**
	 * The fields are package-private, so other classes in com.cyvaro.bean can read and write them
	 * without going through the accessors.
	 */
	String id, to_userid, from_userid, messageType, unreadFlag, message, imageURL, videoURL, order, isActive, deleteFlag, created, modified;

	/**
	 * Leaves every field null until its setter is called.
	 */
	public ChatMessageBean() {
	}

	/**
	 * The screens pass "" as the last argument; it is not kept.
	 */
	public ChatMessageBean(String id, String to_userid, String from_userid, String messageType, String unreadFlag, String message, String imageURL, String videoURL, String order, String isActive, String deleteFlag, String created, String modified, String extra) {
		// All fourteen parameters are Strings, so arguments in the wrong order still compile.
		// to_userid comes before from_userid, so swapping those two silently exchanges the two
		// user ids.
		this.id = id;
		this.to_userid = to_userid;
		this.from_userid = from_userid;
		this.messageType = messageType;
		this.unreadFlag = unreadFlag;
		this.message = message;
		this.imageURL = imageURL;
		this.videoURL = videoURL;
		this.order = order;
		this.isActive = isActive;
		this.deleteFlag = deleteFlag;
		this.created = created;
		this.modified = modified;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTo_userid() {
		return to_userid;
	}

	public void setTo_userid(String to_userid) {
		this.to_userid = to_userid;
	}

	public String getFrom_userid() {
		return from_userid;
	}

	public void setFrom_userid(String from_userid) {
		this.from_userid = from_userid;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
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

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getVideoURL() {
		return videoURL;
	}

	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getIsActive() {
		return isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public String getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(String deleteFlag) {
		this.deleteFlag = deleteFlag;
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
}
