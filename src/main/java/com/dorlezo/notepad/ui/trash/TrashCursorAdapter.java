/*
 * Binds each row of a trash query cursor to a list_item_trash view. newView inflates the row and
 * caches its child views in a ViewHolder stored as the view's tag. bindView reads the columns by
 * AllNotesQuery indexes, then fills in text, colours and icons and attaches the listeners. The
 * restore icon, row click and long click all report to the listener given at construction. Each
 * listener captures the values read at bind time, so a recycled view reports the note that was
 * last bound to it.
 */
package com.dorlezo.notepad.ui.trash;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.NoteBaseInfo;
import com.dorlezo.notepad.ui.BaseNotesCursorAdapter;
import com.dorlezo.notepad.utils.UiUtils;

public class TrashCursorAdapter extends BaseNotesCursorAdapter {
	
	/**
	 * Receives every row event; TrashActivity passes itself.
	 */
	private BaseNotesCursorAdapter.OnListItemClickListener mOnListItemClickListener;
	
	protected TrashCursorAdapter(Context context, Cursor c,
			BaseNotesCursorAdapter.OnListItemClickListener onItemClickListener) {
		super(context, c);
		mOnListItemClickListener = onItemClickListener;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		// The column indexes come from AllNotesQuery, so the cursor must be queried with its
		// PROJECTION, as TrashActivity's loader does.
		final int noteId = cursor.getInt(AllNotesQuery._ID);
		final String title = cursor.getString(AllNotesQuery.TITLE);
		final String description = cursor.getString(AllNotesQuery.DESCRIPTION);
		long creationDate = cursor.getLong(AllNotesQuery.CREATION_DATE);
		
		final int typeId = cursor.getInt(AllNotesQuery.TYPE_ID);
		final String password = cursor.getString(AllNotesQuery.PASSWORD);
		final int bgColor = cursor.getInt(AllNotesQuery.BG_COLOR);
		final int textColor = cursor.getInt(AllNotesQuery.TEXT_COLOR);
		final int folderId = cursor.getInt(AllNotesQuery.FOLDER_ID);
				
		// The tag is set in newView, so every view bound here must have been created by newView.
		ViewHolder holder = (ViewHolder) view.getTag();
		
		holder.tv_title.setText(title);
		holder.tv_title.setTextColor(textColor);
		// The base-class helper gets both description and password and decides which text to show.
		holder.tv_description.setText(getPasswordProtectedDescription(description, password));
		holder.tv_description.setTextColor(textColor);
		holder.tv_creation_time.setText(UiUtils.getCreationTimeStr(creationDate));
		holder.tv_creation_date.setText(UiUtils.getCreationDateStr(creationDate));		
		holder.view_bookmark.setBackgroundColor(bgColor);
		
		// Recycled views still hold the previous row's icons; clearing them first stops icons
		// piling up across binds.
		holder.layout_icons.removeAllViews();
		addTypePic(holder.layout_icons, typeId);
		addPasswordPic(holder.layout_icons, password);
		
		// Light color background
		holder.layout_background.setBackgroundColor(getReducedOpacityColor(bgColor, LIST_ITEM_BG_ALPHA));
		
		// A new listener replaces the old one on every bind. It passes null as the folder image;
		// TrashActivity uses only noteId.
		holder.img_restore.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mOnListItemClickListener.onListItemActionClick(noteId, folderId, null);
			}
		});
		
		// Event listeners
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Values not read from the cursor are passed as 0, in the fourth and last
				// positions.
				NoteBaseInfo noteInfo = new NoteBaseInfo(noteId, 
						typeId, 
						folderId,
						0, 
						password, 
						title, 
						description, 
						bgColor, 
						0);
				mOnListItemClickListener.onListItemClick(noteInfo);
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				NoteBaseInfo noteInfo = new NoteBaseInfo(noteId, 
						typeId, 
						folderId,
						0, 
						password, 
						title, 
						description, 
						bgColor, 
						0);
				mOnListItemClickListener.onListItemLongClick(v, noteInfo);
				// Returning true consumes the long press, so the row's click listener does not
				// fire as well.
				return true;
			}
		});
		
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is false because the ListView attaches the row itself.
		View view = inflater.inflate(R.layout.list_item_trash, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.tv_title = (TextView) view.findViewById(R.id.text_title);
		holder.tv_description = (TextView) view.findViewById(R.id.text_description);
		holder.tv_creation_time = (TextView) view.findViewById(R.id.text_creation_time);
		holder.tv_creation_date = (TextView) view.findViewById(R.id.text_creation_date);
		holder.layout_icons = (LinearLayout) view.findViewById(R.id.layout_icons);
		holder.view_bookmark = view.findViewById(R.id.view_bookmark);
		holder.layout_background = (RelativeLayout) view.findViewById(R.id.layout_background);
		holder.img_restore = (ImageView) view.findViewById(R.id.img_restore);
		view.setTag(holder);
		return view;
	}
	
	private class ViewHolder {
		public TextView tv_title;
		public TextView tv_description;
		public TextView tv_creation_time;
		public TextView tv_creation_date;
		public LinearLayout layout_icons;
		public View view_bookmark;
		public RelativeLayout layout_background;
		public ImageView img_restore;
	}
	
}
