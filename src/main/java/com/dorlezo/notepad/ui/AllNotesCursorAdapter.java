/*
 * Fills each row of the notes list from a cursor and routes taps on it to an
 * OnListItemClickListener. newView inflates the row layout once and caches its child views in a
 * ViewHolder stored as the view's tag. bindView then reads the current row, sets text and colors
 * and the icon strip through helpers inherited from BaseNotesCursorAdapter, and attaches click
 * handlers that carry that row's values. The cursor must follow the AllNotesRemindersQuery column
 * order: the AllNotesQuery indexes used here for columns 0 to 8 match it, and reminder time and
 * notification flag are read at 13 and 12.
 */
package com.dorlezo.notepad.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.NoteBaseInfo;
import com.dorlezo.notepad.utils.UiUtils;

public class AllNotesCursorAdapter extends BaseNotesCursorAdapter {

	/**
	 * Receives row clicks, long clicks and folder-icon clicks; it must be non-null by the time a
	 * row is tapped.
	 */
	private OnListItemClickListener mOnListItemClickListener;

	public AllNotesCursorAdapter(Context context, Cursor c, OnListItemClickListener onListItemClickListener) {
		super(context, c);
		mOnListItemClickListener = onListItemClickListener;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final int noteId = cursor.getInt(AllNotesQuery._ID);
		final String title = cursor.getString(AllNotesQuery.TITLE);
		final String description = cursor.getString(AllNotesQuery.DESCRIPTION);
		final long reminderTime = cursor.getLong(AllNotesRemindersQuery.REMINDER_TIME);
		final long creationDate = cursor.getLong(AllNotesQuery.CREATION_DATE);
		final int typeId = cursor.getInt(AllNotesQuery.TYPE_ID);
		final String password = cursor.getString(AllNotesQuery.PASSWORD);
		final int bgColor = cursor.getInt(AllNotesQuery.BG_COLOR);
		final int folderId = cursor.getInt(AllNotesQuery.FOLDER_ID);
		final int hasNotification = cursor.getInt(AllNotesRemindersQuery.HAS_NOTIFICATION);
		
		int textColor = cursor.getInt(AllNotesQuery.TEXT_COLOR);
		// A stored text color of 0 means none was set, so black is used; any other value, e.g.
		// 0xFF0000FF, is applied as is.
		textColor = textColor == 0 ? Color.BLACK : textColor;
		
		final ViewHolder holder = (ViewHolder) view.getTag();

		holder.tv_title.setText(title);
		holder.tv_title.setTextColor(textColor);

		holder.tv_description.setText(getPasswordProtectedDescription(description, password));
		holder.tv_description.setTextColor(textColor);

		holder.tv_creation_time.setText(UiUtils.getCreationTimeStr(creationDate));

		holder.tv_creation_date.setText(UiUtils.getCreationDateStr(creationDate));

		holder.view_bookmark.setBackgroundColor(bgColor);

		// Rows are recycled, so icons left by the previous note are removed before the type, lock,
		// reminder and notification-pin icons are added again in that order.
		holder.layout_icons.removeAllViews();
		addTypePic(holder.layout_icons, typeId);
		addPasswordPic(holder.layout_icons, password);
		addReminderInfo(holder.layout_icons, reminderTime);
		addNotificationPin(holder.layout_icons, hasNotification);
		
		// The row background is the note color at alpha 50 of 255, while the bookmark strip keeps
		// the full color.
		holder.layout_background.setBackgroundColor(getReducedOpacityColor(bgColor, LIST_ITEM_BG_ALPHA));
		
		// Listeners are replaced on every bind and capture the final values read above, so a
		// recycled view reports the note it currently shows.
		holder.img_folder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnListItemClickListener.onListItemActionClick(noteId, folderId, holder.img_folder);
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NoteBaseInfo noteInfo = new NoteBaseInfo(noteId, typeId, folderId, reminderTime,
						password, title, description, bgColor, hasNotification);
				mOnListItemClickListener.onListItemClick(noteInfo);
			}
		});

		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				NoteBaseInfo noteInfo = new NoteBaseInfo(noteId, typeId, folderId, reminderTime,
						password, title, description, bgColor, hasNotification);					
				mOnListItemClickListener.onListItemLongClick(v, noteInfo);
				// Returning true consumes the long press, so the plain click handler does not fire
				// as well.
				return true;
			}
		});

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.list_item_note_general, parent, false);
		ViewHolder holder = new ViewHolder();

		holder.tv_title = (TextView) view.findViewById(R.id.text_title);
		holder.tv_description = (TextView) view.findViewById(R.id.text_description);
		holder.tv_creation_time = (TextView) view.findViewById(R.id.text_creation_time);
		holder.tv_creation_date = (TextView) view.findViewById(R.id.text_creation_date);
		holder.layout_icons = (LinearLayout) view.findViewById(R.id.layout_icons);
		holder.view_bookmark = view.findViewById(R.id.view_bookmark);
		holder.layout_background = (RelativeLayout) view.findViewById(R.id.layout_background);
		holder.img_folder = (ImageView) view.findViewById(R.id.img_folder);

		view.setTag(holder);

		return view;
	}

	/**
	 * Caches the row's child views so bindView skips findViewById on every bind.
	 */
	private class ViewHolder {
		public TextView tv_title;
		public TextView tv_creation_time;
		public TextView tv_creation_date;
		public TextView tv_description;
		public LinearLayout layout_icons;
		public View view_bookmark;
		public RelativeLayout layout_background;
		public ImageView img_folder;
	}
}
