/*
 * Supplies photo pages to a ViewPager from a cursor of attachment rows whose columns follow
 * AttachmentsQuery. Each page is a PhotoFragment built from the uri and id in the row at its
 * position. The row accessors all move the one shared cursor, so after any call it sits on the
 * last position asked for. Page width depends on the size given at construction.
 */
package com.dorlezo.notepad.ui.notes.photo;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

public class PhotosPagerAdapter extends FragmentStatePagerAdapter {

	private Cursor mCursor;

	private int mPhotoSize;

	private Context mContext;

	private PhotoFragment.PhotoActionListener mPhotoActionListener;

	/**
	 * Column indexes below match the order of PROJECTION.
	 */
	public static interface AttachmentsQuery {

		static final String[] PROJECTION = { "_id", "note_id", "uri" };

		static final int _ID = 0;
		static final int NOTE_ID = 1;
		static final int URI = 2;
	}

	public PhotosPagerAdapter(Context context, FragmentManager fm, Cursor cursor, int photoSize,
			PhotoFragment.PhotoActionListener photoActionListener) {

		super(fm);
		mCursor = cursor;
		mContext = context;
		mPhotoSize = photoSize;
		mPhotoActionListener = photoActionListener;

	}

	public Cursor getCursor() {
		return mCursor;
	}

	@Override
	public Fragment getItem(int position) {
		// Moves the shared cursor, so a later getPhotoId or getPhotoUrl call will reposition it
		// again.
		mCursor.moveToPosition(position);
		String photoUrl = mCursor.getString(AttachmentsQuery.URI);
		final String photoId = mCursor.getString(AttachmentsQuery._ID);
		return PhotoFragment.newInstance(photoUrl, photoId, position, mPhotoSize,
				mPhotoActionListener);

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A page restored from saved state was made for the host before it was re-created.
		PhotoFragment f = (PhotoFragment) super.instantiateItem(container, position);
		f.mPhotoActionListener = mPhotoActionListener;
		return f;
	}

	public String getPhotoId(int position) {
		mCursor.moveToPosition(position);
		return mCursor.getString(AttachmentsQuery._ID);
	}
	
	public String getPhotoUrl(int position) {
		mCursor.moveToPosition(position);
		return mCursor.getString(AttachmentsQuery.URI);
	}

	@Override
	public int getCount() {
		// Read from the cursor on every call, so the count follows the rows that cursor holds.
		return mCursor.getCount();
	}

	@Override
	public float getPageWidth(int position) {
		float f;
		switch (mPhotoSize) {
			case PhotoFragment.SIZE_SMALL:
				// Three small pages use 0.96 of the pager width, so they fit side by side with a
				// sliver to spare.
				f = 0.32f;
				break;
			default:
				f = 1.0f;
		}

		return f;
	}

}
