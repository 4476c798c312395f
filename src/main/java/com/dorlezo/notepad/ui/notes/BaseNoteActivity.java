/*
 * Shared base for note editing screens. onCreate sets up the custom action bar, wires the subclass
 * listeners, calls initViews, and reads the intent extras. It then either loads an existing note,
 * gating it behind a password prompt when the screen is opened from a notification, or computes
 * the id a new note will receive from the notes table's SQLite sequence. Both paths end in the
 * subclass fillViews. The class also tracks edit mode through which of the edit and complete
 * buttons is visible, and it handles reminder selection through a context menu and a date-time
 * picker as well as the password, trash and exit dialogs. Subclasses must set their content view
 * before calling super.onCreate.
 */
package com.dorlezo.notepad.ui.notes;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.dorlezo.notepad.NotepadApp;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.NoteBaseInfo;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.ui.BaseNotesCursorAdapter;
import com.dorlezo.notepad.ui.HomeActivity;
import com.dorlezo.notepad.utils.DbUtils;
import com.dorlezo.notepad.utils.DialogUtils;
import com.dorlezo.notepad.utils.Extras;
import com.dorlezo.notepad.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class BaseNoteActivity extends SherlockFragmentActivity 
	implements DialogUtils.SetPasswordDialogClickListener,
			DialogUtils.MoveNoteToTrastDialogClickListener,
			DialogUtils.ExitFromNoteDialogClickListener,
			DialogUtils.ExitFromNotificationNoteDialogClickListener,
			DialogUtils.SetNameClickListener {
	
	/**
	 * Distinct ids so both loaders can live in the same support LoaderManager.
	 */
	private final int LOADER_ID_NOTE_BY_ID = 0;
	private final int LOADER_ID_NOTE_MAX_ID = 1;
	
	protected ImageButton mActionButtonEdit;
	protected ImageButton mActionButtonComplete;
	
	/**
	 * Stays -1 for a new note; an id from the extras selects the load-by-id path.
	 */
	protected int mNoteId = -1;
	/**
	 * Id predicted for a note not yet saved, computed by mLoaderNoteMaxId and used as the
	 * reminder's note_id when mNoteId is negative.
	 */
	protected int mNewNoteId = -1;
	protected int mFolderId;
	/**
	 * Kept so a correct password entry can fill the views from the already loaded row.
	 */
	private Cursor mCursor;
	
	/**
	 * Read from the note row; a value above 0 makes moving to trash also remove the note's
	 * notification.
	 */
	protected int mHasNotification; 
	/**
	 * Replaced by the extras value whenever extras exist, which is 0 when that key is absent.
	 */
	protected long mReminderTimestamp = -1;
	/**
	 * Snapshot taken when the reminder button is pressed; a new choice that differs from it
	 * switches the screen into edit mode.
	 */
	protected long mReminderTimestampBeforeEdit;
	
	/**
	 * An empty string means the note has no password.
	 */
	protected String mPassword = "";
	protected String mPasswordBeforeEdit = "";
	
	protected boolean mIsOpenedFromNotification;
	protected boolean mIsOpenedFromMakeNoteRemind;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialActionBar();
		
		// Every other subclass layout must contain R.id.adView, since the lookup result is used
		// directly.
		if (!(this instanceof com.dorlezo.notepad.ui.notes.picture.DrawNoteActivity)) {
			loadAds();
		}
	}
	
	private void loadAds() {
		AdView adView = (AdView) findViewById(R.id.adView);

		AdRequest.Builder builder = new AdRequest.Builder();

		// The emulator and the one listed device receive test ads instead of live ones.
		builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		builder.addTestDevice("E02B1BACF186C32613468F88C8D0A0ED");

		AdRequest adRequest = builder.build();
		adView.loadAd(adRequest);
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		
		Dialog dialog;
		
		// Managed dialogs are created once per id on the first showDialog and then reused until
		// removeDialog, so values passed here, such as mNoteId, are captured at first creation.
		switch (id) {
				
			case DialogUtils.DIALOG_INPUT_PASSWORD: {
				dialog = DialogUtils.createInputPasswordDialog(this, null, false, mInputPasswordClickListener);
				break;
			}
			case DialogUtils.DIALOG_SET_PASSWORD: {
				dialog = DialogUtils.createSetPasswordDialog(this, this);
				break;
			}
			case DialogUtils.DIALOG_CONFIRM_DELETE_NOTE: {
				dialog = DialogUtils.createMoveNoteToTrashDialog(this, this, mNoteId);
				break;
			}
			case DialogUtils.DIALOG_EXIT_FROM_NOTE: {
				dialog = DialogUtils.createExitFromNoteDialog(this, this);
				break;
			}
			case DialogUtils.DIALOG_SET_DATE_TIME: {
				dialog = DialogUtils.createDateTimePickerDialog(this, mDateTimeSetListener, mReminderTimestamp);
				break;
			}
			case DialogUtils.DIALOG_SET_NOTE_TITLE: {
				String name = "";
				
				// Only the title dialog reads args; without them the field starts empty.
				if (args != null) {
					name = args.getString(Extras.NOTE_TITLE);
				}
				
				dialog = DialogUtils.createSetNoteTitleDialog(this, this, name);
				break;
			}
			case DialogUtils.DIALOG_PROGRESS: {
				dialog = DialogUtils.createProgressDialog(this);
				break;
			}
			case DialogUtils.DIALOG_EXIT_FROM_NOTIFICATION_NOTE: {
				dialog = DialogUtils.createExitFromNotificationNoteDialog(this, this);
				break;
			}
			default: {
				dialog = super.onCreateDialog(id, args);
				break;
			}
		}
		
		return dialog;
	}
	
	protected void initialActionBar() {
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		
		// The custom view must be set before it is fetched and its buttons are wired.
		getSupportActionBar().setCustomView(getCustomActionBarResourse());
		
		View v = getSupportActionBar().getCustomView();
		setBaseActionListeners(v);
		setActionListeners(v);
		
		// initViews runs before setExtrasStates so subclass views exist before any loader can call
		// fillViews.
		initViews();
		setExtrasStates();
	}
	
	DialogUtils.InputPasswordDialogClickListener mInputPasswordClickListener = new DialogUtils.InputPasswordDialogClickListener() {	
		@Override
		public void onInputPasswordDialogOkClick(
				NoteBaseInfo noteInfo,
				String inputedPassword, boolean deletingNote) {
			// Compares the entry with the password from the loaded note row; a wrong entry shows a
			// toast and leaves the dialog open for another try.
			if (inputedPassword.equals(mPassword)) {
				fillViews(mCursor);
				dismissDialog(DialogUtils.DIALOG_INPUT_PASSWORD);
			} else {
				Toast.makeText(BaseNoteActivity.this, 
						R.string.error_wrong_password,
						Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		public void onInputPasswordDialogCancelClick() {
			dismissDialog(DialogUtils.DIALOG_INPUT_PASSWORD);
			// Cancelling closes the screen, so a protected note is never shown without the
			// password.
			finish();
		}
	};
	
	protected void setExtrasStates() {
		Bundle extras = getIntent().getExtras();
			
		// An existing id loads the note; an id below 0 computes the next id instead. With no
		// extras the screen starts in edit mode, because the button toggle flips whatever
		// visibility the layout gave the buttons.
		if (extras != null) {
			mNoteId = extras.getInt(Extras.EXTRA_NOTE_ID, -1);
			mFolderId = extras.getInt(Extras.FOLDER_ID);
			mIsOpenedFromNotification = extras.getBoolean(Extras.IS_OPENED_FROM_NOTIFICATION, false);
			mIsOpenedFromMakeNoteRemind = extras.getBoolean(Extras.IS_OPENED_FROM_MAKE_NOTE_REMIND, false);
			mReminderTimestamp = extras.getLong(Extras.REMINDER_TIMESTAMP);
			
			if (mNoteId >= 0) {
				getSupportLoaderManager().initLoader(LOADER_ID_NOTE_BY_ID, null, mLoaderNoteById);
			} else {
				getSupportLoaderManager().initLoader(LOADER_ID_NOTE_MAX_ID, null, mLoaderNoteMaxId);
			}
		} else {
			toggleEditCompleteButtons();
			toggleFieldsEnability();
		}
		
		// Repeats the next-id load for ids of 0 or below; when the same loader id has already been
		// started, initLoader reuses it. An id of 0 runs both loaders.
		if (mNoteId <= 0) {
			getSupportLoaderManager().initLoader(LOADER_ID_NOTE_MAX_ID, null, mLoaderNoteMaxId);
		}
	}
	
	/**
	 * Fill note content from Cursor
	 * @param cursor Cursor, contains note data, can be null when a note is being created
	 */
	protected abstract void fillViews(Cursor cursor);
	
	public abstract int getCustomActionBarResourse();
	public abstract View.OnClickListener getEditActionListener();
	public abstract View.OnClickListener getCompleteActionListener();
	public View.OnClickListener getReminderActionListener() {
		return mReminderActionListener;
	}
	public abstract View.OnClickListener getSocialActionListener();
	public abstract View.OnClickListener getOwerflovActionListener();
	
	public abstract void setActionListeners(View v);
	/**
	 * All five ids must be present in the custom action bar view, and the edit and complete
	 * buttons are kept for later visibility toggling.
	 */
	public void setBaseActionListeners(View v) {	
		mActionButtonComplete = (ImageButton) v.findViewById(R.id.button_complete);
		mActionButtonComplete.setOnClickListener(getCompleteActionListener());
		
		mActionButtonEdit = (ImageButton) v.findViewById(R.id.button_edit);
		mActionButtonEdit.setOnClickListener(getEditActionListener());
		
		v.findViewById(R.id.button_reminder).setOnClickListener(getReminderActionListener());
		v.findViewById(R.id.button_social).setOnClickListener(getSocialActionListener());
		v.findViewById(R.id.button_owerflov).setOnClickListener(getOwerflovActionListener());
	}
	
	public View getCustomActionBarView() {
		return getSupportActionBar().getCustomView();
	}
	
	protected abstract void initViews();
	protected abstract void toggleFieldsEnability();
	
	/**
	 * Swapping which of the two buttons is visible is what switches between view mode and edit
	 * mode.
	 */
	protected void toggleEditCompleteButtons() {
		if (mActionButtonEdit.getVisibility() == View.VISIBLE) {
			mActionButtonEdit.setVisibility(View.GONE);
			mActionButtonComplete.setVisibility(View.VISIBLE);
		} else {
			mActionButtonEdit.setVisibility(View.VISIBLE);
			mActionButtonComplete.setVisibility(View.GONE);
		}
	}
	
	protected boolean isEditMode() {
		// Edit mode is defined only by the complete button being visible.
		return mActionButtonComplete.getVisibility() == View.VISIBLE;
	}
	
	protected abstract void onActionEditPressed();
	protected abstract void onActionCompletePressed();
	
	protected abstract void insertNoteToDb();
	protected abstract void processShareIntent();
	
	protected void insertReminderToDb() {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(NotepadContract.Reminders.CONTENT_URI);
		// Existing notes use their own id; new notes use the predicted mNewNoteId. The insert is
		// applied as a batch of one operation.
		builder.withValue("note_id", mNoteId >= 0 ? mNoteId : mNewNoteId);
		builder.withValue("time", mReminderTimestamp);
		operations.add(builder.build());
		NotepadApp.applyOperations(operations);
	}
	
	/**
	 * Both fields must be non-empty and equal: ("abc", "abd") shows the mismatch toast, ("", "x")
	 * shows the empty-fields toast, and both return false.
	 */
	protected boolean isPasswordValid(String inputedPassword, String confirmPassword) {
		boolean isPasswordValid = false;
		
		if (!TextUtils.isEmpty(inputedPassword) && !TextUtils.isEmpty(confirmPassword)) {
			
			if (!inputedPassword.equals(confirmPassword)) {
				Toast.makeText(this, R.string.error_password_not_match, Toast.LENGTH_LONG).show();
			} else {
				isPasswordValid = true;
			}
			
		} else {
			Toast.makeText(this, R.string.error_empty_fields, Toast.LENGTH_LONG).show();
		}
		
		return isPasswordValid;
	}
	
	protected LoaderManager.LoaderCallbacks<Cursor> mLoaderNoteById = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			
			// The PASSWORD and HAS_NOTIFICATION column indexes below refer to this NoteQuery
			// projection.
			Uri uri = NotepadContract.Notes.buildNoteUri(String.valueOf(mNoteId));
			
			return new CursorLoader(BaseNoteActivity.this, uri, BaseNotesCursorAdapter.NoteQuery.PROJECTION, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			mCursor = cursor;
			
			// An empty result leaves mPassword empty, so fillViews is called with a cursor that
			// has no rows.
			if (mCursor.getCount() > 0) {
				if (mCursor.moveToFirst()) {
					// password and notification flag columns of the note projection
					mPassword = mCursor.getString(BaseNotesCursorAdapter.NoteQuery.PASSWORD);
					mHasNotification = mCursor.getInt(BaseNotesCursorAdapter.NoteQuery.HAS_NOTIFICATION);
				}
			}
			
			// The password prompt appears only when the note is opened from a notification;
			// otherwise a protected note is filled directly.
			if (TextUtils.isEmpty(mPassword)) {
				fillViews(mCursor);
			} else {
				if (mIsOpenedFromNotification) {
					showDialog(DialogUtils.DIALOG_INPUT_PASSWORD);
				} else {
					fillViews(mCursor);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {}
	};
	
	protected LoaderManager.LoaderCallbacks<Cursor> mLoaderNoteMaxId = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {            
                
		    String[] projection = {"*"};
            // Reads SQLite's sqlite_sequence table through the provider, filtered to the row for
            // the notes table.
            Uri uri = NotepadContract.BASE_CONTENT_URI.buildUpon().appendPath("SQLITE_SEQUENCE").build();		
            
			return new CursorLoader(BaseNoteActivity.this, uri, projection,
                            "name=?",
                            new String[] {"notes"}, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			
            // Column 1 of sqlite_sequence is seq, the last id handed out, so a seq of 41 gives 42.
            // With no row yet, the first note gets 1.
            if (cursor.getCount() > 0) {				
                cursor.moveToFirst();
                mNewNoteId = cursor.getInt(1) + 1;
            } else {
            	mNewNoteId = 1;
            }
            	
            // Removes any cached attachments already stored under the id the new note will take,
            // then fills the views in the new-note form with a null cursor.
            DbUtils.deleteCacheAttachments(mNewNoteId);
            
            fillViews(null);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {}
	};
	
	protected boolean isDataChanged() {
		// Compares against the snapshots; true only in edit mode and when the reminder or the
		// password differs from its snapshot.
		boolean isReminderChanged = mReminderTimestamp != mReminderTimestampBeforeEdit;
		boolean isPasswordChanged = !mPassword.equals(mPasswordBeforeEdit);
		return isEditMode() && (isPasswordChanged || isReminderChanged);
	}	
		
	@Override
	public void onBackPressed() {
		showConfirmOrFinish();
	}
	
	protected void showConfirmOrFinish() {		
		// Only screens opened from a notification ask before closing; otherwise back finishes
		// without any save prompt.
		if (mIsOpenedFromNotification) {
			showDialog(DialogUtils.DIALOG_EXIT_FROM_NOTIFICATION_NOTE);
		} else {
			finish();
		}
	}

	@Override
	public void onSetPasswordDialogOkClick(String inputedPassword,
			String confirmPassword) {
	}
	
	@Override
	public void onSetPasswordDialogCancelClick() {
		removeDialog(DialogUtils.DIALOG_SET_PASSWORD);
	}
	
	@Override
	public void onMoveNoteToTrastDialogOkClick(int noteId) {
		// A negative id only finishes, without setting RESULT_OK.
		if (noteId >= 0) {
			DbUtils.moveNoteToTrash(noteId);
			
			if (mHasNotification > 0) {
				NotificationUtils.removeNotification(noteId);
			}
			
			setResult(RESULT_OK);
		}
		
		finish();
	}
	
	@Override
	public void onExitFromNoteDialogYesClick() {
		// Saves through the subclass completion handler before closing.
		onActionCompletePressed();
		finish();
	}

	@Override
	public void onExitFromNoteDialogNoClick() {
		finish();
	}
	
	@Override
	public void onSetNameOkClick(String newName) {
	}

	@Override
	public void onSetNameCancelClick() {
	}
	
	@Override
	public void onExitFromNotificationNoteDialogYesClick() {
		finish();
	}
	
	@Override
	public void onExitFromNotificationNoteDialogHomeClick() {
		Intent intent  = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb on, so older devices rely on
		// CLEAR_TOP alone to clear the stack.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		
		startActivity(intent);
	}
	
	protected DateSlider.OnDateSetListener mDateTimeSetListener = new DateSlider.OnDateSetListener() {   
        @Override
        public void onDateSet(DateSlider view, Calendar selectedDate) {
        	
        	// Rounds down to the quarter hour and zeroes the seconds: 10:37:42 becomes 10:30:00.
        	// Milliseconds are left as they were.
        	final int selectedMinutes = selectedDate.get(Calendar.MINUTE);
			final int minutesPastQuarter = selectedMinutes % 15;
        	final int minutesRoundedDown = selectedMinutes - minutesPastQuarter;
			
        	selectedDate.set(Calendar.MINUTE, minutesRoundedDown);
			selectedDate.set(Calendar.SECOND, 0);
			
			mReminderTimestamp = selectedDate.getTimeInMillis();
			
			// A changed reminder forces edit mode so it can be confirmed; if the screen is already
			// in edit mode, the toggle is skipped.
			if (mReminderTimestamp != mReminderTimestampBeforeEdit && !isEditMode()) {
				toggleEditCompleteButtons();
				toggleFieldsEnability();
			}
        }
    };
    
    private final View.OnClickListener mReminderActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View view = getSupportActionBar().getCustomView().findViewById(R.id.button_reminder);
			// The menu opens asynchronously, so the snapshot taken next still holds the value from
			// before the user's choice.
			registerForContextMenu(view);
			openContextMenu(view);
			mReminderTimestampBeforeEdit = mReminderTimestamp;
		}
	};
	
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle(getString(R.string.text_remind));
		
		String[] items = getResources().getStringArray(R.array.reminder_intervals);
		
		for (int i = 0; i < items.length; i++) {
			// Each item id is its array index, later used to index
			// NotificationUtils.REMINDER_INTERVALS, so both arrays must match in length and order.
			menu.add(Menu.NONE, i, i, items[i]);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		final int menuItemIndex = item.getItemId();
		
		long intervalMs = NotificationUtils.REMINDER_INTERVALS[menuItemIndex];
		
		// A negative interval marks the custom choice, which opens the date-time picker and
		// finishes in mDateTimeSetListener. Otherwise the reminder is now plus the interval, for
		// example now plus 3600000 ms for one hour.
		if (intervalMs < 0) {
			showDialog(DialogUtils.DIALOG_SET_DATE_TIME);
		} else {
			mReminderTimestamp = System.currentTimeMillis() + intervalMs;
			
			if (mReminderTimestamp != mReminderTimestampBeforeEdit && !isEditMode()) {
				toggleEditCompleteButtons();
				toggleFieldsEnability();
			}
		}
		
		return true;
	}
	
}
