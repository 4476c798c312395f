/*
 * Schedules a reminder notification for each reminder row the content resolver returns whose time
 * is positive. When the service is started, onStart queries reminders joined with their notes,
 * using RemindersNotesQuery for both the column list and the column indexes. createReminders then
 * turns each row into a NotificationItem and hands it to NotificationUtils.setReminder, and the
 * cursor is closed afterwards. The loader callbacks create no loader, so all the work runs
 * synchronously in onStart.
 */
package com.dorlezo.notepad.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.dorlezo.notepad.model.NotificationItem;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.utils.NotificationUtils;

public class UpdateNotificationsService extends Service implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Static, so it is shared by every instance of the class; it is set to the service each time
	 * onStart runs.
	 */
	private static Context mContext;

	@Override
	public void onCreate() {
		toString();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		mContext = this;
		Cursor c = getContentResolver().query(NotepadContract.Reminders.buildRemindersNotesUri(),
				RemindersNotesQuery.PROJECTION,
				null,
				null,
				null);
		
		// The cursor is closed only after createReminders has read every row from it.
		createReminders(c);
		c.close();

	}

	/**
	 * Walks from the first row until past the last one; with an empty cursor isAfterLast is
	 * already true, so nothing is scheduled.
	 */
	private void createReminders(Cursor cursor) {
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			NotificationItem notificationItem = new NotificationItem();
			notificationItem.setNoteId(cursor.getInt(RemindersNotesQuery.NOTE_ID));
			notificationItem.setShowTime(cursor.getLong(RemindersNotesQuery.TIME));
			notificationItem.setTitle(cursor.getString(RemindersNotesQuery.TITLE));
			notificationItem.setDescription(cursor.getString(RemindersNotesQuery.DESCRIPTION));
			notificationItem.setClassName(getClassNameByNoteTypeId(cursor
					.getInt(RemindersNotesQuery.TYPE_ID)));
			// A time of 0 or less is read but never scheduled.
			if(notificationItem.getShowTime() > 0) {
				NotificationUtils.setReminder(notificationItem);
			}
			cursor.moveToNext();
		}
	}

	// Maps a note type id to the activity that opens the note
	private String getClassNameByNoteTypeId(int typeId) {
		return NotificationUtils.getClassNameByItemTypeId(typeId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {

	}

	/**
	 * Columns are qualified with their table names because the query joins reminders with notes.
	 * Each index constant is its column's position in PROJECTION and must move with it.
	 */
	public interface RemindersNotesQuery {

		String[] PROJECTION = { "reminders._id",
								"reminders.note_id",
								"reminders.time",
								"notes.title",
								"notes.descriptions",
								"notes.type" };

		int _ID = 0;
		int NOTE_ID = 1;
		int TIME = 2;
		int TITLE = 3;
		int DESCRIPTION = 4;
		int TYPE_ID = 5;
	}

}
