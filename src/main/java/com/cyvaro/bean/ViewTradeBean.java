/*
 * Holds one trade as strings set one at a time: the ids of both sides, status, created and
 * modified times, the other user's name, picture and state, and the review and trade counts. The
 * counts and the review score are kept as text, not numbers. Two lists of BuyerSellerItemPicBean
 * hold each side's item pictures. Every setter stores its argument as given, with no copy and no
 * check.
 */
package com.cyvaro.bean;

import java.util.List;

/**
 * One trade as the trade screen shows it.
 */
public class ViewTradeBean {

	String id, userId, sellerId, status, created, modified, firstName, lastName, title, profilePicture, stateId, reviewcounter, tradeCounter, reviewScore, counterBuyerId;
	/**
	 * The setter keeps the caller's list itself, not a copy, so changes the caller makes to that
	 * list later also show here; sellerItemPic works the same way.
	 */
	List<BuyerSellerItemPicBean> buyerItemPic;
	List<BuyerSellerItemPicBean> sellerItemPic;

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setProfilePicture(String profilePicture) {
		this.profilePicture = profilePicture;
	}

	public void setStateId(String stateId) {
		this.stateId = stateId;
	}

	public void setReviewcounter(String reviewcounter) {
		this.reviewcounter = reviewcounter;
	}

	public void setTradeCounter(String tradeCounter) {
		this.tradeCounter = tradeCounter;
	}

	public void setReviewScore(String reviewScore) {
		this.reviewScore = reviewScore;
	}

	public void setCounterBuyerId(String counterBuyerId) {
		this.counterBuyerId = counterBuyerId;
	}

	public void setBuyerItemPic(List<BuyerSellerItemPicBean> buyerItemPic) {
		this.buyerItemPic = buyerItemPic;
	}

	public void setSellerItemPic(List<BuyerSellerItemPicBean> sellerItemPic) {
		this.sellerItemPic = sellerItemPic;
	}
}
