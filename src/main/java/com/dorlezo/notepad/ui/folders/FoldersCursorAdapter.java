/*
 * Binds folder rows from a cursor into list items and passes row, edit and delete clicks to a
 * listener, along with that row's folder id and name. newView inflates a row and caches its child
 * views in a ViewHolder tag. bindView then fills those views from the cursor row. The two nested
 * query interfaces give the column lists and indices; FoldersNotesQuery shares its first three
 * indices with FoldersQuery. getFolderNames walks the cursor to collect names for duplicate
 * checks.
 */
package com.dorlezo.notepad.ui.folders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.utils.UiUtils;

import java.util.ArrayList;

public class FoldersCursorAdapter extends CursorAdapter{

	private static final int LIST_ITEM_BG_ALPHA = 50;
	
	/**
	 * Set once in the constructor and receives every row, edit and delete click.
	 */
	private OnFolderListItemClickListener mOnFolderClickListener;
	
	public interface OnFolderListItemClickListener{
		public void onFolderClick(int folderId, String folderName);
		public void onFolderEditClick(int folderId, String folderName);
		public void onFolderDeleteClick(int folderId, String folderName);
	}
	
	public FoldersCursorAdapter(Context context, Cursor c, OnFolderListItemClickListener onFolderClickListener) {
		super(context, c);
		mOnFolderClickListener = onFolderClickListener;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// FoldersQuery and FoldersNotesQuery give indices 0 to 2 the same values, so either set of
		// constants reads the same column. The count at index 3 exists only in the
		// FoldersNotesQuery projection.
		final int folderId = cursor.getInt(FoldersQuery._ID);
		final String folderName = cursor.getString(FoldersQuery.NAME);
		// The creation date is read as a long, and UiUtils formats it into separate time and date
		// strings.
		final long creationDate = cursor.getLong(FoldersQuery.CREATION_DATE);
		final int notesCount = cursor.getInt(FoldersNotesQuery.NOTES_COUNT);
		final ViewHolder holder = (ViewHolder) view.getTag();
		holder.tv_name.setText(folderName);
		holder.tv_creation_time.setText(UiUtils.getCreationTimeStr(creationDate));
		holder.tv_creation_date.setText(UiUtils.getCreationDateStr(creationDate));
		// The count is shown after a short label and a space, for example the label followed by "
		// 3".
		holder.tv_notes_count.setText(mContext.getString(R.string.text_count_short) + " " + String.valueOf(notesCount));
		// Listeners are set again on every bind because recycled views still carry the previous
		// row's listeners; the final locals capture this row's id and name.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnFolderClickListener.onFolderClick(folderId, folderName);
			}
		});
		holder.btn_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnFolderClickListener.onFolderEditClick(folderId, folderName);
			}
		});
		holder.btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnFolderClickListener.onFolderDeleteClick(folderId, folderName);
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Passing the parent with false gives the row layout params from the parent without
		// attaching it; the list view attaches it itself.
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_folders, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.tv_name = (TextView) view.findViewById(R.id.text_name);
		holder.tv_creation_date = (TextView) view.findViewById(R.id.text_creation_date);
		holder.tv_creation_time = (TextView) view.findViewById(R.id.text_creation_time);
		holder.tv_notes_count = (TextView) view.findViewById(R.id.text_count);
		holder.btn_edit = (ImageView) view.findViewById(R.id.img_edit);
		holder.btn_delete = (ImageView) view.findViewById(R.id.img_delete);
		// The holder saves findViewById lookups on every later bind of this recycled view.
		view.setTag(holder);
		return view;
	}

	private class ViewHolder{
		public TextView tv_name;
		public TextView tv_creation_date;
		public TextView tv_creation_time;
		public TextView tv_notes_count;
		public ImageView btn_edit;
		public ImageView btn_delete;
	}
	
	public ArrayList<String> getFolderNames(){
		ArrayList<String> result = new ArrayList<String>();
		// The walk moves the shared cursor and leaves it past the last row. On an empty cursor,
		// moveToFirst finds no row, the loop never runs, and an empty list is returned.
		mCursor.moveToFirst();
		while(!mCursor.isAfterLast()){
			result.add(mCursor.getString(FoldersQuery.NAME));
			mCursor.moveToNext();
		}
		return result;
	}

	// =============== Query interfaces ================
	
	public interface FoldersQuery{
		/**
		 * Column order here fixes the index constants below, so reordering one means changing the
		 * other.
		 */
		public static final String[] PROJECTION = {
			"_id",			//0
			"name",	//1
			"creation_date"	//2
		};
		
		public static final int _ID = 0;
		public static final int NAME = 1;
		public static final int CREATION_DATE = 2;
	}
	
	public interface FoldersNotesQuery{
		/**
		 * SQL COUNT over a column skips NULLs, so rows where notes.title is null add nothing to a
		 * folder's count.
		 */
		public static final String[] PROJECTION = {
			"folders._id",
			"folders.name",
			"folders.creation_date",
			"COUNT(notes.title)"
		};
		
		public static final int _ID = 0;
		public static final int NAME = 1;
		public static final int CREATION_DATE = 2;
		public static final int NOTES_COUNT = 3;
	}
}
