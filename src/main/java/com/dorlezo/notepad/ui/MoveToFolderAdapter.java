/*
 * Lists folders from a cursor as targets for moving a note, highlighting the folder the note is in
 * now. newView builds each row once with a ViewHolder tag. bindView fills in the name and note
 * count and reports taps to OnMoveToFolderClickListener, and getFolderNames reads every name from
 * the same cursor.
 */
package com.dorlezo.notepad.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.ui.folders.FoldersCursorAdapter;

import java.util.ArrayList;

public class MoveToFolderAdapter extends CursorAdapter {


	private OnMoveToFolderClickListener mOnMoveToFolderClickListener;
	/**
	 * Id of the note's current folder; the row with this id is drawn in the selected red color.
	 */
	private int mCurFolderId;

	public MoveToFolderAdapter(Context context, Cursor c,
			OnMoveToFolderClickListener onMoveToFolderClickListener, int curFolderId) {
		super(context, c);
		mOnMoveToFolderClickListener = onMoveToFolderClickListener;
		mCurFolderId = curFolderId;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Columns: 0 - folder id, 1 - folder name, 3 - notes count
		final int folderId = cursor.getInt(FoldersCursorAdapter.FoldersNotesQuery._ID);
		final String folderName = cursor.getString(FoldersCursorAdapter.FoldersNotesQuery.NAME);
		int notesCount = cursor.getInt(FoldersCursorAdapter.FoldersNotesQuery.NOTES_COUNT);

		ViewHolder holder = (ViewHolder) view.getTag();
		holder.tv_name.setText(folderName.toUpperCase());
		holder.tv_notes_count.setText(String.valueOf(notesCount));
		// A recycled row keeps the colors of the folder it showed before, so both are set again.
		int color = mContext.getResources().getColor(folderId == mCurFolderId
				? R.color.red_dialog_item_selected : android.R.color.black);
		holder.tv_name.setTextColor(color);
		holder.tv_notes_count.setTextColor(color);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the name as stored in the cursor, not the uppercase form shown in the
				// row.
				mOnMoveToFolderClickListener.onMoveToFolderClick(folderId, folderName);
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_move_to_folder, parent,
				false);
		ViewHolder holder = new ViewHolder();

		holder.tv_name = (TextView) view.findViewById(R.id.text_name);
		holder.tv_notes_count = (TextView) view.findViewById(R.id.text_count);
		
		int folderId = cursor.getInt(FoldersCursorAdapter.FoldersNotesQuery._ID);		
		// bindView sets both colors again on every bind, so this only sets the first state of a
		// new row.
		if(folderId == mCurFolderId) {
			holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.red_dialog_item_selected));
			holder.tv_notes_count.setTextColor(mContext.getResources().getColor(R.color.red_dialog_item_selected));			
		}
		
		view.setTag(holder);

		return view;
	}

	private class ViewHolder {
		public TextView tv_name;
		public TextView tv_notes_count;
	}

	/**
	 * Walks the adapter's cursor from the first row to past the last, leaving it after its last
	 * row. Names come in cursor order with their stored case, and an empty cursor yields an empty
	 * list.
	 */
	public ArrayList<String> getFolderNames() {
		ArrayList<String> result = new ArrayList<String>();
		
		mCursor.moveToFirst();
		
		while (!mCursor.isAfterLast()) {
			result.add(mCursor.getString(FoldersCursorAdapter.FoldersNotesQuery.NAME));
			mCursor.moveToNext();
		}
		
		return result;		
	}

	public interface OnMoveToFolderClickListener {

		void onMoveToFolderClick(int folderId, String folderName);

	}

}
