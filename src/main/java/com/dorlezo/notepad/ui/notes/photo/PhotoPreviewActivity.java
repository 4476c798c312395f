/*
 * Shows the photos attached to one note full-size in a swipeable pager, with an "N from M" caption
 * and a delete button in a custom action bar. The note id and start position come from the
 * launching intent, and a cursor loader queries attachments with that note id. When the load
 * finishes, a new adapter is built on the cursor, the pager jumps to the start position and the
 * caption is refreshed. Deleting unassigns the current photo in the database and records its id
 * and uri. Leaving returns those records as the activity result, and a banner ad is loaded when
 * the screen is created.
 */
package com.dorlezo.notepad.ui.notes.photo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.utils.DbUtils;
import com.dorlezo.notepad.utils.Extras;

import java.util.ArrayList;

public class PhotoPreviewActivity extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	
	private ViewPager mPagerPhotos;
	
	private TextView mTextActionbarCaption;
	
	private PhotosPagerAdapter mAdapter;
	
	/**
	 * Stays 0 when the intent carries no extras, and the query then asks for note_id 0.
	 */
	private int mNoteId;
	
	private int mStartPosition;
	
	private static final int LOADER_IMAGES = 0;
	
	/**
	 * Ids of photos deleted on this screen, in deletion order, kept index-for-index in step with
	 * mJustDeletedPhotosUris so the caller can pair them.
	 */
	private ArrayList<String> mJustDeletedPhotosIds = new ArrayList<String>();

	private ArrayList<String> mJustDeletedPhotosUris = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_preview);
		
		// Must run before any caption update, because it is what sets mTextActionbarCaption.
		initialActionBar();
		
		mPagerPhotos = (ViewPager)findViewById(R.id.pager_photos);
		
		mPagerPhotos.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageSelected(int position) {
				updateActionbarCaption();
			}
			
			@Override public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {toString();}
			
			@Override public void onPageScrollStateChanged(int state) {toString();}
		});
		
		// Has to come before initLoader, since onCreateLoader reads mNoteId when building the
		// query.
		getExtras();
		getSupportLoaderManager().initLoader(LOADER_IMAGES, null, this);
		
		loadAds();

	}
	
	private void loadAds() {
	    // Look up the AdView as a resource and load a request.
	    AdView adView = (AdView) this.findViewById(R.id.adView);
	    // Request for Ads
	 AdRequest adRequest = new AdRequest.Builder()
	  .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	  .addTestDevice("E02B1BACF186C32613468F88C8D0A0ED").build();

	 // Load ads into Banner Ads
	 adView.loadAd(adRequest);
	 }
	
	@Override
	public void onBackPressed() {
		// Back goes through finishActivity so that deletions made here reach the caller as a
		// result.
		finishActivity();
	}

	private void initialActionBar() {
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setCustomView(R.layout.layout_actionbar_photo_preview);
		final View v = getSupportActionBar().getCustomView();
		findActionBarViews(v);
		
	}

	private void findActionBarViews(final View v) {
		ImageButton buttonDelete = (ImageButton)v.findViewById(R.id.button_delete);
		buttonDelete.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Before the photos have loaded there is none to delete.
				if (mAdapter == null) {
					return;
				}
				int position = mPagerPhotos.getCurrentItem();
				// Id and uri are read at the same position before the row is unassigned, which
				// keeps the two lists aligned.
				mJustDeletedPhotosIds.add(mAdapter.getPhotoId(position));
				mJustDeletedPhotosUris.add(mAdapter.getPhotoUrl(position));
				
				DbUtils.unassignAttachmentFromNote(mAdapter.getPhotoId(position));
				
				mAdapter.notifyDataSetChanged();
				// Give the pager time to refresh before checking whether any photos are left
				new Handler().postDelayed(new Runnable() {
					
					@Override public void run() {
						// No child views means the pager shows no pages any more, so the screen
						// closes and reports what was deleted.
						if (mPagerPhotos.getChildCount() > 0) {
							updateActionbarCaption();
						} else {
							finishActivity();
						}
						
					}
				}, 200);
				
			}
		});
		
		mTextActionbarCaption = (TextView)v.findViewById(R.id.text_actionbar_caption);
		
	}

	private void getExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mNoteId = extras.getInt(Extras.EXTRA_NOTE_ID);
			mStartPosition = extras.getInt(Extras.POSITION);
		}
		
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The id is passed as a bound argument; for example, note 7 becomes the argument "7". No
		// sort order is given, so pages follow the provider's default order.
		String selection = "note_id=?";
		String[] selectionArgs = new String[] { String.valueOf(mNoteId) };
		
		return new CursorLoader(this, NotepadContract.Attachments.CONTENT_URI, PhotosPagerAdapter.AttachmentsQuery.PROJECTION,
				selection, selectionArgs, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Each finished load replaces the adapter entirely. SIZE_BIG makes every page full width,
		// and the null listener gives the pages no action callbacks.
		mAdapter = new PhotosPagerAdapter(this, getSupportFragmentManager(), data, PhotoFragment.SIZE_BIG, null);
		
		mPagerPhotos.setAdapter(mAdapter);
		
		// Runs after every load, so a reload returns the pager to the photo it was opened on.
		mPagerPhotos.setCurrentItem(mStartPosition);
		
		updateActionbarCaption();
	}

	/**
	 * Nothing is released here; the adapter keeps its reference to the old cursor.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}

	
	/**
	 * Relies on mAdapter, which onLoadFinished sets before its first call. For example, item index
	 * 2 of 5 pages reads "3", the text_from string, then "5".
	 */
	private void updateActionbarCaption() {
		mTextActionbarCaption.setText(new StringBuilder().append(String.valueOf(mPagerPhotos.getCurrentItem() + 1))
				.append(" ").append(getString(R.string.text_from)).append(" ").append(String.valueOf(mAdapter.getCount())).toString());
		
	}
	
	private void finishActivity() {
		// If anything was deleted, both lists go back with RESULT_OK; otherwise the result is
		// RESULT_CANCELED with no data.
		if (mJustDeletedPhotosIds.size() > 0) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra(Extras.DELETED_PHOTOS_IDS, mJustDeletedPhotosIds);
			resultIntent.putExtra(Extras.DELETED_PHOTOS_URIS, mJustDeletedPhotosUris);

			setResult(RESULT_OK, resultIntent);
		} else {
			setResult(RESULT_CANCELED);
		}
		
		finish();
	}
}
