/*
 * Holds one picture entry, an id and a picture URL, and lets it travel between Android components
 * inside a Parcel. The Parcel constructor reads back the two strings that writeToParcel writes,
 * and CREATOR rebuilds instances through that constructor.
 */
package com.cyvaro.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BuyerSellerItemPicBean implements Parcelable {
	String id;
	String pictureUrl;

	public BuyerSellerItemPicBean() {
	}

	public BuyerSellerItemPicBean(String id, String pictureUrl) {
		this.id = id;
		this.pictureUrl = pictureUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	/**
	 * Reads id and then pictureUrl, the same order writeToParcel uses; if the two orders differ,
	 * the values come back swapped.
	 */
	public BuyerSellerItemPicBean(Parcel in) {
		id = in.readString();
		pictureUrl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(pictureUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<BuyerSellerItemPicBean> CREATOR = new Parcelable.Creator<BuyerSellerItemPicBean>() {
		public BuyerSellerItemPicBean createFromParcel(Parcel in) {
			return new BuyerSellerItemPicBean(in);
		}

		public BuyerSellerItemPicBean[] newArray(int size) {
			return new BuyerSellerItemPicBean[size];
		}
	};
}
