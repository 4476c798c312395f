/*
 * Lets the user edit the backup schedule, the backup destinations (SD card, Dropbox) and which
 * note categories are synchronized, keeping all of them in Prefs. onCreate binds the views and
 * attaches their listeners, loads the stored schedule into fields, then fills every view from
 * those fields and from Prefs. Save writes the views back to Prefs and calls
 * BackupUtils.prepareNextBackup. Export and import start BackupService with an action extra and
 * mResultReceiver, which dismisses the progress dialog and shows the outcome. Checking the Dropbox
 * box can start account linking, which onResume completes by storing the session's token pair.
 */
package com.dorlezo.notepad.ui.settings;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dropbox.client2.session.TokenPair;
import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.Consts;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.service.BackupService;
import com.dorlezo.notepad.ui.BaseNotesCursorAdapter;
import com.dorlezo.notepad.utils.BackupUtils;
import com.dorlezo.notepad.utils.DbxAccountManager;
import com.dorlezo.notepad.utils.DialogUtils;
import com.dorlezo.notepad.utils.Extras;
import com.dorlezo.notepad.utils.Prefs;
import com.dorlezo.notepad.utils.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Settings activity
 * 
 */
public class SettingsActivity extends SherlockActivity implements DateSlider.OnDateSetListener,
		DialogUtils.BackupImportDialogClickListener, DialogUtils.ChooseImportLocationClickListener 
{
	/** Request code to dropbox linking activity. */
	private static final int REQUEST_LINK_TO_DROPBOX = 0;

	// content
	private CheckBox mCheckUseBackup;
	private Spinner mSpinnerDayOfWeek;
	private TextView mTextTime;
	private CheckBox mCheckAll;
	private CheckBox mCheckPhotos;
	private CheckBox mCheckTexts;
	private CheckBox mCheckAudios;
	private CheckBox mCheckVideos;
	private CheckBox mCheckBuylists;
	private CheckBox mCheckPaints;
	private CheckBox mCheckAutoSync;
	private CheckBox mCheckWifiOnly;
	private RadioGroup mRadioGroupFrequency;
	private CheckBox mCheckSdcard;
	private CheckBox mCheckDropbox;

	// backup params
	private boolean mUseBackup;
	/**
	 * Frequency, day of week and mUseBackup only carry stored values from loadSettings into
	 * fillSettings. saveSettings reads the views instead, so these fields go stale once the user
	 * edits the screen.
	 */
	private int mBackupFrequency;
	private int mBackupDayOfWeek;
	/**
	 * Backup time in epoch milliseconds. It is the only schedule field that saveSettings writes
	 * back directly, and onDateSet keeps it current.
	 */
	private long mBackupTime;
	/**
	 * BackupService import source, sent as Extras.IMPORT_FROM when the import dialog is confirmed.
	 */
	private int mImportPlace; // import from ...

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// initViews must run before fillSettings, because fillSettings sets views and attached
		// listeners. Those listeners already react to fillSettings' setChecked calls.
		initViews();
		loadSettings();
		fillSettings();

		initialActionBar();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) 
	{
		Dialog dialog = null;
		switch (id) 
		{
		// The activity caches managed dialogs per id, so this branch runs only on the first
		// showDialog for an id. The initial time from args therefore shapes only that first
		// creation, and it falls back to 0 when no args come in.
		case DialogUtils.DIALOG_SET_TIME: // time picker
			long initialTime = 0;
			if (args != null) 
			{
				initialTime = args.getLong(Extras.REMINDER_TIMESTAMP);
			}
			dialog = DialogUtils.createTimePickerDialog(this, this, initialTime);
			break;
		case DialogUtils.DIALOG_BACKUP_IMPORT: // backup import
			dialog = DialogUtils.createBackupImportDialog(this, this);
			break;
		case DialogUtils.DIALOG_PROGRESS: // progress
			dialog = DialogUtils.createProgressDialog(this);
			break;
		case DialogUtils.DIALOG_CHOOSE_IMPORT_PLACE: // choose import location
			dialog = DialogUtils.createChooseImportLocationDialog(this, this);
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{
		// A linking result of RESULT_OK checks the Dropbox box. Any other result, including
		// cancel, unchecks it, so the box never shows an unlinked account as enabled.
		case REQUEST_LINK_TO_DROPBOX:
			if (resultCode == RESULT_OK) 
			{
				mCheckDropbox.setChecked(true);
			} 
			else 
			{
				mCheckDropbox.setChecked(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Runs on every resume, including the return from an external authentication step. It
		// completes authentication only when the Dropbox session reports success.
		if (DbxAccountManager.getInstance(this).getSession().authenticationSuccessful()) 
		{
			try 
			{
				// Mandatory call to complete the auth
				DbxAccountManager.getInstance(this).getSession().finishAuthentication();

				// Store it locally in our app for later use
				TokenPair tokens = DbxAccountManager.getInstance(this).getSession().getAccessTokenPair();
				// The key and secret are stored and the account is marked connected. Later checks
				// of the Dropbox box then skip startLink.
				DbxAccountManager.getInstance(this).storeKeys(tokens.key, tokens.secret);
				DbxAccountManager.getInstance(this).setConnected(true);
			} 
			catch (IllegalStateException e) 
			{
				// If finishing authentication fails with IllegalStateException, nothing is stored
				// and the box is cleared.
				mCheckDropbox.setChecked(false);
			}
		}
		// Regardless of the branch above, the box is forced off whenever no linked account exists.
		// This undoes a stored pref_backup_dropbox=true that has no account behind it.
		if(!DbxAccountManager.getInstance(this).hasLinkedAccount()) {
			mCheckDropbox.setChecked(false);
		}
	}

	/**
	 * Initial action bar.
	 */
	private void initialActionBar() {
		// Replaces the standard logo and home display with a custom layout whose header shows the
		// backups title. Its home button finishes the activity.
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setCustomView(R.layout.layout_actionbar_settings);
		View v = getSupportActionBar().getCustomView();
		TextView header = (TextView) v.findViewById(R.id.text_header);
		header.setText(R.string.text_backups);
		final ImageButton imageLogo = (ImageButton) v.findViewById(R.id.button_home);
		final ImageButton imageArrow = (ImageButton) v.findViewById(R.id.button_home);
		imageLogo.setOnClickListener(mListenerButtonHome);
		imageArrow.setOnClickListener(mListenerButtonHome);
	}

	/** Finishes the activity. */
	private View.OnClickListener mListenerButtonHome = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Initial views.
	 */
	private void initViews() 
	{
		mCheckUseBackup = (CheckBox) findViewById(R.id.check_use_backups);
		mRadioGroupFrequency = (RadioGroup) findViewById(R.id.rg_backup_frequency);
		mSpinnerDayOfWeek = (Spinner) findViewById(R.id.spinner_day_of_week);
		mTextTime = (TextView) findViewById(R.id.text_backup_time);
		mCheckSdcard = (CheckBox) findViewById(R.id.check_backup_sdcard);
		mCheckDropbox = (CheckBox) findViewById(R.id.check_backup_dropbox);
		mCheckAll = (CheckBox) findViewById(R.id.check_synchronize_all);
		mCheckPhotos = (CheckBox) findViewById(R.id.check_synchronize_photos);
		mCheckTexts = (CheckBox) findViewById(R.id.check_synchronize_notes);
		mCheckAudios = (CheckBox) findViewById(R.id.check_synchronize_audios);
		mCheckVideos = (CheckBox) findViewById(R.id.check_synchronize_videos);
		mCheckBuylists = (CheckBox) findViewById(R.id.check_synchronize_buylists);
		mCheckPaints = (CheckBox) findViewById(R.id.check_synchronize_paints);
		mCheckAutoSync = (CheckBox) findViewById(R.id.check_auto_sync);
		mCheckWifiOnly = (CheckBox) findViewById(R.id.check_only_wifi);

		// Only checking triggers linking, and only while the account manager is not connected.
		// This also fires from fillSettings when the stored Dropbox pref is true, so opening the
		// screen in that state starts linking.
		mCheckDropbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked && !DbxAccountManager.getInstance(SettingsActivity.this).isConnected()) 
				{
					DbxAccountManager.getInstance(SettingsActivity.this).startLink();
				}
			}
		});
		// Checking All checks every category. Unchecking All leaves the categories as they are.
		mCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if (isChecked) 
				{
					mCheckPhotos.setChecked(true);
					mCheckTexts.setChecked(true);
					mCheckAudios.setChecked(true);
					mCheckVideos.setChecked(true);
					mCheckBuylists.setChecked(true);
					mCheckPaints.setChecked(true);
				}
			}
		});

		mCheckPhotos.setOnCheckedChangeListener(mCategoryCheckedChangeListener);
		mCheckTexts.setOnCheckedChangeListener(mCategoryCheckedChangeListener);
		mCheckAudios.setOnCheckedChangeListener(mCategoryCheckedChangeListener);
		mCheckVideos.setOnCheckedChangeListener(mCategoryCheckedChangeListener);
		mCheckBuylists.setOnCheckedChangeListener(mCategoryCheckedChangeListener);
		mCheckPaints.setOnCheckedChangeListener(mCategoryCheckedChangeListener);
	}

	/**
	 * Any category being unchecked clears All. Checking every category one by one does not set All
	 * again.
	 */
	private CompoundButton.OnCheckedChangeListener mCategoryCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() 
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			if (!isChecked) 
			{
				mCheckAll.setChecked(false);
			}
		}
	};

	/**
	 * Load current settings.
	 */
	private void loadSettings() 
	{
		// Backup is off by default when nothing is stored.
		mUseBackup = Prefs.getBooleanProperty(this, R.string.key_use_backup, false);
		mBackupFrequency = Prefs.getIntProperty(this, R.string.key_backup_frequency);
		mBackupDayOfWeek = Prefs.getIntProperty(this, R.string.key_backup_day_of_week);
		// A stored 0 (unset) becomes 1, the first day, so fillSettings' spinner position never
		// goes negative.
		mBackupDayOfWeek = mBackupDayOfWeek == 0 ? 1 : mBackupDayOfWeek;
		mBackupTime = Prefs.getLongProperty(this, R.string.key_backup_time);
		// With no stored time, the current time is shown and saved on the first Save.
		if (mBackupTime == 0)
		{
			mBackupTime = Calendar.getInstance().getTimeInMillis();
		}
	}

	/**
	 * Save current settings.
	 */
	private void saveSettings() 
	{
		// save info; frequency 2 is weekly, 1 is daily
		Prefs.setBooleanProperty(this, R.string.key_use_backup, mCheckUseBackup.isChecked());
		Prefs.setIntProperty(this, R.string.key_backup_frequency, mRadioGroupFrequency
				.getCheckedRadioButtonId() == R.id.radio_weekly ? Consts.FREQUENCY_WEEKLY
				: Consts.FREQUENCY_DAILY);
		// Spinner positions are 0-based and the stored day is 1-based. Position 2 saves 3, and
		// fillSettings turns 3 back into position 2.
		Prefs.setIntProperty(this, R.string.key_backup_day_of_week,
				mSpinnerDayOfWeek.getSelectedItemPosition() + 1);
		Prefs.setLongProperty(this, R.string.key_backup_time, mBackupTime);

		Prefs.setBooleanProperty(this, R.string.pref_synchronize_all, mCheckAll.isChecked());
		Prefs.setBooleanProperty(this, R.string.pref_synchronize_photos, mCheckPhotos.isChecked());
		Prefs.setBooleanProperty(this, R.string.pref_synchronize_notes, mCheckTexts.isChecked());
		Prefs.setBooleanProperty(this, R.string.pref_synchronize_audios, mCheckAudios.isChecked());
		Prefs.setBooleanProperty(this, R.string.pref_synchronize_videos, mCheckVideos.isChecked());
		Prefs.setBooleanProperty(this, R.string.pref_synchronize_buylists, mCheckBuylists.isChecked());
		Prefs.setBooleanProperty(this, R.string.pref_synchronize_paints, mCheckPaints.isChecked());
		
		// Stores ArrayList.toString of the checked category codes, for example "[a, b]" with the
		// codes' integer values, or "[]" when none is checked.
		Prefs.setStringProperty(this, R.string.pref_sync_note_types, getSyncNoteTypes().toString());
		Prefs.setBooleanProperty(this, R.string.pref_backup_sdcard, mCheckSdcard.isChecked());
		Prefs.setBooleanProperty(this, R.string.pref_backup_dropbox, mCheckDropbox.isChecked());
		Prefs.setBooleanProperty(this, R.string.pref_auto_sync, mCheckAutoSync.isChecked());
		Prefs.setBooleanProperty(this, R.string.pref_sync_wifi_only, mCheckWifiOnly.isChecked());
	}
	
	/** Note type codes of the checked categories. */
	private ArrayList<Integer> getSyncNoteTypes() {
		// Codes are added in this fixed category order, whatever order the boxes were clicked in.
		ArrayList<Integer> result = new ArrayList<Integer>();
		
		if (mCheckPhotos.isChecked()) result.add(Consts.CONTENT_TYPE_INDEX_PHOTO);
		if (mCheckTexts.isChecked()) result.add(Consts.CONTENT_TYPE_INDEX_TEXT);
		if (mCheckAudios.isChecked()) result.add(Consts.CONTENT_TYPE_INDEX_AUDIO);
		if (mCheckVideos.isChecked()) result.add(Consts.CONTENT_TYPE_INDEX_VIDEO);
		if (mCheckBuylists.isChecked()) result.add(Consts.CONTENT_TYPE_INDEX_BUYLIST);
		if (mCheckPaints.isChecked()) result.add(Consts.CONTENT_TYPE_INDEX_PAINT);
		
		return result;
	}

	/**
	 * Fill data to the views.
	 */
	private void fillSettings() 
	{
		// Converts the 1-based day back to a spinner position, with a guard that maps 0 or
		// negatives to position 0.
		mSpinnerDayOfWeek.setSelection(mBackupDayOfWeek > 0 ? mBackupDayOfWeek - 1 : 0);
		mTextTime.setText(UiUtils.getCreationTimeStr(mBackupTime));

		mCheckUseBackup.setChecked(mUseBackup);
		mRadioGroupFrequency.check(mBackupFrequency == Consts.FREQUENCY_WEEKLY ? R.id.radio_weekly
				: R.id.radio_daily);
		// Calling setChecked here fires the Dropbox listener attached in initViews. A stored true
		// without a connection therefore starts linking.
		mCheckDropbox.setChecked(Prefs.getBooleanProperty(this, R.string.pref_backup_dropbox));
		mCheckSdcard.setChecked(Prefs.getBooleanProperty(this, R.string.pref_backup_sdcard));

		// All is set before the categories on purpose. If All is stored true, it first checks
		// every category, then each stored category value overrides that. Any stored false
		// category then clears All through the category listener. For example, All=true with
		// photos=false ends with All unchecked.
		mCheckAll.setChecked(Prefs.getBooleanProperty(this, R.string.pref_synchronize_all));
		mCheckPhotos.setChecked(Prefs.getBooleanProperty(this, R.string.pref_synchronize_photos));
		mCheckTexts.setChecked(Prefs.getBooleanProperty(this, R.string.pref_synchronize_notes));
		mCheckAudios.setChecked(Prefs.getBooleanProperty(this, R.string.pref_synchronize_audios));
		mCheckVideos.setChecked(Prefs.getBooleanProperty(this, R.string.pref_synchronize_videos));
		mCheckBuylists.setChecked(Prefs.getBooleanProperty(this, R.string.pref_synchronize_buylists));
		mCheckPaints.setChecked(Prefs.getBooleanProperty(this, R.string.pref_synchronize_paints));

		mCheckAutoSync.setChecked(Prefs.getBooleanProperty(this, R.string.pref_auto_sync));
		mCheckWifiOnly.setChecked(Prefs.getBooleanProperty(this, R.string.pref_sync_wifi_only));
	}

	/**
	 * Change time button click listener.
	 * 
	 * @param v
	 */
	public void onChangeTimeClick(View v) 
	{
		Bundle args = new Bundle();
		// Passes the current backup time so the time picker opens at it on first creation.
		args.putLong(Extras.REMINDER_TIMESTAMP, mBackupTime);
		showDialog(DialogUtils.DIALOG_SET_TIME, args);
	}

	/**
	 * Open remind settings activity.
	 * 
	 * @param v
	 */
	public void onRemindSettingsClick(View v) 
	{
		Intent intent = new Intent(SettingsActivity.this, MakeNoteRemindSettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * Choose location button click listener.
	 * 
	 * @param v
	 */
	public void onChooseLocationClick(View v) 
	{
		Toast.makeText(SettingsActivity.this, "onChooseLocationClick", Toast.LENGTH_LONG).show();
		Cursor c = managedQuery(NotepadContract.Notes.CONTENT_URI, BaseNotesCursorAdapter.AllNotesQuery.PROJECTION, null, null, null);
		if(c.moveToFirst()) {
			c.getString(2);
		}
		toString();
	}

	/**
	 * Save button click listener.
	 * 
	 * @param v
	 */
	public void onSaveClick(View v) 
	{
		saveSettings();
		// Called after saveSettings, so it runs once the new schedule values are already in Prefs.
		BackupUtils.prepareNextBackup();
		Toast.makeText(this, R.string.text_settings_saved, Toast.LENGTH_LONG).show();
	}

	/**
	 * Export button click listener.
	 * 
	 * @param v
	 */
	public void onExportClick(View v) 
	{
		// The progress dialog stays up until mResultReceiver dismisses it for a result.
		showDialog(DialogUtils.DIALOG_PROGRESS);
		Intent intent = new Intent(this, BackupService.class);
		intent.putExtra(Extras.BACKUP_ACTION, BackupService.ACTION_EXPORT);
		// The service reports its outcome through this receiver, using the RESULT_CODE_* values
		// handled below.
		intent.putExtra(BackupService.RESULT_RECEIVER, mResultReceiver);
		startService(intent);
	}

	/**
	 * Import button click listener.
	 * 
	 * @param v
	 */
	public void onImportClick(View v) {
		
		Prefs.getBooleanProperty(this, R.string.pref_backup_dropbox);
		Prefs.getBooleanProperty(this, R.string.pref_backup_sdcard);
		
		// This always sets the SD card as the source before showing the confirmation dialog.
		mImportPlace = BackupService.IMPORT_FROM_SDCARD;
		showDialog(DialogUtils.DIALOG_BACKUP_IMPORT);
	}

	/**
	 * Time select callback.
	 */
	public void onDateSet(DateSlider view, Calendar selectedDate) 
	{
		// Updates only the field and its label. Nothing reaches Prefs until Save is pressed.
		mBackupTime = selectedDate.getTimeInMillis();
		mTextTime.setText(UiUtils.getCreationTimeStr(mBackupTime));
	}

	/**
	 * Result receiver of import and export tasks. They run on the service's own thread, so the
	 * Handler brings their results to the main thread.
	 */
	private ResultReceiver mResultReceiver = new ResultReceiver(new Handler()) 
	{
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) 
		{
			// The progress dialog is dismissed for every result code, even one not listed below,
			// which shows no toast.
			dismissDialog(DialogUtils.DIALOG_PROGRESS);
			switch (resultCode) 
			{
			case BackupService.RESULT_CODE_EXPORT_SUCCESS: // export succeeded
				Toast.makeText(SettingsActivity.this, R.string.text_backup_export_finished,
						Toast.LENGTH_LONG).show();
				// Only a successful export records the last sync time, using the time the result
				// arrived.
				Prefs.setLongProperty(SettingsActivity.this, R.string.pref_last_dbx_sync_time,
						System.currentTimeMillis());
				break;
			case BackupService.RESULT_CODE_IMPORT_SUCCESS: // import succeeded
				Toast.makeText(SettingsActivity.this, R.string.text_backup_import_finished,
						Toast.LENGTH_LONG).show();
				break;
			case BackupService.RESULT_CODE_EXPORT_ERROR: // export failed
				Toast.makeText(SettingsActivity.this, R.string.text_backup_export_error,
						Toast.LENGTH_LONG).show();
				break;
			case BackupService.RESULT_CODE_IMPORT_ERROR: // import failed
				Toast.makeText(SettingsActivity.this, R.string.text_backup_import_error,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	private ResultReceiver mDropboxResultReceiver = new ResultReceiver(null) 
	{

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) 
		{
			dismissDialog(DialogUtils.DIALOG_PROGRESS);
			switch (resultCode) 
			{
			case 1:
				Toast.makeText(SettingsActivity.this, R.string.text_backup_export_finished,
						Toast.LENGTH_LONG).show();
				Prefs.setLongProperty(SettingsActivity.this, R.string.pref_last_dbx_sync_time,
						System.currentTimeMillis());
				break;
			case 2:
				Toast.makeText(SettingsActivity.this, R.string.text_backup_import_finished,
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(SettingsActivity.this, R.string.text_backup_export_error,
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(SettingsActivity.this, R.string.text_backup_import_error,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
		
	};

	@Override
	public void onBackupImportDialogOkClick() 
	{
		// Like onExportClick, but it also sends the import source chosen in onImportClick.
		showDialog(DialogUtils.DIALOG_PROGRESS);
		Intent i = new Intent(this, BackupService.class);
		i.putExtra(Extras.BACKUP_ACTION, BackupService.ACTION_IMPORT);
		i.putExtra(Extras.IMPORT_FROM, mImportPlace);
		i.putExtra(BackupService.RESULT_RECEIVER, mResultReceiver);
		startService(i);
	}

	@Override
	public void onImportLocationDialogChosen(int importType) {
		// Shows the import confirmation dialog again, whose OK button leads to
		// onBackupImportDialogOkClick.
		showDialog(DialogUtils.DIALOG_BACKUP_IMPORT);
	}

}
