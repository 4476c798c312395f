/*
 * Carries a note's summary data (ids for the note, its type and folder, a reminder time, password,
 * title, description, background color and a notification flag) and makes it Parcelable.
 * writeToParcel and the private Parcel constructor walk the nine fields in one shared order, and
 * CREATOR is the entry point the platform uses to rebuild an instance. The no-argument constructor
 * leaves numbers at zero and strings null until setters fill them.
 */
package com.dorlezo.notepad.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteBaseInfo implements Parcelable{
	
	private int mNoteId;
	private int mTypeId;
	private int mFolderId;
	private long mReminderTime;
	private String mPassword;
	private String mTitle;
	private String mDescription;
	private int mBgColor;
	private int mHasNotification;
	
	public NoteBaseInfo() {
		
	}
	
	/**
	 * The last argument is stored as the notification flag; any positive value later makes
	 * isHasNotification return true.
	 */
	public NoteBaseInfo(int id, int typeId, int folderId, long reminderTime, String password, String title, String description, int bgColor, int hasReminder) {
		mNoteId = id;
		mTypeId = typeId;
		mFolderId = folderId;
		mReminderTime = reminderTime;
		mPassword = password;
		mTitle = title;
		mDescription = description;
		mBgColor = bgColor;
		mHasNotification = hasReminder;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mNoteId);
		dest.writeInt(mTypeId);
		dest.writeInt(mFolderId);
		dest.writeLong(mReminderTime);
		dest.writeString(mPassword);
		dest.writeString(mTitle);
		dest.writeString(mDescription);
		dest.writeInt(mBgColor);
		dest.writeInt(mHasNotification);
	}
	
	/**
	 * Field order here must mirror writeToParcel exactly, including reading the reminder time as a
	 * long between the folder id and the password.
	 */
	private NoteBaseInfo(Parcel in) {
		mNoteId = in.readInt();
		mTypeId = in.readInt();
		mFolderId = in.readInt();
		mReminderTime = in.readLong();
		mPassword = in.readString();
		mTitle = in.readString();
		mDescription = in.readString();
		mBgColor = in.readInt();
		mHasNotification = in.readInt();
	}
	
	public static final Parcelable.Creator<NoteBaseInfo> CREATOR = new Parcelable.Creator<NoteBaseInfo>() {
		@Override
		public NoteBaseInfo createFromParcel(Parcel in) {
			return new NoteBaseInfo(in);
		}

		@Override
		public NoteBaseInfo[] newArray(int size) {
			return new NoteBaseInfo[size];
		}
	};
	
	public int getNoteId() {
		return mNoteId;
	}
	
	public void setNoteId(int id) {
		mNoteId = id;
	}
	
	public int getTypeId() {
		return mTypeId;
	}
	
	public void setTypeId(int typeId) {
		mTypeId = typeId;
	}
	
	public int getFolderId() {
		return mFolderId;
	}
	
	public void setFolderId(int folderId) {
		mFolderId = folderId;
	}
	
	public long getReminderTime() {
		return mReminderTime;
	}
	
	public void setReminderTime(long reminderTime) {
		mReminderTime = reminderTime;
	}
	
	public String getPassword() {
		return mPassword;
	}
	
	public void setPassword(String password) {
		mPassword = password;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public void setDescription(String description) {
		mDescription = description;
	}
	
	public void setBgColor(int color) {
		mBgColor = color;
	}
	
	public int getBgColor() {
		return mBgColor;
	}
	
	/**
	 * Treats the int flag as a boolean: 1 gives true, while 0 or any negative value gives false.
	 */
	public boolean isHasNotification() {
		return mHasNotification > 0;
	}
	
	public void setHasNotification(int hasNotification) {
		mHasNotification = hasNotification;
	}

}
