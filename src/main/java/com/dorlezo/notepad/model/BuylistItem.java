/*
 * Holds one shopping-list entry (id, title, count, price and a bought flag kept as an int) and
 * makes it Parcelable so it can pass between Android components. writeToParcel and the private
 * Parcel constructor must handle the five fields in the same order, and CREATOR is what the
 * platform calls to rebuild items. equals compares all five fields, while hashCode uses only the
 * id.
 */
package com.dorlezo.notepad.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BuylistItem implements Parcelable {
	
	private int mItemId;
	private String mTitle;
	private int mCount;
	private float mPrice;
	private int mIsBought;
	
	public BuylistItem(int id, String title, int count, float price, int isBought) {
		mItemId = id;
		mTitle = title;
		mCount = count;
		mPrice = price;
		mIsBought = isBought;
	}
	
	public BuylistItem() {
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mItemId);
		dest.writeString(mTitle);
		dest.writeInt(mCount);
		dest.writeFloat(mPrice);
		dest.writeInt(mIsBought);
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them (int, String, int, float, int);
	 * reordering either side shifts every later value into the wrong field.
	 */
	private BuylistItem(Parcel in) {
		mItemId = in.readInt();
		mTitle = in.readString();
		mCount = in.readInt();
		mPrice = in.readFloat();
		mIsBought = in.readInt();
	}
	
	public static Parcelable.Creator<BuylistItem> getCreator() {
		return CREATOR;
	}
	
	public static final Parcelable.Creator<BuylistItem> CREATOR = new Parcelable.Creator<BuylistItem>() {
		@Override
		public BuylistItem createFromParcel(Parcel in) {
			return new BuylistItem(in);
		}

		@Override
		public BuylistItem[] newArray(int size) {
			return new BuylistItem[size];
		}
	};
	
	@Override
	public boolean equals(Object o) {
		// Two items are equal only if id, title, price, count and bought flag all match; titles
		// are compared null-safely, so two null titles count as equal.
		return (o instanceof BuylistItem) ?
				((((BuylistItem)o).getItemId() == mItemId) &&
				(mTitle == null ? ((BuylistItem)o).getTitle() == null : mTitle.equals(((BuylistItem)o).getTitle())) &&
				(((BuylistItem)o).getPrice() == mPrice) &&(((BuylistItem)o).getCount() == mCount) &&
				(((BuylistItem)o).getIsBought() == mIsBought))
				: false;
	}

	// Equal items have equal ids, so the id serves as the hash.
	@Override
	public int hashCode() {
		return mItemId;
	}
	
	
	public int getItemId() {
		return mItemId;
	}
	
	public void setItemId( int itemId) {
		mItemId = itemId;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public int getCount() {
		return mCount;
	}
	
	public void setCount(int count) {
		mCount = count;
	}
	
	public float getPrice() {
		return mPrice;
	}
	
	public void setPrice(float price) {
		mPrice = price;
	}
	
	public int getIsBought() {
		return mIsBought;
	}
	
	public void setIsBought(int isBought) {
		mIsBought = isBought;
	}
	
}
