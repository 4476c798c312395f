/*
 * Pairs an action id with a display name and makes the pair Parcelable so it can be passed between
 * Android components; CREATOR rebuilds it through the private Parcel constructor.
 */
package com.dorlezo.notepad.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LongTapActionItem implements Parcelable{
	private int mActionId;
	private String mActionName;
	
	
	public LongTapActionItem() {
		
	}
	
	public LongTapActionItem(int id, String name) {
		mActionId = id;
		mActionName = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mActionId);
		dest.writeString(mActionName);
	}
	
	/**
	 * Must read the int id and then the name string, the same order writeToParcel writes them, or
	 * the values land in the wrong fields.
	 */
	private LongTapActionItem(Parcel in) {
		mActionId = in.readInt();
		mActionName = in.readString();
	}
	
	public static final Parcelable.Creator<LongTapActionItem> CREATOR = new Parcelable.Creator<LongTapActionItem>() {
		@Override
		public LongTapActionItem createFromParcel(Parcel in) {
			return new LongTapActionItem(in);
		}

		@Override
		public LongTapActionItem[] newArray(int size) {
			return new LongTapActionItem[size];
		}
	};
	
	public int getActionId() {
		return mActionId;
	}
	
	public void setActionId(int id) {
		mActionId = id;
	}
	
	public String getActionName() {
		return mActionName;
	}
	
	public void setActionName(String name) {
		mActionName = name;
	}

}
