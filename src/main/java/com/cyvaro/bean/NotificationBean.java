/*
 * Holds one notification as plain strings. The default constructor leaves every field null, and
 * setters fill them in.
 */
package com.cyvaro.bean;

/**
 * One notification of the user's notification list.
 */
public class NotificationBean {

	/**
	 * Only addtopurchaselistId, message, modified, profilepicture and notificationtype have
	 * getters. The other fields, such as id, deviceId, readflag, time and tradestatus, have
	 * setters only, so outside com.cyvaro.bean they can be written but not read back.
	 */
	String id, addtopurchaselistId, fromUserId, toUserId, deviceId, readflag, message, created, modified, tradestatus, fromUsername, toUsername, profilepicture, time, notificationtype;

	public void setId(String id) {
		this.id = id;
	}

	public String getAddtopurchaselistId() {
		return addtopurchaselistId;
	}

	public void setAddtopurchaselistId(String addtopurchaselistId) {
		this.addtopurchaselistId = addtopurchaselistId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setReadflag(String readflag) {
		this.readflag = readflag;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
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

	public void setTradestatus(String tradestatus) {
		this.tradestatus = tradestatus;
	}

	public void setFromUsername(String fromUsername) {
		this.fromUsername = fromUsername;
	}

	public void setToUsername(String toUsername) {
		this.toUsername = toUsername;
	}

	public String getProfilepicture() {
		return profilepicture;
	}

	public void setProfilepicture(String profilepicture) {
		this.profilepicture = profilepicture;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * notificationtype is a String, so code that branches on it must compare strings with equals
	 * rather than numbers.
	 */
	public String getNotificationtype() {
		return notificationtype;
	}

	public void setNotificationtype(String notificationtype) {
		this.notificationtype = notificationtype;
	}
}
