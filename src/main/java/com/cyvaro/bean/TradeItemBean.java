/*
 * Holds one trade record, with ids, acceptance and payment values, promo code, timestamps, the
 * other party's name, email, location and profile picture, and two lists of picture strings, so it
 * can be passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep one shared field order, which is neither the declaration order nor
 * alphabetical. CREATOR rebuilds instances through that constructor, and the many-argument
 * constructor takes its parameters in the same order. No parsing or checking happens anywhere, and
 * every setter and getter only stores or returns the raw reference.
 */
package com.cyvaro.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class TradeItemBean implements Parcelable {

	/**
	 * Every scalar value, the price and the accepted and payment values included, is kept as a
	 * String, so callers must do any numeric or flag comparison themselves.
	 */
	String id, userItemId, counterOfferId, status, extraPrice, buyerAccepted,
			sellerAccepted, buyerPaymentToAdmin, promoCode, created, modified,
			email, firstName, lastName, title,completeFlag,sellerPaymentToAdmin;
	/**
	 * Both lists go through writeSerializable and readSerializable, so the List implementation
	 * stored here must be Serializable. A non-Serializable list makes the cast in writeToParcel
	 * throw ClassCastException.
	 */
	List<String> itemPicture, itemPictureSize;
	String tradeType,isCounterOfferDone,location,profilePic;

	public String getProfilePic() {
		return profilePic;
	}

	public void setProfilePic(String profilePic) {
		this.profilePic = profilePic;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSellerPaymentToAdmin() {
		return sellerPaymentToAdmin;
	}

	public void setSellerPaymentToAdmin(String sellerPaymentToAdmin) {
		this.sellerPaymentToAdmin = sellerPaymentToAdmin;
	}

	public String getTradeType() {
		return tradeType;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in exactly the sequence writeToParcel writes them: counterOfferId, then
	 * completeFlag, then status, and the two payment values side by side. A new field must be
	 * added at the same position in both methods, or every later value shifts into the wrong
	 * field.
	 */
	public TradeItemBean(Parcel in) {
		id = in.readString();
		userItemId = in.readString();
		counterOfferId = in.readString();
		completeFlag = in.readString();
		status = in.readString();
		extraPrice = in.readString();
		buyerAccepted = in.readString();
		sellerAccepted = in.readString();
		buyerPaymentToAdmin = in.readString();
		sellerPaymentToAdmin = in.readString();
		promoCode = in.readString();
		created = in.readString();
		modified = in.readString();
		email = in.readString();
		firstName = in.readString();
		lastName = in.readString();
		title = in.readString();
		// The cast is unchecked, so the element type is not verified here; a wrong element type
		// only fails later, where an element is used as a String.
		itemPicture = (List<String>) in.readSerializable();
		tradeType = in.readString();
		isCounterOfferDone = in.readString();
		location = in.readString();
		profilePic = in.readString();
		itemPictureSize = (List<String>) in.readSerializable();

	}

	/**
	 * Android calls createFromParcel to rebuild a bean from a Parcel, and newArray to allocate
	 * typed arrays of the given size.
	 */
	public static final Parcelable.Creator<TradeItemBean> CREATOR = new Parcelable.Creator<TradeItemBean>() {
		public TradeItemBean createFromParcel(Parcel in) {
			return new TradeItemBean(in);
		}

		public TradeItemBean[] newArray(int size) {
			return new TradeItemBean[size];
		}
	};

	/**
	 * Writing order mirrors the Parcel constructor, with the two Serializable lists placed between
	 * strings rather than at the end together. Reordering any line here without the matching
	 * change there corrupts the round trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(id);
		dest.writeString(userItemId);
		dest.writeString(counterOfferId);
		dest.writeString(completeFlag);
		dest.writeString(status);
		dest.writeString(extraPrice);
		dest.writeString(buyerAccepted);
		dest.writeString(sellerAccepted);
		dest.writeString(buyerPaymentToAdmin);
		dest.writeString(sellerPaymentToAdmin);
		dest.writeString(promoCode);
		dest.writeString(created);
		dest.writeString(modified);
		dest.writeString(email);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(title);
		// A null list casts without error; a list object that does not implement Serializable
		// throws ClassCastException at this cast.
		dest.writeSerializable((Serializable) itemPicture);
		dest.writeString(tradeType);
		dest.writeString(isCounterOfferDone);
		dest.writeString(location);
		dest.writeString(profilePic);
		dest.writeSerializable((Serializable) itemPictureSize);

	}

	/**
	 * Parameters follow the parcel order, not the field declaration order, so positional calls
	 * must match this list. This constructor and the Parcel constructor are the only ways to
	 * create a bean. The lists are stored by reference, so a caller that later mutates its list
	 * changes this bean too.
	 */
	public TradeItemBean(String id, String userItemId, String counterOfferId,
			String completeFlag,String status, String extraPrice, String buyerAccepted,
			String sellerAccepted, String buyerPaymentToAdmin,String sellerPaymentToAdmin,
			String promoCode, String created, String modified, String email,
			String firstName, String lastName, String title,
			List<String> itemPicture,String tradeType,String isCounterOfferDone,
			String location,String profilePic,List<String> itemPictureSize) {
		super();
		this.id = id;
		this.userItemId = userItemId;
		this.counterOfferId = counterOfferId;
		this.completeFlag = completeFlag;
		this.status = status;
		this.extraPrice = extraPrice;
		this.buyerAccepted = buyerAccepted;
		this.sellerAccepted = sellerAccepted;
		this.buyerPaymentToAdmin = buyerPaymentToAdmin;
		this.sellerPaymentToAdmin = sellerPaymentToAdmin;
		this.promoCode = promoCode;
		this.created = created;
		this.modified = modified;
		this.email = email;
		this.firstName = firstName;
		this.lastName = lastName;
		this.title = title;
		this.itemPicture = itemPicture;
		this.tradeType = tradeType;
		this.tradeType = tradeType;
		this.isCounterOfferDone = isCounterOfferDone;
		this.location = location;
		this.profilePic = profilePic;
		this.itemPictureSize = itemPictureSize;
	}

	/**
	 * Returns the stored list itself, not a copy; changes made through it alter the bean and what
	 * is later written to a Parcel.
	 */
	public List<String> getItemPictureSize() {
		return itemPictureSize;
	}

	public void setItemPictureSize(List<String> itemPictureSize) {
		this.itemPictureSize = itemPictureSize;
	}

	public String getIsCounterOfferDone() {
		return isCounterOfferDone;
	}

	public void setIsCounterOfferDone(String isCounterOfferDone) {
		this.isCounterOfferDone = isCounterOfferDone;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserItemId() {
		return userItemId;
	}

	public void setUserItemId(String userItemId) {
		this.userItemId = userItemId;
	}

	public String getCounterOfferId() {
		return counterOfferId;
	}

	public void setCounterOfferId(String counterOfferId) {
		this.counterOfferId = counterOfferId;
	}
	
	public String getCompleteFlag() {
		return completeFlag;
	}

	public void setCompleteFlag(String completeFlag) {
		this.completeFlag = completeFlag;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getExtraPrice() {
		return extraPrice;
	}

	public void setExtraPrice(String extraPrice) {
		this.extraPrice = extraPrice;
	}

	public String getBuyerAccepted() {
		return buyerAccepted;
	}

	public void setBuyerAccepted(String buyerAccepted) {
		this.buyerAccepted = buyerAccepted;
	}

	public String getSellerAccepted() {
		return sellerAccepted;
	}

	public void setSellerAccepted(String sellerAccepted) {
		this.sellerAccepted = sellerAccepted;
	}

	public String getBuyerPaymentToAdmin() {
		return buyerPaymentToAdmin;
	}

	public void setBuyerPaymentToAdmin(String buyerPaymentToAdmin) {
		this.buyerPaymentToAdmin = buyerPaymentToAdmin;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Same sharing as getItemPictureSize: the returned list is the bean's own.
	 */
	public List<String> getItemPicture() {
		return itemPicture;
	}

	public void setItemPicture(List<String> itemPicture) {
		this.itemPicture = itemPicture;
	}

}
