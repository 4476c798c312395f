/*
 * Shows one summary row, an icon, a label and a count, for a note content type or for the folders
 * or trash entries. The type id travels through the fragment arguments set in newInstance, is read
 * in onCreate, and then drives both the icon and label chosen in onCreateView and the query built
 * in onCreateLoader. The count shown is the row count of that query, and it is redrawn each time
 * the loader delivers, including after updateData restarts it.
 */
package com.dorlezo.notepad.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.Consts;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.utils.Extras;
import com.dorlezo.notepad.utils.UiUtils;

public class ContentItemFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Either a content type index, which is also used 1-based into the content_types string array,
	 * or one of the sliding-menu values for folders or trash.
	 */
	private int mTypeId;
	private View mView;
	private ImageView mImageIcon;
	private TextView mTextName;
	private TextView mTextCount;
	/**
	 * Row count from the most recent finished load; stays 0 until the first result arrives.
	 */
	private int mCount;
	
	/**
	 * Keeping the type id in the arguments Bundle lets the framework restore it when it recreates
	 * the fragment, which a constructor parameter would not.
	 */
	public static ContentItemFragment newInstance(int typeId) {
		ContentItemFragment f = new ContentItemFragment();
		Bundle args = new Bundle();
		args.putInt(Extras.CONTENT_TYPE_ID, typeId);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires creation through newInstance, since getArguments is null when no arguments were
		// set.
		mTypeId = getArguments().getInt(Extras.CONTENT_TYPE_ID);
		// Loader id 0 is the only loader here; the empty Bundle is ignored by onCreateLoader, and
		// initLoader reuses an existing loader across configuration changes.
		getLoaderManager().initLoader(0, new Bundle(), this);
	}
	
	public void updateData() {
		// restartLoader drops the current loader and queries again, so the count picks up notes or
		// folders changed since the last load.
		getLoaderManager().restartLoader(0, new Bundle(), this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_content_item, container, false);
		mImageIcon = (ImageView) mView.findViewById(R.id.image_icon);
		mTextName = (TextView) mView.findViewById(R.id.text_name);
		mTextCount = (TextView) mView.findViewById(R.id.text_count);
		
		// Each content type reads the label at mTypeId - 1, so type id 1 takes the first entry of
		// content_types; the array order must match the type indices.
		switch (mTypeId) {
			
			case Consts.CONTENT_TYPE_INDEX_PHOTO :
				mImageIcon.setImageResource(UiUtils.getContentTypeImageId(mTypeId));
				mTextName.setText(getResources().getStringArray(R.array.content_types)[mTypeId - 1]); 
				break;
			case Consts.CONTENT_TYPE_INDEX_TEXT :
				mImageIcon.setImageResource(UiUtils.getContentTypeImageId(mTypeId));
				mTextName.setText(getResources().getStringArray(R.array.content_types)[mTypeId - 1]); 
				break;
			case Consts.CONTENT_TYPE_INDEX_BUYLIST :
				mImageIcon.setImageResource(UiUtils.getContentTypeImageId(mTypeId));
				mTextName.setText(getResources().getStringArray(R.array.content_types)[mTypeId - 1]); 
				break;
			case Consts.CONTENT_TYPE_INDEX_AUDIO :
				mImageIcon.setImageResource(UiUtils.getContentTypeImageId(mTypeId));
				mTextName.setText(getResources().getStringArray(R.array.content_types)[mTypeId - 1]); 
				break;
			case Consts.CONTENT_TYPE_INDEX_VIDEO :
				mImageIcon.setImageResource(UiUtils.getContentTypeImageId(mTypeId));
				mTextName.setText(getResources().getStringArray(R.array.content_types)[mTypeId - 1]); 
				break;
			case Consts.CONTENT_TYPE_INDEX_PAINT :
				mImageIcon.setImageResource(UiUtils.getContentTypeImageId(mTypeId));
				mTextName.setText(getResources().getStringArray(R.array.content_types)[mTypeId - 1]); 
				break;
			// all folders
			case Consts.SLIDING_MENU_CONTENT_FOLDERS :
				mImageIcon.setImageResource(R.drawable.image_slide_menu_option_folder);
				mTextName.setText(getString(R.string.text_all_folders));
				break;
			// trash
			case Consts.SLIDING_MENU_CONTENT_TRASH :
				mImageIcon.setImageResource(R.drawable.image_slide_menu_option_trash);
				mTextName.setText(getString(R.string.text_trash));
				break;
			// Unknown type ids leave the icon and label as the layout defines them.
			default:
				break;
		}
		
		return mView;
	}
	
	@Override
	public View getView() {
		return mView;
	}
	
	/**
	 * Returns the last loaded count, so callers see 0 before any load has finished.
	 */
	public int getCount() {
		return mCount;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		CursorLoader loader = null;
		
		// The query mirrors the label: notes of one type that are not deleted, every folder, or
		// every note flagged as deleted.
		switch (mTypeId) {
			case Consts.CONTENT_TYPE_INDEX_PHOTO :
			case Consts.CONTENT_TYPE_INDEX_TEXT :
			case Consts.CONTENT_TYPE_INDEX_BUYLIST :
			case Consts.CONTENT_TYPE_INDEX_AUDIO :
			case Consts.CONTENT_TYPE_INDEX_VIDEO :
			case Consts.CONTENT_TYPE_INDEX_PAINT : {
				
				// Bound in order to the two placeholders, so type 3 gives "type=3 AND
				// is_deleted=0".
				String[] selectionArgs = new String[] { String.valueOf(mTypeId),
						String.valueOf(0) };
				loader = new CursorLoader(getActivity(), 
						NotepadContract.Notes.CONTENT_URI, null,
						"type=? AND is_deleted=?",
						selectionArgs, null);
				
				break;
			}
			// No selection, so every folder row is counted.
			case Consts.SLIDING_MENU_CONTENT_FOLDERS :
				loader = new CursorLoader(getActivity(), 
						NotepadContract.Folders.CONTENT_URI, null,
						null,
						null, null);
				
				break;
			case Consts.SLIDING_MENU_CONTENT_TRASH : {
				
				String[] selectionArgs = new String[] { "1" };
				loader = new CursorLoader(getActivity(), 
						NotepadContract.Notes.CONTENT_URI, null,
						"is_deleted=?",
						selectionArgs, null);
				
				break;
			}
			default:
				break;
		}
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Only the row count is read; the cursor's columns are never accessed.
		mCount = cursor.getCount();
		mTextCount.setText(String.valueOf(mCount));
	}

	/**
	 * No cursor reference is kept, so nothing needs releasing here.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
