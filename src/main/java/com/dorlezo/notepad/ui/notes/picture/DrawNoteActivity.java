/*
 * Lets the user draw a picture note, with finger strokes over a blank, single-colour, camera or
 * gallery background, and keeps it as a PNG under the external storage folder "Notepad_2.0", named
 * by the note id. initDrawView builds the screen and the shared pen paint. Each touch gesture in
 * the inner DrawView becomes a Path/Paint pair appended to the activity's paths and paints lists,
 * and onDraw replays those lists, which is what lets undo work. The complete action writes the PNG
 * first, then writes the note row through the content provider and any reminder. Any background
 * change recreates the DrawView and empties the stroke lists.
 */
package com.dorlezo.notepad.ui.notes.picture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dorlezo.notepad.NotepadApp;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.Consts;
import com.dorlezo.notepad.model.NoteBaseInfo;
import com.dorlezo.notepad.model.NotificationItem;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.ui.BaseNotesCursorAdapter;
import com.dorlezo.notepad.ui.notes.BaseNoteActivity;
import com.dorlezo.notepad.utils.CopyFileTask;
import com.dorlezo.notepad.utils.DialogUtils;
import com.dorlezo.notepad.utils.Extras;
import com.dorlezo.notepad.utils.ImageUtils;
import com.dorlezo.notepad.utils.NotificationUtils;
import com.dorlezo.notepad.utils.Prefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import junit.framework.Assert;

import net.londatiga.android.ActionItem;
import net.londatiga.android.ActionItemTextModel;
import net.londatiga.android.QuickAction;

/**
 * The pen settings (color, erase, stroke, intens, mPaint) and the stroke lists are fields of the
 * activity rather than of DrawView, so the toolbar dialogs and the inner view read and change the
 * same state.
 */
public class DrawNoteActivity extends BaseNoteActivity {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
	 * gallery pick from a camera shot.
	 */
	private static final int REQ_CODE_PICK_IMAGE = 0;
	private static final int REQ_CODE_CAMERA = 1;

	/**
	 * Action ids given to the quick action items; the item click listener switches on these ids,
	 * not on the item position.
	 */
	protected static final int ID_NOTE_TITLE = 1;
	protected static final int ID_COLOR_BG = 2;
	protected static final int ID_PASSWORD = 3;
	protected static final int ID_REMOVE = 4;

	protected QuickAction mQuickAction;

    private RelativeLayout mLayoutTop;
    private RelativeLayout mLayoutAd;
    private AdView adView;

    private String mTitle;
	private String mTitleBeforeEdit;

	/**
	 * True when no non-empty paint file exists yet for this note. It also sets the initial edit
	 * state and decides whether leaving first asks for a title.
	 */
	private boolean mIsNew = false;
	private boolean mIsExiting;
	/**
	 * Checked by DrawView.onTouchEvent; while false, touches only show a hint.
	 */
	private boolean mIsEditable;

	/**
	 * Starting colour handed to the background colour picker.
	 */
	private int mBgColor = 0;
	/**
	 * Set just before launching the camera so the result handler can find the file the camera
	 * wrote to.
	 */
	private Uri mCameraImageUri;

	private DrawView mDrawView;

	/**
	 * Current pen colour. While the eraser is on, it keeps the pen colour to restore afterwards.
	 */
	int color = Color.RED;
	boolean erase = false;
	boolean delMode = false;
	/**
	 * Stroke width in pixels and opacity level. Both come from SeekBars with the default 0..100
	 * range; alpha is applied as intens * 2, so the default 100 gives alpha 200 of 255.
	 */
	int stroke = 12;
	int intens = 100;
	int count = 0;

	/**
	 * Parallel lists: paths.get(i) is drawn with paints.get(i). Undo removes the last element of
	 * both, and a non-empty list marks the note as changed.
	 */
	private final ArrayList<Path> paths = new ArrayList<Path>();
	private final ArrayList<Paint> paints = new ArrayList<Paint>();

	/**
	 * Paint of the stroke being drawn. After each stroke it is stored with its path and replaced,
	 * so committed strokes keep their own settings.
	 */
	private Paint mPaint;
	private MaskFilter mEmboss;
	private MaskFilter mBlur;

