/*
 * Holds what is needed to show a notification for a note (show time, title, description text, a
 * class name and the note id) and makes it Parcelable. The private Parcel constructor must read
 * the five fields in the order writeToParcel writes them.
 */
package com.dorlezo.notepad.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationItem implements Parcelable {
	/**
	 * Show time is a long, so it is parceled with writeLong and readLong as the first value.
	 */
	private long mShowTime;
	private String mTitle;
	private String mDescriprion;
	private String mClassName;
	private int mNoteId;
	
	public NotificationItem() {
		
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mShowTime);
		dest.writeString(mTitle);
		dest.writeString(mDescriprion);
		dest.writeString(mClassName);
		dest.writeInt(mNoteId);
	}
	
	private NotificationItem(Parcel in) {
		mShowTime = in.readLong();
		mTitle = in.readString();
		mDescriprion = in.readString();
		mClassName = in.readString();
		mNoteId = in.readInt();
	}
	
	public static final Parcelable.Creator<NotificationItem> CREATOR = new Parcelable.Creator<NotificationItem>() {
		@Override
		public NotificationItem createFromParcel(Parcel in) {
			return new NotificationItem(in);
		}

		@Override
		public NotificationItem[] newArray(int size) {
			return new NotificationItem[size];
		}
	};
	
	/**
	 * Sets every field except the description, which stays null until setDescription is called; it
	 * is still written to and read from the parcel as a possibly null string.
	 */
	public NotificationItem(long showTime, String title, String className, int noteId) {
		mShowTime = showTime;
		mTitle = title;
		mClassName = className;
		mNoteId = noteId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public long getShowTime() {
		return mShowTime;
	}
	
	public void setShowTime(long showTime) {
		mShowTime = showTime;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getClassName() {
		return mClassName;
	}
	
	public void setClassName(String className) {
		mClassName = className;
	}
	
	public int getNoteId() {
		return mNoteId;
	}
	
	public void setNoteId(int noteId) {
		mNoteId = noteId;
	}
	
	public String getDescription() {
		return mDescriprion;
	}
	
	public void setDescription(String text) {
		mDescriprion = text;
	}
    
}
