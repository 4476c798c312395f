/*
 * Base screen for a text note. It binds the views in initViews, fills them from a note cursor in
 * fillViews, and keeps "before edit" snapshots of title, description, colours and reminder, which
 * isDataChanged compares against to decide whether Back shows the exit dialog. A quick-action
 * popup drives the colour pickers, setting or removing the password, and deleting the note.
 * Colour, password and folder changes made outside edit mode switch into it by pairing
 * toggleEditCompleteButtons with toggleFieldsEnability. Three loaders handle folders: the current
 * folder's name, the grouped list for the move dialog, and the full list whose names are checked
 * for duplicates before a folder is created.
 */
package com.dorlezo.notepad.ui.notes;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.MovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlezo.notepad.ColorPickerAdapter;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.NotificationItem;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.ui.BaseNotesCursorAdapter;
import com.dorlezo.notepad.ui.MoveToFolderAdapter;
import com.dorlezo.notepad.ui.folders.FoldersCursorAdapter;
import com.dorlezo.notepad.ui.widget.KeyboardDetectorRelativeLayout;
import com.dorlezo.notepad.ui.widget.LineEditText;
import com.dorlezo.notepad.utils.ColorPickerDialog;
import com.dorlezo.notepad.utils.DbUtils;
import com.dorlezo.notepad.utils.DialogUtils;
import com.dorlezo.notepad.utils.Extras;
import com.dorlezo.notepad.utils.NotificationUtils;
import com.dorlezo.notepad.utils.ValidationUtils;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;
import net.londatiga.android.ActionItemTextModel;
import net.londatiga.android.QuickAction;