	private NoteBaseInfo mNoteInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initQuickActions();
	}

	/**
	 * Runs once the window exists, so the file check uses whichever note id the base class has set
	 * by then.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A missing or zero-length file means a new note. A new note is editable at once, while an
		// existing one must be put into edit mode first.
		mIsNew = !isFileExists(buildPaintFileUrl());
		mIsEditable = mIsNew;
	}

	/**
	 * Uses mNoteId when it is positive, otherwise mNewNoteId; for example, id 7 gives "<external
	 * storage>/Notepad_2.0/7.png".
	 */
	private String buildPaintFileUrl() {
		String result = Environment.getExternalStorageDirectory()
				+ "/Notepad_2.0/";
		result += mNoteId > 0 ? mNoteId : mNewNoteId;
		result += ".png";
		return result;
	}

	/**
	 * A file of length 0 counts as absent, so an empty write does not make the note look saved.
	 */
	private boolean isFileExists(String url) {
		File f = new File(url);
		if (f.exists() && f.length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * With unsaved changes it shows the exit dialog, whose yes button leads to
	 * onExitFromNoteDialogYesClick. Otherwise it frees the bitmaps before leaving.
	 */
	@Override
	public void onBackPressed() {
		if (isDataChanged()) {
			showDialog(DialogUtils.DIALOG_EXIT_FROM_NOTE);
		} else {
			if (mDrawView != null && mDrawView.mBitmap != null) {
				mDrawView.mBitmap.recycle();
			}

			if (mDrawView != null && mDrawView.background != null) {
				mDrawView.background.recycle();
			}

			if (bmp != null) {
				bmp.recycle();
			}
			super.onBackPressed();
		}
	}

	Bitmap bg;
	Button mButtonPencil;
	/**
	 * Mutable copy of the saved PNG for an existing note, recycled on exit or after saving.
	 */
	Bitmap bmp;
	int mColorExtra;

	/**
	 * Builds the whole screen in code: an ad strip at the top, the drawing view below it and a row
	 * of tool buttons at the bottom. It ends by creating the pen paint, which the touch handlers
	 * need.
	 */
	private void initDrawView() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String action = intent.getAction();

		if (!mIsNew) {
			mColorExtra = extras.getInt("color");
			// decodeFile returns an immutable bitmap or null. The mutable ARGB_8888 copy is needed
			// because DrawView wraps its bitmap in a Canvas, which requires a mutable bitmap.
			bmp = BitmapFactory.decodeFile(buildPaintFileUrl());
			if (bmp != null) {
				bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
			}
			if (bmp != null) {
				mDrawView = new DrawView(this, bmp);
			} else {
				mDrawView = new DrawView(this);
			}

			// The title passed in the note info extra, if any, becomes both the current title and
			// the baseline for change detection.
			mNoteInfo = extras
					.getParcelable(Extras.NOTE_INFO);
			if (mNoteInfo != null) {
				mTitle = mTitleBeforeEdit = mNoteInfo.getTitle();
			}
		} else {
			mDrawView = new DrawView(this);
		}
		mLayoutTop = new RelativeLayout(this);

        mLayoutAd = new RelativeLayout(this);

        RelativeLayout.LayoutParams adLayoutLp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int)getResources().getDimension(R.dimen.banner_layout_height));
        mLayoutAd.setLayoutParams(adLayoutLp);
        // An explicit id is needed so the drawing view's BELOW rule can refer to the ad strip.
        mLayoutAd.setId(888888);

        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.admob_publisher_id));

        RelativeLayout.LayoutParams adViewLp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        adViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        adView.setLayoutParams(adViewLp);

        mLayoutAd.addView(adView);
        mLayoutTop.addView(mLayoutAd);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);

		// The drawing view fills the space under the ad strip; the toolbar added later overlaps
		// its bottom edge.
		RelativeLayout.LayoutParams drawViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        drawViewLp.addRule(RelativeLayout.BELOW, mLayoutAd.getId());

		mDrawView.setLayoutParams(drawViewLp);
		mLayoutTop.addView(mDrawView);
		mLayoutTop.setBackgroundColor(Color.WHITE);

		Resources r = getResources();

		Button buttonColor = new Button(this);
		// Shared 50x50 dp size, turned into pixels for the screen density, used by every toolbar
		// button.
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
						r.getDisplayMetrics()), (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
								r.getDisplayMetrics()));
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonColor.setLayoutParams(relativeParams);
		buttonColor.setBackgroundResource(R.drawable.color);
		buttonColor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The colour picker starts at the current pen colour. On OK, alpha is set again
				// after setColor because setColor replaces the alpha with the picked colour's own.
				// Choosing a colour also leaves eraser mode.
				AmbilWarnaDialog dialog = new AmbilWarnaDialog(DrawNoteActivity.this, DrawNoteActivity.this.color
						, new AmbilWarnaDialog.OnAmbilWarnaListener() {
							@Override
							public void onOk(AmbilWarnaDialog dialog, int newColor) {
								DrawNoteActivity.this.color = newColor;
								mPaint.setColor(DrawNoteActivity.this.color);
								mPaint.setAlpha(intens * 2);
								erase = false;
								mButtonPencil.setBackgroundResource(R.drawable.pencil);
							}
							@Override
							public void onCancel(AmbilWarnaDialog dialog) {
							}
						});
						dialog.show();
			}
		});

		Button buttonOpacity = new Button(this);
		buttonOpacity.setLayoutParams(relativeParams);
		buttonOpacity.setBackgroundResource(R.drawable.opacity);
		buttonOpacity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setIntens();
			}
		});

		Button buttonStroke = new Button(this);
		buttonStroke.setLayoutParams(relativeParams);
		buttonStroke.setBackgroundResource(R.drawable.stroke);
		buttonStroke.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setStroke();
			}
		});

		Button buttonUndo = new Button(this);
		buttonUndo.setLayoutParams(relativeParams);
		buttonUndo.setBackgroundResource(R.drawable.undo);
		buttonUndo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// backAction removes without checking, so this guard prevents an out-of-bounds
				// removal on an empty list.
				if (paths.size() > 0) {
					mDrawView.backAction();
					mDrawView.invalidate();
				}
			}
		});

		RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
						r.getDisplayMetrics()), (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
								r.getDisplayMetrics()));
		relativeParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relativeParams2.setMargins(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
						r.getDisplayMetrics()), 0, 0, 0);

		mButtonPencil = new Button(this);
		mButtonPencil.setLayoutParams(relativeParams);
		mButtonPencil.setBackgroundResource(R.drawable.pencil);
		mButtonPencil.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pencil button toggles between drawing and erasing.
				mDrawView.eraseMode();
			}
		});

		LinearLayout ll = new LinearLayout(this);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llp.setMargins(0, 0, 0,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
						r.getDisplayMetrics()));
		ll.setGravity(Gravity.CENTER);
		ll.setLayoutParams(llp);

		ll.addView(mButtonPencil);

		ll.addView(buttonColor);
		ll.addView(buttonStroke);
		ll.addView(buttonOpacity);
		ll.addView(buttonUndo);

		mLayoutTop.addView(ll);
		setContentView(mLayoutTop);

		// The folder must exist before savePaintFile opens an output stream in it.
		checkAndCreateDirectory("/Notepad_2.0");

		// Starting pen, which matches generatePaint's defaults: red, width 12, round joins and
		// caps. It has no explicit alpha until the opacity or colour dialog sets one.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(stroke);

		mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);

		mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
	}

	/**
	 * Creates the folder under external storage, along with missing parents; the result of mkdirs
	 * is not checked.
	 */
	public void checkAndCreateDirectory(String dirName) {
		File new_dir = new File(Environment.getExternalStorageDirectory()
				+ dirName);
		if (!new_dir.exists()) {
			new_dir.mkdirs();
		}
	}

	/**
	 * Looks up a drawable id by resource name and returns 0 if no drawable has that name. The
	 * asserts throw on a null context or name.
	 */
	public static int getDrawable(Context context, String name) {
		Assert.assertNotNull(context);
		Assert.assertNotNull(name);

		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	/**
	 * Shows a SeekBar set to the current opacity. OK stores the level and sets the live pen's
	 * alpha to level * 2 (for example 50 gives 100), and later strokes get the same value from
	 * generatePaint. Cancel changes nothing.
	 */
	public void setIntens() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.text_depth);

		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);

		final SeekBar seek = new SeekBar(this);
		seek.setProgress(intens);
		linear.addView(seek);

		alert.setView(linear);
		alert.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						intens = seek.getProgress();
						mPaint.setAlpha(intens * 2);
					}
				});

		alert.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		alert.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Same dialog pattern for stroke width. The pixel value applies to the live pen and, through
	 * the stroke field, to later strokes; a width of 0 draws a one-pixel hairline.
	 */
	public void setStroke() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.text_stroke);

		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);

		final SeekBar seek = new SeekBar(this);
		seek.setProgress(stroke);
		linear.addView(seek);

		alert.setView(linear);
		alert.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						stroke = seek.getProgress();
						mPaint.setStrokeWidth(seek.getProgress());
					}
				});

		alert.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		alert.show();
	}

	@Override
	protected boolean isDataChanged() {
		// Any drawn stroke, or a change to title or password tracked by the base class, counts as
		// a change.
		return super.isDataChanged() || paints.size() > 0 || paths.size() > 0 || mTitle != mTitleBeforeEdit;
	}

	/**
	 * Entering edit mode turns on touch drawing through mIsEditable.
	 */
	@Override
	protected void onActionEditPressed() {
		toggleEditCompleteButtons();
		mIsEditable = true;
	}

	@Override
	protected void onActionCompletePressed() {
		// the drawing is written first: a note whose picture could not be written is not saved
		if (!savePaintFile()) {
			Toast.makeText(this, R.string.error_file_not_saved, Toast.LENGTH_LONG).show();
			return;
		}
		// Reached only after the PNG is written, so the database row never points at a drawing
		// that failed to save.
		toggleEditCompleteButtons();
		toggleFieldsEnability();

		insertNoteToDb();
		// A reminder row and an alarm are added only when the base class holds a positive
		// timestamp.
		if (mReminderTimestamp > 0) {
			insertReminderToDb();
			setReminder(mReminderTimestamp);
		}

		setResult(RESULT_OK);
		// The bitmaps are freed because the activity is about to finish; the view must not draw
		// again after this.
		mDrawView.mBitmap.recycle();
		if (mDrawView.background != null) {
			mDrawView.background.recycle();
		}

		if (bmp != null) {
			bmp.recycle();
		}

		showConfirmOrFinish();
	}

	/**
	 * Builds the notification for the reminder from the current title and note id, falling back to
	 * mNewNoteId when mNoteId is negative. It stores this activity's class name in the item.
	 */
	private void setReminder(long timestamp) {
		NotificationItem notification = new NotificationItem();
		notification.setShowTime(timestamp);
		notification.setTitle(mTitle);
		notification.setNoteId(mNoteId >= 0 ? mNoteId : mNewNoteId);
		notification.setClassName(getClass().getCanonicalName());

		NotificationUtils.setReminder(notification);
	}

	@Override
	protected void fillViews(Cursor cursor) {
		// The view is built before reading the cursor, so a title or password in the row overrides
		// the one from the intent extras.
		initDrawView();

		if (cursor != null && cursor.moveToFirst()) {
			// column 2 holds the title, column 8 the password
			mTitle = mTitleBeforeEdit = cursor.getString(BaseNotesCursorAdapter.NoteQuery.TITLE);
			mPassword = cursor.getString(BaseNotesCursorAdapter.NoteQuery.PASSWORD);
			// A note that already has a password shows the remove-password label in the quick
			// action menu.
			if (!TextUtils.isEmpty(mPassword)) {
				changeQuickActionPasswordTitle(R.string.text_quickaction_note_txt_remove_password);
			}
		} else {
			// With no stored row, the screen may have been opened by a share intent carrying an
			// image.
			processShareIntent();
		}
	}

	@Override
	protected void toggleFieldsEnability() {
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void insertNoteToDb() {
		// One timestamp serves as both the sync id and the creation date of a new row.
		long currentTimestamp = new Date().getTime();

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder;
		// An existing id updates its row by _id; otherwise a new row is inserted.
		if (mNoteId >= 0) {
			builder = ContentProviderOperation.newUpdate(NotepadContract.Notes.CONTENT_URI);
			builder.withSelection("_id=" + mNoteId, null);
		} else {
			builder = ContentProviderOperation.newInsert(NotepadContract.Notes.CONTENT_URI);
			builder.withValue("dropbox_id", String.valueOf(currentTimestamp));
			builder.withValue("creation_date", currentTimestamp);
		}

		// The counter is stored only for new notes. For example, with a stored count of 4 a new
		// untitled note is named "<paints label> 5" and the count becomes 5, while an untitled
		// update gets the next number without storing it.
		int newCreatedCount = Prefs.getIntProperty(this, R.string.key_ever_created_notes_count_paint) + 1;
		if (mNoteId < 0) {
			Prefs.setIntProperty(this, R.string.key_ever_created_notes_count_paint, newCreatedCount);
		}
		String noteTitle = !TextUtils.isEmpty(mTitle) ? mTitle : getString(R.string.content_type_paints) + " " + String.valueOf(newCreatedCount);

		// Text colour and background colour are fixed for paint notes; the picture itself holds
		// the visible background.
		builder.withValue("type", Consts.CONTENT_TYPE_INDEX_PAINT);
		builder.withValue("title", noteTitle);
		builder.withValue("text_color", Color.BLACK);
		builder.withValue("bg_color", 0);
		builder.withValue("folder", mFolderId);
		builder.withValue("is_deleted", 0);
		builder.withValue("password", mPassword);
		operations.add(builder.build());

		// The single operation is applied as a batch by the application class.
		NotepadApp.applyOperations(operations);
	}

	@Override
	public int getCustomActionBarResourse() {
		return R.layout.layout_actionbar_new_draw_note;
	}

	@Override
	public View.OnClickListener getEditActionListener() {
		return mEditActionListener;
	}

	@Override
	public View.OnClickListener getCompleteActionListener() {
		return mCompleteActionListener;
	}

	@Override
	public View.OnClickListener getSocialActionListener() {
		return mSocialActionListener;
	}

	@Override
	public View.OnClickListener getOwerflovActionListener() {
		return mOwerflovActionListener;
	}

	/**
	 * Action bar callbacks just forward to the edit and complete handlers, so button taps and
	 * dialog flows share one code path.
	 */
	private final View.OnClickListener mEditActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DrawNoteActivity.this.onActionEditPressed();
		}
	};

	private final View.OnClickListener mCompleteActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DrawNoteActivity.this.onActionCompletePressed();
		}
	};


	/**
	 * Shares the PNG already on disk as a file URI, so strokes not yet saved are not part of the
	 * shared image.
	 */
	private final View.OnClickListener mSocialActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/png");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
			shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_footer));
			shareIntent.putExtra( Intent.EXTRA_STREAM, Uri.parse("file://" + buildPaintFileUrl()));
			startActivity(Intent.createChooser(shareIntent, getString(R.string.text_share_via)));
		}
	};

	/**
	 * Opens the quick action popup built in initQuickActions, anchored to the tapped button.
	 */
	private final View.OnClickListener mOwerflovActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mQuickAction.show(v, QuickAction.NO_ARROW_NEED, false);
		}
	};

	/**
	 * Wires the camera and gallery buttons inside the custom action bar layout.
	 */
	@Override
	public void setActionListeners(View v) {
		v.findViewById(R.id.button_photo).setOnClickListener(
				mPhotoActionListener);
		v.findViewById(R.id.button_gallery).setOnClickListener(
				mGalleryActionListener);
	}

	private final View.OnClickListener mPhotoActionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The photo goes into the same folder as the drawings, named by the current time in
			// milliseconds with a .jpg suffix, and the camera writes straight to that file.
			final File dir = new File(Environment.getExternalStorageDirectory()
					+ "/Notepad_2.0/");
			dir.mkdirs();
			final File f = new File(Environment.getExternalStorageDirectory()
					+ "/Notepad_2.0/"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg");
			mCameraImageUri = Uri.fromFile(f);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImageUri);
			startActivityForResult(intent, REQ_CODE_CAMERA);
		}
	};

	private final View.OnClickListener mGalleryActionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			startActivityForResult(intent, REQ_CODE_PICK_IMAGE);
		}
	};

	/**
	 * Both branches first put the screen into edit mode so the new background can be drawn on and
	 * saved. Load errors are only logged and leave the current background in place.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case REQ_CODE_PICK_IMAGE:
				if (resultCode == RESULT_OK) {
					if (!isEditMode()) {
						toggleEditCompleteButtons();
					}
					mIsEditable = true;
					Uri selectedImage = intent.getData();
					// The gallery returns a content URI, so the DATA column is queried to get a
					// filesystem path, which is then loaded as a file URI.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String filePath = cursor.getString(columnIndex);
					cursor.close();

					Uri tempUri = Uri.parse("file://" + filePath);
					try {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(
								getContentResolver(), tempUri);
						ImageUtils.compressBitmap(bitmap);
						setBitmapBackground(bitmap);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case REQ_CODE_CAMERA:
				if (resultCode == RESULT_OK) {
					if (!isEditMode()) {
						toggleEditCompleteButtons();
					}
					mIsEditable = true;
					// Tells content observers that the camera file changed before it is loaded.
					getContentResolver()
							.notifyChange(mCameraImageUri, null);
					Uri tempUri = Uri.parse("file://" + mCameraImageUri);
					try {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(
								getContentResolver(), tempUri);
						ImageUtils.compressBitmap(bitmap);
						setBitmapBackground(bitmap);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}

	/**
	 * Scales the image to the screen and makes it the new background. A portrait image is
	 * stretched to the display width by the display height minus the action bar height. A
	 * landscape or square image keeps its ratio at full width: 1600x1200 on a 1080-wide screen
	 * gives 1080x810.
	 */
	private void setBitmapBackground(Bitmap bitmap) {
		Display display = getWindowManager().getDefaultDisplay();

		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight() - getSupportActionBar().getHeight();
		Bitmap b = null;
		if (bitmap.getWidth() < bitmap.getHeight()) {
			b = Bitmap.createScaledBitmap(bitmap, displayWidth, displayHeight, false);
		} else {
			float proportion = (float)bitmap.getWidth() / (float)bitmap.getHeight();
			b = Bitmap.createScaledBitmap(bitmap, displayWidth, (int)(displayWidth / proportion), false);
		}

		// The new view reuses the old layout params and goes in at index 0, so it stays below the
		// ad strip and behind the toolbar.
		ViewGroup.LayoutParams drawViewLp = mDrawView.getLayoutParams();
		mLayoutTop.removeView(mDrawView);
		mDrawView = new DrawView(this, b);
		mLayoutTop.addView(mDrawView, 0, drawViewLp);
		// The strokes are cleared because the new background replaces the previous drawing; the
		// source bitmap is no longer needed once scaled.
		bitmap.recycle();
		paints.removeAll(paints);
		paths.removeAll(paths);
	}

	/**
	 * Fills a bitmap the size of the display minus the action bar with one colour and swaps in a
	 * new DrawView around it, freeing the old view's bitmap and clearing all strokes.
	 */
	private void setColorBackground(int newColor) {
		Display display = getWindowManager().getDefaultDisplay();

		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight()
				- getSupportActionBar().getHeight();

		Bitmap b;
		b = Bitmap.createBitmap(displayWidth, displayHeight,
				Bitmap.Config.ARGB_8888);
		b.eraseColor(newColor);

		mDrawView.mBitmap.recycle();
		ViewGroup.LayoutParams drawViewLp = mDrawView.getLayoutParams();
		mLayoutTop.removeView(mDrawView);
		mDrawView = new DrawView(this, b);
		mLayoutTop.addView(mDrawView, 0, drawViewLp);
		paints.removeAll(paints);
		paths.removeAll(paths);
	}

	/**
	 * Renders the view into a new bitmap of the view's size: its background drawable or white
	 * first, then draw(), which for DrawView paints the background image and every stroke. The
	 * saved PNG therefore matches what is on screen.
	 */
	public static Bitmap getBitmapFromView(View view) {
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null) {
			bgDrawable.draw(canvas);
		} else {
			canvas.drawColor(Color.WHITE);
		}
		view.draw(canvas);
		return returnedBitmap;
	}

	private void changeQuickActionPasswordTitle(int strId) {
		// 2 is the position of the password item in the quick action list
		mQuickAction.setActionItemTitle(2, getString(strId));
		mQuickAction.notifyDataSetChanged();
	}

	/**
	 * Добавляет пункты для дополнительных действий.
	 */
	protected void initQuickActions() {
		// Items are added in a fixed order, so their positions are 0 to 3.
		// changeQuickActionPasswordTitle depends on the password item staying third.
		final ActionItemTextModel actionTextDescriptor = new ActionItemTextModel(android.R.color.black, 18, ActionItemTextModel.WITH_SEPARATOR, 300);
		ActionItem noteName = new ActionItem(ID_NOTE_TITLE, getString(R.string.text_quickaction_note_txt_title), actionTextDescriptor, getResources().getDrawable(R.drawable.image_quick_action_title));
		ActionItem colorBg = new ActionItem(ID_COLOR_BG, getString(R.string.text_quickaction_note_txt_color_bg), actionTextDescriptor, getResources().getDrawable(R.drawable.image_quick_action_color_bg));
		ActionItem password = new ActionItem(ID_PASSWORD, getString(R.string.text_quickaction_note_txt_password), actionTextDescriptor, getResources().getDrawable(R.drawable.image_quick_action_password));
		ActionItem remove = new ActionItem(ID_REMOVE, getString(R.string.text_quickaction_note_txt_remove), actionTextDescriptor, getResources().getDrawable(R.drawable.image_quick_action_remove));

		mQuickAction = new QuickAction(this, R.drawable.popup_white);

		mQuickAction.addActionItem(noteName);
		mQuickAction.addActionItem(colorBg);
		mQuickAction.addActionItem(password);
		mQuickAction.addActionItem(remove);

		mQuickAction.setOnActionItemClickListener(mQuickActionItemOnClickListener);
	}

	private QuickAction.OnActionItemClickListener mQuickActionItemOnClickListener = new QuickAction.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			switch(actionId) {
			case ID_COLOR_BG:
				// Picking a colour replaces the whole drawing with a plain colour background.
				AmbilWarnaDialog dialog = new AmbilWarnaDialog(DrawNoteActivity.this, mBgColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onOk(AmbilWarnaDialog dialog, int newColor) {
						setColorBackground(newColor);
					}
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
						// nothing to do
					}
				});
				dialog.show();
				break;
			case ID_NOTE_TITLE:
				Bundle argsNoteName = new Bundle();
				argsNoteName.putString(Extras.NOTE_TITLE, mTitle);
				showDialog(DialogUtils.DIALOG_SET_NOTE_TITLE, argsNoteName);
				break;
			case ID_PASSWORD:
				// The password action toggles: with no password it asks for one, and with a
				// password it clears it at once. Either change puts the screen into edit mode if
				// needed, so it is saved by the complete action.
				mPasswordBeforeEdit = mPassword;
				if (TextUtils.isEmpty(mPassword)) {
					showDialog(DialogUtils.DIALOG_SET_PASSWORD);
				} else {
					mPassword = "";
					changeQuickActionPasswordTitle(R.string.text_quickaction_note_txt_password);
                    Toast.makeText(DrawNoteActivity.this, R.string.text_password_was_removed, Toast.LENGTH_LONG).show();

					if (!isEditMode() && mPasswordBeforeEdit != mPassword) {
						toggleEditCompleteButtons();
						toggleFieldsEnability();
					}
				}
				break;
			case ID_REMOVE:
				// The note id goes to the delete confirmation dialog, which carries out the
				// removal.
				Bundle args = new Bundle();
				args.putInt(Extras.EXTRA_NOTE_ID, mNoteId);
				showDialog(DialogUtils.DIALOG_CONFIRM_DELETE_NOTE, args);
				break;
			}
		}
	};

	/** Returns false when the drawing could not be written. */
	private boolean savePaintFile() {
		// Opening the stream creates the file or overwrites it. The quality argument has no effect
		// on PNG output, which is lossless. Any exception gives false, and the stream is closed in
		// every case.
		File file = new File(buildPaintFileUrl());
		OutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
			Bitmap toSave = getBitmapFromView(mDrawView);
			boolean saved = toSave.compress(Bitmap.CompressFormat.PNG, 85, fOut); // saving
			// the
			// Bitmap
			// to a
			// file
			// compressed
			fOut.flush(); // Not really required
			return saved;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (fOut != null) fOut.close(); // do not forget to close the stream
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public void onSetPasswordDialogOkClick(String inputedPassword, String confirmPassword) {
        // An invalid pair leaves the password unchanged. On success, removeDialog discards the
        // managed dialog so the next showing starts with empty fields.
        if (isPasswordValid(inputedPassword, confirmPassword)) {
            mPassword = inputedPassword;
            changeQuickActionPasswordTitle(R.string.text_quickaction_note_txt_remove_password);
            Toast.makeText(DrawNoteActivity.this, R.string.text_password_was_set, Toast.LENGTH_LONG).show();

            if (!isEditMode() && mPasswordBeforeEdit != mPassword) {
                toggleEditCompleteButtons();
                toggleFieldsEnability();
            }

            removeDialog(DialogUtils.DIALOG_SET_PASSWORD);
        }
    }

	/**
	 * Подготавливает диалоги перед их отображением.
	 *
	 * @param id
	 *            идентификатор диалога
	 * @param dialog
	 *            диалог
	 * @param args
	 *            аргументы для диалога
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Before the title dialog appears, its field is filled with the current title and the
		// cursor is put at the end.
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case DialogUtils.DIALOG_SET_NOTE_TITLE:
			EditText editName = (EditText) ((AlertDialog) dialog).findViewById(R.id.edit_name);
			editName.setText(mTitle);
			editName.setSelection(editName.getText().toString().length());
			break;
		}
	}

  /**
   * Discarding rather than dismissing means the next password dialog is built fresh.
   */
  @Override
  public void onSetPasswordDialogCancelClick() {
    removeDialog(DialogUtils.DIALOG_SET_PASSWORD);
  }

    /**
     * The previous title becomes the baseline, and while leaving the screen, naming continues
     * straight into saving.
     */
    @Override
    public void onSetNameOkClick(String newName) {
        mTitleBeforeEdit = mTitle;
        mTitle = newName;

        if (mIsExiting) {
            onActionCompletePressed();
        }
    }

    /**
     * Cancelling the name dialog while leaving still saves; insertNoteToDb then gives an untitled
     * note the numbered default title.
     */
    @Override
    public void onSetNameCancelClick() {
        if (mIsExiting) {
            onActionCompletePressed();
        }
    }

    /**
     * A new untitled note first asks for a name and sets mIsExiting, so whichever name dialog
     * button is pressed goes on to save. Other notes are saved at once.
     */
    @Override
    public void onExitFromNoteDialogYesClick() {
        if (mIsNew && TextUtils.isEmpty(mTitle)) {
            Bundle args = new Bundle();
            args.putString(Extras.NOTE_TITLE, mTitle);
            showDialog(DialogUtils.DIALOG_SET_NOTE_TITLE);
            mIsExiting = true;
        } else {
            onActionCompletePressed();
        }
    }

	/**
	 * The drawing surface. Built without a bitmap, it makes its own blank one when sized. Built
	 * with a bitmap, it keeps a copy as a fixed background and draws the stroke lists on top of
	 * it.
	 */
	public class DrawView extends View {

		boolean isnew = true;
		boolean drawed = false;

		private static final float MINP = 0.25f;
		private static final float MAXP = 0.75f;

		/**
		 * Target of the offscreen canvas, which touch_up draws committed strokes into; onDraw
		 * never shows it directly.
		 */
		private Bitmap mBitmap;
		/**
		 * Copy made at construction, so strokes drawn into mBitmap never reach it. Redrawing from
		 * the lists over this copy is what lets undo remove a stroke.
		 */
		private Bitmap background;
		public Canvas mCanvas;
		private Path mPath;
		private final Paint mBitmapPaint;
		/**
		 * Moves shorter than 4 pixels on both axes are ignored, which thins out the points in a
		 * path.
		 */
		private static final float TOUCH_TOLERANCE = 4;
		private float mX, mY;

		public DrawView(Context c) {
			super(c);

			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

		/**
		 * Marks the view as not new, so onSizeChanged keeps the given bitmap instead of replacing
		 * it.
		 */
		public DrawView(Context c, Bitmap b) {
			super(c);
			mBitmap = b;
			background = b.copy(b.getConfig(), true);
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
			isnew = false;
		}

		/**
		 * The eraser paints white rather than transparency, so on a colour or photo background it
		 * leaves white marks. Turning it off restores the pen colour saved when it was turned on.
		 */
		public void eraseMode() {
			if (!erase) {
				mButtonPencil.setBackgroundResource(R.drawable.lastik);
				color = mPaint.getColor();
				mPaint.setColor(Color.WHITE);
				erase = true;
			} else {
				mButtonPencil.setBackgroundResource(R.drawable.pencil);
				erase = false;
				mPaint.setColor(color);
			}
		}

		/**
		 * Builds the paint for the next stroke from the current settings: white in eraser mode,
		 * otherwise the pen colour, with alpha set last as intens * 2. It also syncs the pencil
		 * button icon with the mode.
		 */
		public Paint generatePaint() {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);

			if (erase) {
				mButtonPencil.setBackgroundResource(R.drawable.lastik);
				paint.setColor(Color.WHITE);
			} else {
				mButtonPencil.setBackgroundResource(R.drawable.pencil);
				paint.setColor(color);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(stroke);
			paint.setAlpha(intens * 2);
			return paint;
		}

		/**
		 * Only a view without a supplied bitmap gets a new blank bitmap of the new size; the
		 * canvas is recreated on every size change.
		 */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (isnew) {
				mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			mCanvas = new Canvas(mBitmap);
		}

		/**
		 * Draw order is background, then committed strokes oldest first, then the stroke still
		 * being drawn with the live pen.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			if (!isnew) {
				canvas.drawBitmap(background, 0, 0, null);
			}

			for (int i = 0; i < paths.size(); i++) {
				canvas.drawPath(paths.get(i),
						paints.get(i));
			}
			canvas.drawPath(mPath, mPaint);
		}

		/**
		 * Removes the newest stroke and its paint together to keep the lists aligned; the caller
		 * must check that they are not empty.
		 */
		public void backAction() {
			paths.remove(paths.size() - 1);
			paints.remove(paints.size() - 1);
		}

		/**
		 * Starts a fresh path at the touch point and remembers that point for smoothing.
		 */
		private void touch_start(float x, float y) {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		/**
		 * Each accepted move adds a quadratic curve through the previous point, ending at the
		 * midpoint. For example, from (10,50) to (20,50) the move is 10 ≥ 4, so
		 * quadTo(10,50,15,50) is added and (20,50) becomes the new previous point.
		 */
		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);

				mX = x;
				mY = y;
			}
		}

		/**
		 * Closes the path at the last point and stores the path and paint objects themselves. New
		 * instances then replace both, so the stored stroke is never changed by the next gesture.
		 */
		private void touch_up() {
			mPath.lineTo(mX, mY);
			// commit the path to our offscreen
			mCanvas.drawPath(mPath, mPaint);
			paths.add(mPath);
			paints.add(mPaint);
			mPaint = generatePaint();
			mPath = new Path();
		}

		/**
		 * When not editable it returns false, so the rest of that gesture is not delivered to the
		 * view. Actions other than down, move and up are ignored but still consumed.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (!mIsEditable) {
				Toast.makeText(DrawNoteActivity.this, R.string.text_goto_edit_mode, Toast.LENGTH_LONG).show();
				return false;
			}

			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}

			return true;
		}

		/**
		 * Exposes the offscreen bitmap that committed strokes are drawn into.
		 */
		public Bitmap getBmp() {
			return mBitmap;
		}
	}

	/**
	 * After the base copy task copies a shared image into the paint file, the file is compressed
	 * on a background thread.
	 */
	public class CopyImageFileTask extends CopyFileTask {
		public CopyImageFileTask(Activity context, String mediaType) {
			super(context, mediaType);
		}

		@Override
		public void onPostExecute(Void result) {
			new CompressImageFileTask().execute(buildPaintFileUrl());
		}
	}

	/**
	 * Compression runs in doInBackground, off the main thread. onPostExecute runs on the main
	 * thread, closes the progress dialog and shows the compressed file as the drawing background.
	 */
	public class CompressImageFileTask extends AsyncTask<String, Void, Void> {
		private String mFileUrl;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			mFileUrl = params[0];

			ImageUtils.compressAndSaveImageFile(mFileUrl);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			dismissDialog(DialogUtils.DIALOG_PROGRESS);
			Bitmap bitmap = BitmapFactory.decodeFile(buildPaintFileUrl());
			// null when the shared image could not be copied: the drawing stays blank
			if (bitmap != null) {
				setBitmapBackground(bitmap);
			}
		}
	}

	/**
	 * Only ACTION_SEND with an image MIME type is handled, and it switches the action bar to edit
	 * mode so the shared picture can be saved.
	 */
	@Override
	protected void processShareIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSendImage(intent);
				toggleEditCompleteButtons();
			}
		}
	}

	/**
	 * Passes the shared stream URI as the source and this note's paint file path as the
	 * destination; with no stream extra nothing happens.
	 */
	void handleSendImage(Intent intent) {
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			// copy the shared image into the note's paint file
			new CopyImageFileTask(DrawNoteActivity.this, MediaStore.MediaColumns.DATA).execute(imageUri.toString(), buildPaintFileUrl());
		}
	}
}