abstract public class BaseTextNoteActivity extends BaseNoteActivity
	implements KeyboardDetectorRelativeLayout.IKeyboardChanged, DialogUtils.ColorChooseListener {


	/**
	 * Action ids handed to mQuickActionItemOnClickListener as actionId. They are not list
	 * positions; changeQuickActionPasswordTitle addresses items by position instead.
	 */
	protected static final int ID_COLOR_TEXT = 1;
	protected static final int ID_COLOR_BG = 2;
	protected static final int ID_PASSWORD = 3;
	protected static final int ID_REMOVE = 4;

	protected LinearLayout mLayoutTitle;
	protected RelativeLayout mLayoutAd;
	protected EditText mEditEmptyAboveTitle;
	protected EditText mEditTitle;
	protected EditText mEditEmptyBelowTitle;
	protected LineEditText mEditDescription;
	private KeyListener mEditDescriptionKeyListener;
	private MovementMethod mDefaultMovementMethod;
	protected TextView mTextFolderName;
	protected TextView mTextSymbolsCount;

	/**
	 * Baselines that isDataChanged compares the live values against. fillViews and
	 * onActionEditPressed refresh them all, and the colour ones are also refreshed before a picker
	 * opens outside edit mode.
	 */
	protected String mTitleBeforeEdit;
	protected String mDescriptionBeforeEdit;
	protected int mBgColorBeforeEdit;
	protected int mTextColorBeforeEdit;

	/**
	 * Current colours, kept in step with the views by setBgColor and setTextColor. initViews sets
	 * the defaults before fillViews loads the stored ones.
	 */
	protected int mTextColor;
	protected int mBgColor;
	protected QuickAction mQuickAction;
	protected KeyboardDetectorRelativeLayout mRootLayout;


	/**
	 * Separate ids so the LoaderManager keeps the current-folder, move-dialog and create-folder
	 * queries as independent loaders.
	 */
	private static final int LOADER_CUR_FOLDER = 151;
	private static final int LOADER_FOLDERS = 152;
	private static final int LOADER_CREATE_FOLDER = 153;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The selection in mLoaderCurFolder binds mFolderId as it is when the loader is created.
		getSupportLoaderManager().initLoader(LOADER_CUR_FOLDER, null, mLoaderCurFolder);
	}


	/**
	 * Folder names gathered by mLoaderCreateFolder for the duplicate check in
	 * mNewFolderDialogClickListener. The list is cleared only after a folder is inserted.
	 */
	private ArrayList<String> mExistingFoldersNames = new ArrayList<String>();

	protected Cursor mCursorFolders;

	/**
	 * Background palette of colour resource ids. Its first entry, color_home_bg, is the same
	 * default that initViews applies.
	 */
	protected Integer[] BG_COLORS_IDS = {
			R.color.color_home_bg, R.color.bg_b0ff97,
			R.color.bg_7bffcf, R.color.bg_ffb5b3,
			R.color.bg_ff9cdd, R.color.bg_c495ff,
			R.color.bg_93acff, R.color.bg_ffc8b2
	};

	/**
	 * Text palette. It starts with black, which matches the Color.BLACK default from initViews,
	 * and then shares the seven background tints.
	 */
	protected Integer[] TEXT_COLORS_IDS = {
			android.R.color.black, R.color.bg_b0ff97,
			R.color.bg_7bffcf, R.color.bg_ffb5b3,
			R.color.bg_ff9cdd, R.color.bg_c495ff,
			R.color.bg_93acff, R.color.bg_ffc8b2
	};


	// Set event listeners
	private final OnClickListener mCompleteActionListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onActionCompletePressed();
		}
	};

	private final OnClickListener mEditActionListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onActionEditPressed();
		}
	};

	private final OnClickListener mSocialActionListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Shares the note as plain text: the title becomes the subject, and the description
			// plus the share_footer string becomes the body, offered through a chooser.
			Intent shareEmailIntent = new Intent(Intent.ACTION_SEND);
			shareEmailIntent.setType("text/plain");
			shareEmailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			shareEmailIntent.putExtra(Intent.EXTRA_SUBJECT, mEditTitle.getText().toString());
			shareEmailIntent.putExtra(Intent.EXTRA_TEXT,
					mEditDescription.getText().toString() + getString(R.string.share_footer));
			startActivity(Intent.createChooser(shareEmailIntent, getString(R.string.text_share_via)));
		}
	};

	private final OnClickListener mOwerflovActionListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the quick-action popup anchored to the tapped overflow view.
			mQuickAction.show(v, QuickAction.NO_ARROW_NEED, false);
		}
	};

	private QuickAction.OnActionItemClickListener mQuickActionItemOnClickListener =
			new QuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {

					Bundle args = new Bundle();

					switch (actionId) {

						case ID_COLOR_TEXT:
							// Outside edit mode the current colour is snapshotted before the picker
							// opens; in edit mode the baseline stays the saved one. A choice is then
							// compared against it, and isDataChanged sees the difference.
							if (!isEditMode()) {
								mTextColorBeforeEdit = mTextColor;
							}
							args.putInt(Extras.COLOR_TYPE, ColorPickerAdapter.COLOR_PICK_TEXT);
							showDialog(DialogUtils.DIALOG_COLOR_PICKER, args);
							break;

						case ID_COLOR_BG:
							if (!isEditMode()) {
								mBgColorBeforeEdit = mBgColor;
							}
							args.putInt(Extras.COLOR_TYPE, ColorPickerAdapter.COLOR_PICK_BG);
							showDialog(DialogUtils.DIALOG_COLOR_PICKER, args);
							break;

						// The current password becomes the baseline. An empty password opens the
						// set dialog, whose OK handler finishes the change; otherwise the password
						// is cleared here and the item label reverts to the "set password" text.
						case ID_PASSWORD:
							mPasswordBeforeEdit = mPassword;

							if (TextUtils.isEmpty(mPassword)) {
								showDialog(DialogUtils.DIALOG_SET_PASSWORD);
							} else {
								mPassword = "";
								changeQuickActionPasswordTitle(R.string.text_quickaction_note_txt_password);
								Toast.makeText(BaseTextNoteActivity.this,
										R.string.text_password_was_removed,
										Toast.LENGTH_LONG).show();

								if (!isEditMode() && mPasswordBeforeEdit != mPassword) {
									toggleEditCompleteButtons();
									toggleFieldsEnability();
								}
							}
							break;

						case ID_REMOVE:
							// The delete confirmation receives the note id so it knows which note
							// to remove.
							args.putInt(Extras.EXTRA_NOTE_ID, mNoteId);
							showDialog(DialogUtils.DIALOG_CONFIRM_DELETE_NOTE, args);
							break;
					}
				}
			};

	// Listeners to get color chosen by user
	protected ColorPickerDialog.OnColorChangedListener mBgColorChangeListener = new ColorPickerDialog.OnColorChangedListener() {
		@Override
		public void colorChanged(int color) {
			setBgColor(color);

			if (!isEditMode() && mBgColor != mBgColorBeforeEdit) {
				toggleEditCompleteButtons();
				toggleFieldsEnability();
			}
		}
	};

	/**
	 * Same handling for text colour: apply the colour, then enter edit mode only if not already in
	 * it and the colour differs from the baseline.
	 */
	protected ColorPickerDialog.OnColorChangedListener mTextColorChangeListener = new ColorPickerDialog.OnColorChangedListener() {
		@Override
		public void colorChanged(int color) {
			setTextColor(color);

			if (!isEditMode() && mTextColor != mTextColorBeforeEdit) {
				toggleEditCompleteButtons();
				toggleFieldsEnability();
			}
		}
	};


	// implementation override methods
	@Override
	public final OnClickListener getEditActionListener() {
		return mEditActionListener;
	}

	@Override
	public final OnClickListener getCompleteActionListener() {
		return mCompleteActionListener;
	}

	@Override
	public OnClickListener getSocialActionListener() {
		return mSocialActionListener;
	}

	@Override
	public final OnClickListener getOwerflovActionListener() {
		return mOwerflovActionListener;
	}

	/**
	 * Unsaved changes are reported if the superclass sees any, or if the title, description or
	 * either colour differs from its baseline. For example, a baseline title "a" with the field
	 * now reading "ab" gives true. A text baseline still null counts as changed, because
	 * equals(null) is false.
	 */
	@Override
	protected boolean isDataChanged() {

		boolean isTitleChanged = mEditTitle.getText().toString().equals(mTitleBeforeEdit) ? false : true;
		boolean isDescriptionChanged = mEditDescription.getText().toString()
				.equals(mDescriptionBeforeEdit) ? false : true;
		boolean isBgColorChanged = mBgColor != mBgColorBeforeEdit ? true : false;
		boolean isTextColorChanged = mTextColor != mTextColorBeforeEdit ? true : false;

		return super.isDataChanged() || isTitleChanged
				|| isDescriptionChanged || isBgColorChanged
				|| isTextColorChanged;
	}


	/**
	 * Managed dialogs are built once per id here; onPrepareDialog then refreshes their contents
	 * before each showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;

		switch (id) {

			case DialogUtils.DIALOG_COLOR_PICKER:
				dialog = DialogUtils.createColorPickDialog(this, this);
				break;

			case DialogUtils.DIALOG_MOVE_TO_FOLDER:
				dialog = DialogUtils.createMoveToFolderDialog(this);
				break;

			case DialogUtils.DIALOG_CREATE_FOLDER:
				dialog = DialogUtils.createNewFolderDialog(this, mNewFolderDialogClickListener);
				break;

			default:
				dialog = super.onCreateDialog(id, args);
				break;
		}

		return dialog;
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {

		switch (id) {

			case DialogUtils.DIALOG_COLOR_PICKER:
				// COLOR_PICK_BG selects the background palette. Any other value, normally
				// COLOR_PICK_TEXT, uses the text palette.
				final int whichColor = args.getInt(Extras.COLOR_TYPE);

				final ColorPickerAdapter colorAdapter;

				if (whichColor == ColorPickerAdapter.COLOR_PICK_BG) {
					colorAdapter = new ColorPickerAdapter(this, BG_COLORS_IDS, mBgColor);
				} else {
					colorAdapter = new ColorPickerAdapter(this, TEXT_COLORS_IDS, mTextColor);
				}

				// The adapter is replaced on every showing, so the highlighted current colour and
				// the palette follow the latest state.
				ListView listColors = (ListView) dialog.findViewById(R.id.list_colors);
				listColors.setAdapter(colorAdapter);

				listColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The tapped row's colour goes to onColorChosen together with the palette
						// type captured when the dialog was prepared.
						onColorChosen(whichColor, colorAdapter.getItem(position));
					}
				});

				break;


			case DialogUtils.DIALOG_MOVE_TO_FOLDER:

				// Built from the cursor most recently delivered by mLoaderFolders, with mFolderId
				// and the click listener that performs the move.
				MoveToFolderAdapter adapetMoveTo = new MoveToFolderAdapter(this, mCursorFolders,
						mListenerMoveToFolder, mFolderId);

				ListView listFolders = (ListView) dialog.findViewById(android.R.id.list);
				listFolders.setEmptyView(dialog.findViewById(android.R.id.empty));
				listFolders.setAdapter(adapetMoveTo);


				ImageButton buttonAddFolder = (ImageButton) dialog.findViewById(R.id.button_add_folder);
				buttonAddFolder.setOnClickListener(mListenerButtonAddFolder);

				break;


			case DialogUtils.DIALOG_CREATE_FOLDER:
				EditText editFolderName = (EditText) dialog.findViewById(R.id.edit_folder_name);
				// A managed dialog keeps its views, so the name field is cleared here or the
				// previous entry would reappear.
				editFolderName.setText("");
				break;

			default:
				break;
		}

		// Only the two-argument superclass method is called, so args is not passed on.
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * The picker is dismissed first, then the colour is applied. For example, outside edit mode
	 * with a white baseline, choosing pink enters edit mode; choosing white again changes nothing
	 * visible.
	 */
	@Override
	public void onColorChosen(int colorType, int color) {

		dismissDialog(DialogUtils.DIALOG_COLOR_PICKER);

		switch (colorType) {

			case ColorPickerAdapter.COLOR_PICK_TEXT:
				setTextColor(color);

				if (!isEditMode() && mTextColor != mTextColorBeforeEdit) {
					toggleEditCompleteButtons();
					toggleFieldsEnability();
				}
				break;

			case ColorPickerAdapter.COLOR_PICK_BG:
				setBgColor(color);

				if (!isEditMode() && mBgColor != mBgColorBeforeEdit) {
					toggleEditCompleteButtons();
					toggleFieldsEnability();
				}
				break;
		}
	}

	@Override
	protected void fillViews(Cursor cursor) {

		// A note opened from a reminder starts in edit mode.
		if (mIsOpenedFromMakeNoteRemind) {
			toggleEditCompleteButtons();
			toggleFieldsEnability();
		}

		// Without a row, the fields keep their defaults and no baselines are taken.
		if (cursor != null && cursor.moveToFirst()) {

			String title = cursor.getString(BaseNotesCursorAdapter.NoteQuery.TITLE);
			String description = cursor.getString(BaseNotesCursorAdapter.NoteQuery.DESCRIPTION);
			int bgColor = cursor.getInt(BaseNotesCursorAdapter.NoteQuery.BG_COLOR);
			int textColor = cursor.getInt(BaseNotesCursorAdapter.NoteQuery.TEXT_COLOR);
			mPassword = cursor.getString(BaseNotesCursorAdapter.NoteQuery.PASSWORD);


			// An existing password switches the quick-action label to "remove password".
			if (!TextUtils.isEmpty(mPassword))
				changeQuickActionPasswordTitle(R.string.text_quickaction_note_txt_remove_password);

			mEditTitle.setText(title);
			mEditDescription.setText(description);
			setBgColor(bgColor);
			setTextColor(textColor);

			// Baselines are read back from the views after setText so they match what
			// isDataChanged later reads. A null description, for instance, becomes "" in both
			// places.
			mTitleBeforeEdit = mEditTitle.getText().toString();
			mDescriptionBeforeEdit = mEditDescription.getText().toString();
			mTextColorBeforeEdit = mTextColor;
			mBgColorBeforeEdit = mBgColor;
			mReminderTimestampBeforeEdit = mReminderTimestamp;
		}

		// Runs even when no row was loaded, so the counter always reflects the current fields.
		setSymbolsCount();
	}

	@Override
	protected void toggleFieldsEnability() {

		// Each field's enabled state is inverted rather than set. Callers therefore pair this with
		// toggleEditCompleteButtons so the fields and the buttons flip together.
		mEditTitle.setEnabled(!mEditTitle.isEnabled());
		mEditDescription.setEnabled(!mEditDescription.isEnabled());
	}

	private void changeQuickActionPasswordTitle(int idStr) {
		// Index 2 refers to the password entry, which initQuickActions adds third. Reordering the
		// items means changing this index too.
		mQuickAction.setActionItemTitle(2, getString(idStr));
		mQuickAction.notifyDataSetChanged();
	}

	// functionality override methods
	@Override
	protected void initViews() {
		mEditEmptyAboveTitle = (EditText) findViewById(R.id.edit_empty_above_title);
		mEditTitle = (EditText) findViewById(R.id.edit_title);
		mEditEmptyBelowTitle = (EditText) findViewById(R.id.edit_empty_below_title);
		mEditDescription = (LineEditText) findViewById(R.id.edit_description);
		mTextFolderName = (TextView) findViewById(R.id.text_folder_name);
		mTextSymbolsCount = (TextView) findViewById(R.id.text_symbols_count);

		// A single watcher on both fields keeps the combined character count current.
		mEditTitle.addTextChangedListener(mWatcherSymbolsCount);
		mEditDescription.addTextChangedListener(mWatcherSymbolsCount);

		mBgColor = getResources().getColor(R.color.color_home_bg);
		mTextColor = Color.BLACK;

		mRootLayout = (KeyboardDetectorRelativeLayout) findViewById(R.id.root);
		mLayoutTitle = (LinearLayout) findViewById(R.id.layout_title);
		mLayoutAd = (RelativeLayout) findViewById(R.id.ad_layout);


		// Keyboard show and hide events arrive in onKeyboardShown and onKeyboardHidden.
		mRootLayout.addKeyboardStateChangedListener(this);
	}

	/**
	 * The baselines are taken on entering edit mode, so only edits made after this point count as
	 * changes.
	 */
	@Override
	protected void onActionEditPressed() {
		toggleEditCompleteButtons();
		toggleFieldsEnability();
		mTitleBeforeEdit = mEditTitle.getText().toString();
		mDescriptionBeforeEdit = mEditDescription.getText().toString();
		mTextColorBeforeEdit = mTextColor;
		mBgColorBeforeEdit = mBgColor;
		mReminderTimestampBeforeEdit = mReminderTimestamp;
	}

	/**
	 * The screen leaves edit mode, then the note is saved. A reminder is stored and scheduled only
	 * for a positive timestamp, and RESULT_OK tells the caller that a save happened.
	 */
	@Override
	protected void onActionCompletePressed() {
		toggleEditCompleteButtons();
		toggleFieldsEnability();
		insertNoteToDb();

		if (mReminderTimestamp > 0) {
			insertReminderToDb();
			setReminder(mReminderTimestamp);
		}

		setResult(RESULT_OK);
	}

	private void setReminder(long reminderTimestamp) {

		NotificationItem reminder = new NotificationItem();
		reminder.setShowTime(reminderTimestamp);
		reminder.setTitle(mEditTitle.getText().toString());
		reminder.setDescription(mEditDescription.getText().toString());
		// A negative mNoteId means the note has no existing id, so mNewNoteId is used instead.
		reminder.setNoteId(mNoteId >= 0 ? mNoteId : mNewNoteId);
		// Records the runtime subclass's name, not this base class's name.
		reminder.setClassName(getClass().getCanonicalName());

		NotificationUtils.setReminder(reminder);
	}

	/**
	 * The colour also covers the blank fields above and below the title, so the whole note area
	 * matches.
	 */
	protected void setBgColor(int color) {

		mBgColor = color;

		mEditDescription.setBackgroundColor(mBgColor);
		mEditEmptyAboveTitle.setBackgroundColor(mBgColor);
		mEditTitle.setBackgroundColor(mBgColor);
		mEditEmptyBelowTitle.setBackgroundColor(mBgColor);
	}

	protected void setTextColor(int color) {

		mTextColor = color;

		mEditDescription.setTextColor(mTextColor);
		mEditTitle.setTextColor(mTextColor);
	}

	@Override
	public void onBackPressed() {

		// Pending changes route Back to the exit dialog instead of closing the screen.
		if (isDataChanged()) {
			showDialog(DialogUtils.DIALOG_EXIT_FROM_NOTE);
		} else {
			super.onBackPressed();
		}
	}

	// using quick action for popup window
	protected void initQuickActions() {

		// One text style (black, size 18, with separator, width 300) shared by all four popup
		// items.
		ActionItemTextModel actionTextDescriptor = new ActionItemTextModel(android.R.color.black, 18,
				ActionItemTextModel.WITH_SEPARATOR, 300);
		ActionItem colorText = new ActionItem(ID_COLOR_TEXT, getString(R.string.text_quickaction_note_txt_color_text),
				actionTextDescriptor, getResources().getDrawable(R.drawable.image_quick_action_color_text));
		ActionItem colorBg = new ActionItem(ID_COLOR_BG, getString(R.string.text_quickaction_note_txt_color_bg),
				actionTextDescriptor, getResources().getDrawable(R.drawable.image_quick_action_color_bg));
		ActionItem password = new ActionItem(ID_PASSWORD, getString(R.string.text_quickaction_note_txt_password),
				actionTextDescriptor, getResources().getDrawable(R.drawable.image_quick_action_password));
		ActionItem remove = new ActionItem(ID_REMOVE, getString(R.string.text_quickaction_note_txt_remove),
				actionTextDescriptor, getResources().getDrawable(R.drawable.image_quick_action_remove));

		// The order of the addActionItem calls fixes the item positions that
		// changeQuickActionPasswordTitle depends on.
		mQuickAction = new QuickAction(this, R.drawable.popup_white);
		mQuickAction.addActionItem(colorText);
		mQuickAction.addActionItem(colorBg);
		mQuickAction.addActionItem(password);
		mQuickAction.addActionItem(remove);
		mQuickAction.setOnActionItemClickListener(mQuickActionItemOnClickListener);
	}


	@Override
	public void onSetPasswordDialogOkClick(String password, String confirmPassword) {

		// An invalid pair leaves the dialog open and changes nothing.
		if (isPasswordValid(password, confirmPassword)) {
			mPassword = password;
			changeQuickActionPasswordTitle(R.string.text_quickaction_note_txt_remove_password);
			Toast.makeText(BaseTextNoteActivity.this,
					R.string.text_password_was_set,
					Toast.LENGTH_LONG).show();

			// Outside edit mode, a change from the baseline switches into edit mode.
			if (!isEditMode() && mPasswordBeforeEdit != mPassword) {
				toggleEditCompleteButtons();
				toggleFieldsEnability();
			}

			// removeDialog rather than dismiss, so the next showing builds a fresh dialog without
			// the previous input.
			removeDialog(DialogUtils.DIALOG_SET_PASSWORD);
		}
	}

	@Override
	public void onSetPasswordDialogCancelClick() {
		removeDialog(DialogUtils.DIALOG_SET_PASSWORD);
	}

	private TextWatcher mWatcherSymbolsCount = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			setSymbolsCount();
		}
	};

	/**
	 * Counts the characters in the title and description together and shows the total with a
	 * trailing space; for example, "Hi" and "there" display as "7 ".
	 */
	private void setSymbolsCount() {

		int quantity = mEditTitle.getText().toString().length()
				+ mEditDescription.getText().toString().length();
		mTextSymbolsCount.setText(String.valueOf(quantity) + " ");
	}

	@Override
	public void onKeyboardHidden() {
		setAdAndTitleVisibility(View.VISIBLE);
	}

	@Override
	public void onKeyboardShown() {
		setAdAndTitleVisibility(View.GONE);
	}

	protected void setAdAndTitleVisibility(int visibility) {
		// Only acts while the description has focus, so editing the title never hides the title
		// bar or the ad area.
		if (mEditDescription.hasFocus()) {
			mLayoutTitle.setVisibility(visibility);
			mLayoutAd.setVisibility(visibility);
		}
	}


	private LoaderManager.LoaderCallbacks<Cursor> mLoaderCurFolder = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Looks up the single folder whose _id equals mFolderId; with no match, onLoadFinished
			// shows the default folder name.
			return new CursorLoader(
					BaseTextNoteActivity.this,
					NotepadContract.Folders.CONTENT_URI,
					FoldersCursorAdapter.FoldersQuery.PROJECTION,
					"_id=?",
					new String[]{String.valueOf(mFolderId)},
					null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				mTextFolderName.setText(cursor.getString(FoldersCursorAdapter.FoldersQuery.NAME));
			} else {
				mTextFolderName.setText(getString(R.string.text_default_folder));
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {
		}
	};

	private LoaderManager.LoaderCallbacks<Cursor> mLoaderFolders = new LoaderManager.LoaderCallbacks<Cursor>() {

		private int noteId = 0;

		private int folderId = 0;


		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {

			if (args != null) {
				noteId = args.getInt(Extras.EXTRA_NOTE_ID);
				folderId = args.getInt(Extras.FOLDER_ID);
			}

			// The selection goes into the provider's WHERE clause inside parentheses. The ")" and
			// "(" turn it into WHERE (1=1) GROUP BY (folders.name), which gives one row per folder
			// name.
			return new CursorLoader(
					BaseTextNoteActivity.this,
					NotepadContract.Folders.buildFoldersNotesUri(),
					FoldersCursorAdapter.FoldersNotesQuery.PROJECTION,
					"1=1) GROUP BY (folders.name", //GROUP BY name
					null,
					null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

			// The cursor is kept for onPrepareDialog. Every delivery, not only the first, opens
			// the move dialog.
			mCursorFolders = cursor;
			showDialog(DialogUtils.DIALOG_MOVE_TO_FOLDER);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {

		}
	};

	private LoaderManager.LoaderCallbacks<Cursor> mLoaderCreateFolder = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new CursorLoader(
					BaseTextNoteActivity.this,
					NotepadContract.Folders.CONTENT_URI,
					FoldersCursorAdapter.FoldersQuery.PROJECTION,
					null,
					null,
					null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {

			// The flag ensures that only loads started from the add-folder button open the create
			// dialog, and it is reset before the names are collected.
			if (mCreateFolderNow) {
				mCreateFolderNow = false;
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					mExistingFoldersNames.add(cursor.getString(FoldersCursorAdapter.FoldersQuery.NAME));
					cursor.moveToNext();
				}

				if (mExistingFoldersNames.size() > 0 || cursor.getCount() == 0) {
					showDialog(DialogUtils.DIALOG_CREATE_FOLDER);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {


		}
	};

	private boolean mCreateFolderNow;

	private MoveToFolderAdapter.OnMoveToFolderClickListener mListenerMoveToFolder = new MoveToFolderAdapter.OnMoveToFolderClickListener() {

		@Override
		public void onMoveToFolderClick(int folderId, String folderName) {

			// Tapping the folder the note is already in moves it back to folder 0, shown as the
			// default folder; any other tap moves it to the tapped folder.
			if (mFolderId == folderId) {
				mFolderId = 0;
				mTextFolderName.setText(R.string.text_default_folder);
			} else {
				mFolderId = folderId;
				mTextFolderName.setText(folderName);
			}

			dismissDialog(DialogUtils.DIALOG_MOVE_TO_FOLDER);
			// Refreshes the kept cursor so the next showing of the move dialog reflects current
			// data.
			mCursorFolders.requery();

			// A move made in view mode switches the screen into edit mode so it can be saved.
			if (!isEditMode()) {
				toggleEditCompleteButtons();
				toggleFieldsEnability();
			}
		}
	};

	private OnClickListener mListenerButtonAddFolder = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The move dialog closes and the flag is set before restartLoader, so the fresh
			// query's result opens the create dialog.
			dismissDialog(DialogUtils.DIALOG_MOVE_TO_FOLDER);
			mCreateFolderNow = true;
			getSupportLoaderManager().restartLoader(LOADER_CREATE_FOLDER, null, mLoaderCreateFolder);
		}
	};

	/**
	 * Handle what to do after clicking "ok" or "cancel" button in dialog "Create new folder"
	 */

	private DialogUtils.NewFolderDialogClickListener mNewFolderDialogClickListener = new DialogUtils.NewFolderDialogClickListener() {

		@Override
		public void onNewFolderDialogOkClick(String folderName) {

			// An invalid name is ignored and the dialog stays open; a duplicate name shows a toast
			// and the dialog also stays open.
			if (ValidationUtils.isFolderNameValid(folderName)) {
				if (mExistingFoldersNames.contains(folderName)) {
					Toast.makeText(BaseTextNoteActivity.this,
							R.string.text_folder_exists,
							Toast.LENGTH_LONG)
							.show();
				} else {
					// After the insert, the create dialog is torn down, the cached names are
					// cleared, and the folders loader is started, whose delivery reopens the move
					// dialog.
					DbUtils.insertFolderToDb(folderName);
					dismissDialog(DialogUtils.DIALOG_CREATE_FOLDER);
					removeDialog(DialogUtils.DIALOG_CREATE_FOLDER);
					mExistingFoldersNames.clear();
					getSupportLoaderManager().initLoader(LOADER_FOLDERS, null, mLoaderFolders);
				}
			}
		}

		@Override
		public void onNewFolderDialogCancelClick() {
			// Cancelling returns the user to the move dialog.
			dismissDialog(DialogUtils.DIALOG_CREATE_FOLDER);
			showDialog(DialogUtils.DIALOG_MOVE_TO_FOLDER);
		}
	};

	/**
	 * Takes a View so it can act as a layout click handler. The move dialog opens once
	 * mLoaderFolders delivers its cursor.
	 */
	public void onFolderClick(View view) {
		getSupportLoaderManager().initLoader(LOADER_FOLDERS, null, mLoaderFolders);
	}
}
