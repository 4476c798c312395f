/*
 * Runs the main notes screen. A CursorLoader reads non-deleted notes from the provider's
 * reminders-notes URI, filtered by the current type (mTypeId), the folder (mFolderId, taken from
 * the launch intent) and an optional title search, and each finished load puts a fresh
 * AllNotesCursorAdapter on the list. A sliding menu holds one fragment per content type plus
 * folders and trash entries, and its buttons open the note editors. A long tap stores the note in
 * mSelectedNoteInfo and opens an action dialog; its handlers and the managed dialogs they open
 * read that shared field. The first start seeds defaults and schedules backup and reminders, and
 * Dropbox sync runs in a service that reports back through a ResultReceiver.
 */
package com.dorlezo.notepad.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.dropbox.client2.session.TokenPair;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.dorlezo.notepad.ColorPickerAdapter;
import com.dorlezo.notepad.NotepadApp;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.Consts;
import com.dorlezo.notepad.model.LongTapActionItem;
import com.dorlezo.notepad.model.NoteBaseInfo;
import com.dorlezo.notepad.model.NotificationItem;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.service.BannerApiHelper;
import com.dorlezo.notepad.service.DropboxSyncService;
import com.dorlezo.notepad.service.RequestService;
import com.dorlezo.notepad.ui.MoveToFolderAdapter.OnMoveToFolderClickListener;
import com.dorlezo.notepad.ui.folders.FoldersActivity;
import com.dorlezo.notepad.ui.folders.FoldersCursorAdapter;
import com.dorlezo.notepad.ui.fragments.ContentItemFragment;
import com.dorlezo.notepad.ui.notes.audio.AudioNoteActivity;
import com.dorlezo.notepad.ui.notes.buylist.BuylistActivity;
import com.dorlezo.notepad.ui.notes.photo.PhotoNoteActivity;
import com.dorlezo.notepad.ui.notes.photo.PhotosPagerAdapter;
import com.dorlezo.notepad.ui.notes.picture.DrawNoteActivity;
import com.dorlezo.notepad.ui.notes.text.TextNoteActivity;
import com.dorlezo.notepad.ui.notes.video.VideoNoteActivity;
import com.dorlezo.notepad.ui.settings.ChooseSettingsActivity;
import com.dorlezo.notepad.ui.trash.TrashActivity;
import com.dorlezo.notepad.utils.BackupUtils;
import com.dorlezo.notepad.utils.BannerHelper;
import com.dorlezo.notepad.utils.BitmapUtils;
import com.dorlezo.notepad.utils.Connectivity;
import com.dorlezo.notepad.utils.DbUtils;
import com.dorlezo.notepad.utils.DbxAccountManager;
import com.dorlezo.notepad.utils.DetachableResultReceiver;
import com.dorlezo.notepad.utils.DialogUtils;
import com.dorlezo.notepad.utils.DialogUtils.MoveNoteToTrastDialogClickListener;
import com.dorlezo.notepad.utils.DialogUtils.SetPasswordDialogClickListener;
import com.dorlezo.notepad.utils.Extras;
import com.dorlezo.notepad.utils.MakeNoteRemindUtils;
import com.dorlezo.notepad.utils.NotificationUtils;
import com.dorlezo.notepad.utils.Prefs;
import com.dorlezo.notepad.utils.ShortcutHelper;
import com.dorlezo.notepad.utils.UiUtils;
import com.dorlezo.notepad.utils.ValidationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import net.londatiga.android.ActionItem;
import net.londatiga.android.ActionItemTextModel;
import net.londatiga.android.QuickAction;
import net.londatiga.android.QuickAction.OnActionItemClickListener;

/**
 * The activity itself is the notes loader callback and the listener for most of its dialogs, so
 * DialogUtils factories receive this as their listener. The folder loaders, the popups and several
 * dialogs use separate anonymous listeners declared as fields below.
 */
public class HomeActivity extends SlidingFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        BaseNotesCursorAdapter.OnListItemClickListener, DialogUtils.NewFolderDialogClickListener,
        DialogUtils.InputPasswordDialogClickListener, DialogUtils.NoteActionChooseListener,
        DialogUtils.BannerClickListener, DetachableResultReceiver.Receiver, DialogUtils.RateClickListener,
        DialogUtils.ColorChooseListener, DialogUtils.RecommendClickListener {

    /**
     * Used both for new notes and for opening existing ones in openNote, so onActivityResult
     * refreshes the list the same way after either, when the editor returns RESULT_OK.
     */
    public static final int REQUEST_CODE_NEW_NOTE = 100;
    private static final int REQUEST_CODE_TRASH = 101;
    private static final int REQUEST_CODE_FOLDERS = 102;
    private static final int REQUEST_LINK_TO_DROPBOX = 103;

    /**
     * Loader ids. LOADER_NOTES is served by this activity, LOADER_FOLDERS by mLoaderFolders and
     * LOADER_CREATE_FOLDER by mLoaderCreateFolder, and each id must stay paired with the same
     * callbacks.
     */
    private static final int LOADER_NOTES = 0;
    private static final int LOADER_FOLDERS = 1;
    private static final int LOADER_CREATE_FOLDER = 2;
    
    private SlidingMenu mSlidingMenu;
    
    private EditText mEditActionSearch;
    private ListView mListView;
    private TextView mTextNotesCount;
    private TextView mTextEmpty;
    /**
     * Replaced on every notes load. It is null until the first load finishes, which is why
     * onResume and the sync receiver check it before use.
     */
    private AllNotesCursorAdapter mAdapter;
    private CheckBox mCheckDontRemind;
    
    /**
     * Content type filter: 0 means all types, and a positive value adds a type clause to the
     * query. It is set from the sliding menu and reset to 0 by back.
     */
    private int mTypeId;
    /**
     * Folder filter from the launch extras. 0 means the top-level screen; a non-zero value hides
     * the menu button, shows the folder name and makes back return RESULT_OK instead of asking to
     * quit.
     */
    private int mFolderId;
    private String mFolderName;
    /**
     * Set when Dropbox linking starts. onResume clears it and starts the sync once the account is
     * connected, so one sync follows one link.
     */
    private boolean mStartDbExportNow;
    
    private QuickAction mQuickAction;
    private QuickAction mQuickActionSort;
    private QuickAction mQuickActionListItem;
    
    /**
     * True while the list shows search results. It picks the empty-list text and makes the first
     * back press reload without the search string.
     */
    private boolean mSearchInProgress;
    
    /**
     * The note last long-tapped. The action handlers and the colour, delete, date, password and
     * move dialogs read it, so it must be set before any of them is shown.
     */
    private NoteBaseInfo mSelectedNoteInfo;
    
    private LinearLayout mLayoutContents;
    
    /**
     * Index i holds the fragment for type i + 1, matching the order of the content_types array.
     */
    private ArrayList<ContentItemFragment> mContentFragments = new ArrayList<ContentItemFragment>();
    private ContentItemFragment mFragmentFolders;
    private ContentItemFragment mFragmentTrash;
    
    /**
     * Filled by mLoaderCreateFolder and checked by the new-folder dialog for duplicates. It is
     * cleared after a folder is created or the dialog is cancelled, so the next load starts from
     * an empty list.
     */
    private ArrayList<String> mExistingFoldersNames = new ArrayList<String>(); 
    
    private TextView mTextDropboxStatus;
    private ImageView mImageSelectedFolder;
    
    /**
     * Guards mLoaderCreateFolder so that only the load started by the add-folder button collects
     * names and opens the dialog; later reloads of the same loader are ignored.
     */
    private boolean mCreateFolderNow;
    
    /**
     * Action ids reuse values across groups: ID_SHARE and ID_SETTINGS are both 2, and
     * ID_FRIEND_SHARE and ID_EDIT are both 1. This works because each group is handled by its own
     * listener, but ids within one group must stay distinct.
     */
    private static final int ID_SHARE = 2;
    private static final int ID_NOTIFICATION = 8;
    private static final int ID_RECOMMEND = 9;
    private static final int ID_DELETE = 10;
    private static final int ID_FRIEND_SHARE = 1;
    private static final int ID_SETTINGS = 2;
    
    private static final int ID_EDIT = 1;
    private static final int ID_FOLDER = 6;
    private static final int ID_REMIND = 4;
    private static final int ID_SHORTCUT = 7;
    private static final int ID_PASSWORD = 5;
    private static final int ID_BG_COLOR = 3;
    
    /**
     * Sort ids for mQuickActionSort. Each maps to an ORDER BY string in
     * mQuickActionSortItemOnClickListener.
     */
    private static final int ID_SORT_BY_NAME = 2;
    private static final int ID_SORT_BY_DATE = 1;
    private static final int ID_SORT_BY_TYPE = 3;

    /**
     * Folder rows from mLoaderFolders. They are handed to the move-to-folder adapter in
     * onPrepareDialog and requeried after a move so the dialog reflects the change.
     */
    private Cursor mCursorFolders;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        
        // The banner request is made on every start; a STATUS_OK result reaching onReceiveResult
        // below triggers the banner image fetch.
        BannerApiHelper bah = new BannerApiHelper(this, this);
        bah.getBanner();
        
        // Extras are read before initialActionBar, because findActionBarViews branches on
        // mFolderId and mFolderName.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
        	mFolderId = extras.getInt(Extras.FOLDER_ID);
        	mFolderName = extras.getString(Extras.FOLDER_NAME);
        }
        
        // The preference stays false until the first-run block below stores true, so despite its
        // key it marks that first-run setup has already been done.
        boolean isNotFirstRun = Prefs.getBooleanProperty(this, R.string.key_first_run, false);
        if(!isNotFirstRun){
            NotepadApp.fillDatabaseDefaultValues();
            // On the first start the app folder on external storage is emptied; see
            // deleteAppFolder for what is removed.
            deleteAppFolder();
            configureBackup();
            configureMakeNoteRemind();
            Prefs.setBooleanProperty(this, R.string.key_first_run, true);
            // The run counter starts at 1 here and grows by one on each later start, so
            // showRateDialog sees 1, 2, 3 and so on.
            Prefs.setIntProperty(this, R.string.pref_run_number, 1);
            Prefs.setBooleanProperty(this, R.string.pref_show_rate_dialog, true);
            Prefs.setBooleanProperty(this, R.string.pref_show_recommend_dialog, true);
        }else{
            // on every app run except 1st one
            int num = Prefs.getIntProperty(this, R.string.pref_run_number);
            // Pre-increment stores the new count. A stored 4 becomes 5, which makes this the fifth
            // run and triggers the rate dialog in showRateDialog.
            Prefs.setIntProperty(this, R.string.pref_run_number, ++num);
            
            // Dropbox auto synchronization on app start (if auto synchronization is enabled)
            boolean doAutoSync = Prefs.getBooleanProperty(this, R.string.pref_auto_sync);
            if(doAutoSync){
                // Passing false shows the progress dialog and receives the result, unlike the
                // quiet sync on quit.
                launchDropboxSyncService(false);
            }
            
            // make note reminder is configured if it is not set yet
            if(Prefs.getLongProperty(this, R.string.key_make_note_remind_time) == 0){
                configureMakeNoteRemind();
            }
        }
        
        // Order matters here. initialSlideMenu sets mSlidingMenu and inflates the menu layout
        // before addSlidingMenuContentTypes looks up its container, and the quick-action popups
        // must exist before their buttons are tapped.
        initViews();
        initialActionBar();
        initialSlideMenu();
        addSlidingMenuContentTypes();
        initQuickActions();
        initSortQuickActions();
        
        loadAds();
    }
    
	/**
	 * Emulators and the one listed device receive test ads; other devices receive regular ones.
	 */
	private void loadAds() {
		AdView adView = (AdView) findViewById(R.id.adView);
		
		AdRequest adRequest = new AdRequest.Builder()
		    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)       // All emulators
		    .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
		    .build();
		
		adView.loadAd(adRequest);		
	}

	@Override
    protected void onResume() {
    	super.onResume();

    	// Requery pulls in changes made while another screen was in front; mAdapter is null before
    	// the first load.
    	if(mAdapter!=null){
    		mAdapter.getCursor().requery();
    	}
    	
    	// in case of dropbox authentication succeed
    	if (DbxAccountManager.getInstance(this).getSession().authenticationSuccessful()) {
    		try {
                // MANDATORY call to complete auth. Sets the access token on the session
    			DbxAccountManager.getInstance(this).getSession().finishAuthentication();   			
                TokenPair tokens = DbxAccountManager.getInstance(this).getSession().getAccessTokenPair();

                DbxAccountManager.getInstance(this).storeKeys(tokens.key, tokens.secret);
                DbxAccountManager.getInstance(this).setConnected(true);

            } catch (IllegalStateException e) {}
        }
    	
    	long lastDbxSyncTime = Prefs.getLongProperty(this, R.string.pref_last_dbx_sync_time);
    	// The last sync time is shown only when a sync was recorded and the account is still
    	// connected; otherwise the prompt to synchronise is shown.
    	if(lastDbxSyncTime > 0 && DbxAccountManager.getInstance(this).isConnected()){
    		mTextDropboxStatus.setText(getString(R.string.text_last_synchronization) + "\n" + UiUtils.getCreationDateStr(lastDbxSyncTime) 
    				+ " " + UiUtils.getCreationTimeStr(lastDbxSyncTime));
    	}else{
    		mTextDropboxStatus.setText(R.string.text_synchronize_with_dropbox);
    	}
    	
    	// Clearing the flag first means the pending sync runs once, on the first resume after
    	// linking succeeds.
    	if(mStartDbExportNow && DbxAccountManager.getInstance(this).isConnected()){
    		mStartDbExportNow = false;
		    launchDropboxSyncService(false);
    	}
	}

	/**
	 * Back unwinds the screen in steps: it first drops a search, then a type filter, and only then
	 * leaves. Example: after searching inside type 3, the first press reloads type 3 unfiltered,
	 * the second reloads all types, and the third quits or returns from the folder.
	 */
	@Override
	public void onBackPressed() {
		if(mSearchInProgress){
			mSearchInProgress = false;
			// Null args mean onCreateLoader gets no search string, while mTypeId and mFolderId
			// still apply.
			getSupportLoaderManager().restartLoader(LOADER_NOTES, null, this);
		}else if(mTypeId > 0){
			mTypeId = 0;
			getSupportLoaderManager().restartLoader(LOADER_NOTES, null, this);
		}else{
			if(mFolderId != 0){
				// A folder screen sets RESULT_OK before closing. The top-level screen instead
				// shows the quit banner, whose quit button ends in onBannerQuitClick.
				setResult(RESULT_OK);
				super.onBackPressed();	
			}else{
				// show dialog asking if user wants to quit from app
				showDialog(DialogUtils.DIALOG_BANNER);
			}
		}
	}
	
    /**
     * The reminder menu uses each entry's index as its item id and order. onContextItemSelected
     * uses that id as an index into NotificationUtils.REMINDER_INTERVALS, so the string array and
     * the intervals array must match in order and length.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.text_remind));
        String[] plans = getResources().getStringArray(R.array.reminder_intervals);
        for (int i = 0; i < plans.length; i++) {
            menu.add(Menu.NONE, i, i, plans[i]);
        }
    }
    
	/**
	 * Creates the app folder on external storage if needed, then deletes each entry directly
	 * inside it. File.delete removes files and empty directories only, so non-empty subfolders
	 * remain, and the folder itself is kept.
	 */
	private void deleteAppFolder() {
		  File appFolder = new File(Environment.getExternalStorageDirectory() + "/Notepad_2.0/");
		  if (!appFolder.exists()) {
			  appFolder.mkdirs();
		  }

		  if (appFolder.isDirectory()) {
		    String[] children = appFolder.list();
		    for (int i = 0; i < children.length; i++) {
		        new File(appFolder, children[i]).delete();
		    }
		  }              
	}

	/**
	 * Reopens the menu after a configuration change if it was open, so rotating the device does
	 * not leave it half-shown.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mSlidingMenu.isBehindShowing()) {
            mSlidingMenu.showBehind();
        }
    }    

    /**
     * The same empty view is the list's empty view and mTextEmpty, whose text onLoadFinished sets
     * according to the current filter.
     */
    private void initViews() {
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setEmptyView(findViewById(android.R.id.empty));
        
        mTextNotesCount = (TextView) findViewById(R.id.text_notes_count);
        mTextEmpty = (TextView) findViewById(android.R.id.empty);
        
        mCheckDontRemind = (CheckBox) findViewById(R.id.check_dont_remind);
        // The checkbox is the inverse of the preference: ticking it turns the rate dialog off.
        mCheckDontRemind.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Prefs.setBooleanProperty(HomeActivity.this, R.string.pref_show_rate_dialog, !isChecked);
			}
		});
        
        // Runs after onCreate has already updated the run counter, so it sees the current run
        // number.
        showRateDialog();
        
        // The notes loader starts here with no search string, and its result arrives in
        // onLoadFinished.
        getSupportLoaderManager().initLoader(LOADER_NOTES, null, HomeActivity.this);        
    }
    
    /**
     * Shows the rate prompt every fifth run and the recommend prompt every fourteenth run, each
     * only while it is still enabled. Example: runs 5, 10 and 15 show the rate prompt, runs 14 and
     * 28 show the recommend prompt, and run 70 shows both.
     */
    private void showRateDialog() {
    	int runCount = Prefs.getIntProperty(this, R.string.pref_run_number);
    	boolean showRate = Prefs.getBooleanProperty(this, R.string.pref_show_rate_dialog);
    	boolean showRecommend = Prefs.getBooleanProperty(this, R.string.pref_show_recommend_dialog);
    	if(showRate && runCount % 5 == 0){
    		showDialog(DialogUtils.DIALOG_RATE);
    	}
    	
    	if(showRecommend && runCount % 14 == 0){
    		showDialog(DialogUtils.DIALOG_RECOMMEND);
    	}    	
    }

    /**
     * Fragments are added in menu order: one per content type with typeId i + 1, then folders,
     * then trash. All go into the layout_contents container of the menu built in initialSlideMenu.
     */
    private void addSlidingMenuContentTypes() {
        mLayoutContents = (LinearLayout) mSlidingMenu.getRootView().findViewById(R.id.layout_contents);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < getResources().getStringArray(R.array.content_types).length; i++) {
            int typeId = i + 1;
            ContentItemFragment fragment = ContentItemFragment.newInstance(typeId);
            mContentFragments.add(fragment);
            ft.add(mLayoutContents.getId(), fragment);

        }
        mFragmentFolders = ContentItemFragment.newInstance(Consts.SLIDING_MENU_CONTENT_FOLDERS);
        ft.add(mLayoutContents.getId(), mFragmentFolders);
        mFragmentTrash = ContentItemFragment.newInstance(Consts.SLIDING_MENU_CONTENT_TRASH);
        ft.add(mLayoutContents.getId(), mFragmentTrash);
        
        // commit only schedules the transaction. The fragment views exist only after it runs, so
        // their click listeners are attached later in onAttachedToWindow.
        ft.commit();
    }
    
    /**
     * Managed dialogs are built once per id and reused until removeDialog. Any dialog whose
     * content comes from args or mSelectedNoteInfo at build time must therefore be removed before
     * it is shown for another note; setup needed on every show lives in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
            case DialogUtils.DIALOG_CREATE_FOLDER:
            	dialog = DialogUtils.createNewFolderDialog(this, this);
                break;
            case DialogUtils.DIALOG_INPUT_PASSWORD:
            	if(args != null){
	            	NoteBaseInfo noteInfo = args.getParcelable(Extras.NOTE_INFO);
	            	boolean deletingNote = args.getBoolean(Extras.DELETING_NOTE);
					dialog = DialogUtils.createInputPasswordDialog(this, noteInfo, deletingNote, this);
					break;
            	}
            case DialogUtils.DIALOG_SET_PASSWORD:
            	dialog = DialogUtils.createSetPasswordDialog(this, mSetPasswordDialogListener);                
            	break;
            case DialogUtils.DIALOG_CONFIRM_DELETE_NOTE:
            	dialog = DialogUtils.createMoveNoteToTrashDialog(this, mDeleteNoteDialogListener, mSelectedNoteInfo.getNoteId());           	
            	break;
            case DialogUtils.DIALOG_SET_DATE_TIME:
            	// The picker starts at the selected note's current reminder time.
            	// onContextItemSelected removes this dialog before showing it, so it is rebuilt
            	// for each note.
            	dialog = DialogUtils.createDateTimePickerDialog(this, mDateTimeSetListener, mSelectedNoteInfo.getReminderTime());
            	break;
            case DialogUtils.DIALOG_COLOR_PICKER:
            	dialog = DialogUtils.createColorPickDialog(this, this);
            	break;
            case DialogUtils.DIALOG_PROGRESS:
            	dialog = DialogUtils.createProgressDialog(this);
            	break;
            case DialogUtils.DIALOG_NOTE_LONG_TAP:
            	dialog = DialogUtils.createNoteLongTapDialog(this, this);
            	break;
            case DialogUtils.DIALOG_MOVE_TO_FOLDER:
            	dialog = DialogUtils.createMoveToFolderDialog(this);
            	break;
            case DialogUtils.DIALOG_BANNER:
            	dialog = DialogUtils.createBannerDialog(this, this);
            	break;
            case DialogUtils.DIALOG_RATE:
            	dialog = DialogUtils.createRateDialog(this, this);
            	break;
            case DialogUtils.DIALOG_RECOMMEND:
            	dialog = DialogUtils.createRecommendDialog(this, this);
            	break;
            default:
                // Unknown ids go to the platform default, which returns null.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Runs before every show, so state that changes between shows is rebound here rather than in
     * onCreateDialog: the typed folder name, the note's colour, the action list and the folder
     * cursor.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog, Bundle args) {
        switch (id) {
            case DialogUtils.DIALOG_CREATE_FOLDER:
                EditText editFolderName = (EditText) dialog.findViewById(R.id.edit_folder_name);                
                // Clears the name typed last time, since the same dialog instance may be reused.
                editFolderName.setText("");             
                break;
        	case DialogUtils.DIALOG_COLOR_PICKER:
        		// A new adapter on each show marks the selected note's current background colour,
        		// and a tap passes the chosen item to onColorChosen.
        		final ColorPickerAdapter colorAdapter = new ColorPickerAdapter(this, BG_COLORS_IDS, mSelectedNoteInfo.getBgColor());
				ListView listColors = (ListView) dialog.findViewById(R.id.list_colors);
				listColors.setAdapter(colorAdapter);	
				listColors.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						onColorChosen(ColorPickerAdapter.COLOR_PICK_BG, colorAdapter.getItem(position));
					}
				});
				break;
        	case DialogUtils.DIALOG_NOTE_LONG_TAP:
        		if(args != null){
        			// The action list comes from the args given by onListItemLongClick, so it
        			// matches the note that was long-tapped.
        			ArrayList<LongTapActionItem> items = args.getParcelableArrayList(Extras.ACTION_ITEMS);
        			LongTapActionAdapter adapter = new LongTapActionAdapter(this, items);        			
        			final ListView listActions = (ListView) dialog.findViewById(R.id.list_actions);
        			listActions.setAdapter(adapter);
        			listActions.setOnItemClickListener(new OnItemClickListener() {
        				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							LongTapActionItem action = (LongTapActionItem) listActions.getAdapter().getItem(position);
							onNoteActionChosen(action.getActionId());
        				}
        			});
        		}
        		break;
        	case DialogUtils.DIALOG_MOVE_TO_FOLDER:        		
				// Built from the cursor delivered by mLoaderFolders. The note's current folder is
				// passed so the adapter can mark it.
				MoveToFolderAdapter adapter = new MoveToFolderAdapter(this, mCursorFolders, 
						mListenerMoveToFolder, mSelectedNoteInfo.getFolderId());
        		ListView listFolders = (ListView) dialog.findViewById(android.R.id.list);
        		listFolders.setEmptyView(dialog.findViewById(android.R.id.empty));
        		listFolders.setAdapter(adapter);
        		
        		ImageButton buttonAddFolder = (ImageButton) dialog.findViewById(R.id.button_add_folder);
        		// The add button closes this dialog and starts the folder-name flow through
        		// mListenerButtonAddFolder.
        		buttonAddFolder.setOnClickListener(mListenerButtonAddFolder);
        		break;
        	default:
        		break;
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Listeners are attached here because they need each fragment's getView, and the fragments
     * added in onCreate are only committed, not yet created, when onCreate returns.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setContentFragmentsClickListeners();
    }

    private void setContentFragmentsClickListeners() {
        for (int i = 0; i < getResources().getStringArray(R.array.content_types).length; i++) {
            final int typeId = i + 1;
            mContentFragments.get(i).getView().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps act only while the menu is open. A type tap drops any search, sets the
                    // type filter and reloads; onLoadFinished then slides the menu closed with
                    // showAbove.
                    if (mSlidingMenu.isBehindShowing()) {
                        mSearchInProgress = false;
                        Bundle args = new Bundle();
                        mTypeId = typeId;                        
                        // The empty bundle carries no search string, so the reload filters by type
                        // and folder only.
                        getSupportLoaderManager().restartLoader(LOADER_NOTES, args, HomeActivity.this);                                                
                    }
                }
            });
        }
        
        mFragmentFolders.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSlidingMenu.isBehindShowing()) {
                    // Folders and trash are separate screens started for a result.
                    // onActivityResult refreshes the menu data and the list when they return
                    // RESULT_OK, and the menu is closed right away.
                    Intent intent = new Intent(HomeActivity.this, FoldersActivity.class);										
                    startActivityForResult(intent, REQUEST_CODE_FOLDERS);
                    mSlidingMenu.showAbove();
                }                               
            }
        });
        mFragmentTrash.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSlidingMenu.isBehindShowing()) {
                    Intent intent = new Intent(HomeActivity.this, TrashActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_TRASH);
                    mSlidingMenu.showAbove();
                }
            }
        });
    }

    /**
     * Overflow popup with sharing the app and settings, handled by mQuickActionClickListener.
     */
    private void initQuickActions() {
        ActionItemTextModel actionTextDescriptor = new ActionItemTextModel(android.R.color.black, 18,
                ActionItemTextModel.WITH_SEPARATOR, 250);

        ActionItem shareItem = new ActionItem(ID_FRIEND_SHARE, getString(R.string.text_quickaction_home_share), actionTextDescriptor, null);
        ActionItem settingsItem = new ActionItem(ID_SETTINGS, getString(R.string.text_quickaction_home_settings), actionTextDescriptor, null);
        
        mQuickAction = new QuickAction(this, R.drawable.popup_white);
        mQuickAction.addActionItem(shareItem);
        mQuickAction.addActionItem(settingsItem);
        mQuickAction.setOnActionItemClickListener(mQuickActionClickListener);
    }
    
    /**
     * Sort popup. mQuickActionSortItemOnClickListener turns the chosen id into an ORDER BY string.
     */
    private void initSortQuickActions() {
        ActionItemTextModel actionTextDescriptor = new ActionItemTextModel(android.R.color.black, 18,
                ActionItemTextModel.WITH_SEPARATOR, 250);        

        ActionItem dateItem = new ActionItem(ID_SORT_BY_DATE, getString(R.string.text_sort_by_date), actionTextDescriptor, null);
        ActionItem nameItem = new ActionItem(ID_SORT_BY_NAME, getString(R.string.text_sort_by_name), actionTextDescriptor, null);
        ActionItem typeItem = new ActionItem(ID_SORT_BY_TYPE, getString(R.string.text_sort_by_type), actionTextDescriptor, null);

        mQuickActionSort = new QuickAction(this, R.drawable.popup_white);
        mQuickActionSort.addActionItem(dateItem);
        mQuickActionSort.addActionItem(nameItem);
        mQuickActionSort.addActionItem(typeItem);
        mQuickActionSort.setOnActionItemClickListener(mQuickActionSortItemOnClickListener);
    }

    /**
     * Builds a popup listing each folder from the cursor, reading the id from column 0 and the
     * name from column 1; the note's current folder gets the selected icon. Choosing the current
     * folder moves the note out to folder 0, and any other choice moves it there. Example: a note
     * in folder 4 tapped on folder 4 ends in folder 0, and tapped on 7 ends in 7.
     */
    private void showFoldersQuickAction(View v, Cursor cursor, final int noteId, final int noteFolderId) {
        ActionItemTextModel actionTextDescriptor = new ActionItemTextModel(android.R.color.black, 18,
                ActionItemTextModel.NO_SEPARATOR_NEED);

        QuickAction quickActionFolders = new QuickAction(this, R.drawable.popup_white);
        
        // The cursor is walked from its first row, so its position on entry does not matter.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int folderId = cursor.getInt(0);
            String folderName = cursor.getString(1);
            boolean isSelected = cursor.getInt(0) == noteFolderId ? true : false;

            Drawable drawable = isSelected ? getResources().getDrawable(R.drawable.image_folder_selected)
                    : getResources().getDrawable(R.drawable.image_folder_unselected);

            ActionItem actionItem = new ActionItem(folderId, folderName, actionTextDescriptor, drawable);            
            quickActionFolders.addActionItem(actionItem);
            
            cursor.moveToNext();
        }
        quickActionFolders.setOnActionItemClickListener(new OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
            	if(noteFolderId == actionId){
            		DbUtils.changeNoteFolder(noteId, 0);
            	}else{
            		DbUtils.changeNoteFolder(noteId, actionId);
            	}                            	
            	// The list is requeried 200 ms after the folder change rather than at once.
            	new Handler().postDelayed(new Runnable() {
            		@Override
            		public void run() {
            			mAdapter.getCursor().requery();
            			mAdapter.notifyDataSetChanged();
            		}
            	}, 200);
            }
		});
        quickActionFolders.show(v, QuickAction.NO_ARROW_NEED, true);
    }
    
    /**
     * Sets up the menu that lies behind the content. Its layout must be set before
     * mTextDropboxStatus can be found in it, and onResume later replaces the default text with the
     * last sync time when there is one.
     */
    private void initialSlideMenu() {
        mSlidingMenu = getSlidingMenu();
        setBehindContentView(R.layout.layout_sliding_menu);
        mSlidingMenu.setBehindOffsetRes(R.dimen.actionbar_home_width);
        mSlidingMenu.setBehindScrollScale(2f);
        mSlidingMenu.setTouchModeAbove(1);
        mSlidingMenu.setTouchModeBehind(0);
        
        mTextDropboxStatus = (TextView) findViewById(R.id.text_dropbox_sync);
        mTextDropboxStatus.setText(R.string.text_synchronize_with_dropbox);
    }

    /**
     * Replaces the standard action bar with a custom layout, whose views findActionBarViews wires
     * up.
     */
    private void initialActionBar() {
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setCustomView(R.layout.layout_actionbar_home);
        View v = getSupportActionBar().getCustomView();        
        findActionBarViews(v);
    }

    private void findActionBarViews(View v) {
    	// On the top-level screen (mFolderId 0) the main button closes search and toggles the
    	// menu. Inside a folder the button is hidden and the folder name is shown with a leading
    	// backslash, so a folder named Work shows as \Work.
    	if(mFolderId == 0){
    		v.findViewById(R.id.layout_main_button).setOnClickListener(new OnClickListener() {				
    			@Override
    			public void onClick(View v) {
    				hideSearchPanel();
    				toggle();
    			}
    		});
    	}else{
    		v.findViewById(R.id.layout_main_button).setVisibility(View.GONE);
    		TextView textFolderName = (TextView) v.findViewById(R.id.text_folder_name);
    		textFolderName.setVisibility(View.VISIBLE);
    		textFolderName.setText("\\" + mFolderName);
    	}
        // The search button is a two-step toggle. The first tap shows and focuses the field; the
        // second searches when text was typed and hides the field either way.
        v.findViewById(R.id.button_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(mEditActionSearch.getVisibility()!=View.VISIBLE){
            		mEditActionSearch.setVisibility(View.VISIBLE);
            		mEditActionSearch.requestFocus();
            	}else{
            		// The text is read before hideSearchPanel clears the field, so the order of
            		// these calls matters.
            		String searchString = mEditActionSearch.getText().toString();
            		if(TextUtils.isEmpty(searchString)){
            			hideSearchPanel();
            		}else{
            			search(searchString);
            			hideSearchPanel();
            		}
            	}
            }
        });
        v.findViewById(R.id.button_owerflov).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	hideSearchPanel();                
                mQuickAction.show(v, QuickAction.NO_ARROW_NEED, false);
            }
        });
        mEditActionSearch = (EditText) v.findViewById(R.id.edit_search);
        // Gaining focus forces the soft keyboard open, and losing focus hides the field, so moving
        // focus elsewhere closes search.
        mEditActionSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					InputMethodManager inputMethodManager = 
							(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInputFromWindow(
							mEditActionSearch.getApplicationWindowToken(),
							InputMethodManager.SHOW_FORCED, 0);
				}else{
					mEditActionSearch.setVisibility(View.GONE);
				}
			}
		});
        mEditActionSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Send action runs a search. Returning true consumes every editor action,
				// so other actions do nothing.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
		        	String searchString = mEditActionSearch.getText().toString();		    		    
		    		hideSearchPanel();
		    		search(searchString);
		    	}
                return true;
			}
		});
    }

    /**
     * Hides the keyboard, clears the text and hides the field. It leaves mSearchInProgress
     * unchanged, so the results of a search stay on screen.
     */
    private void hideSearchPanel() {
    	InputMethodManager imm = 
    			(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditActionSearch.getWindowToken(), 0);
		mEditActionSearch.setText("");
		mEditActionSearch.setVisibility(View.GONE);
	}
	
    /**
     * The search runs within the current type and folder filters, since onCreateLoader still reads
     * mTypeId and mFolderId; restartLoader replaces the previous load.
     */
    private void search(String searchString) {
        Bundle args = new Bundle();
        args.putString(Extras.SEARCH_STRING, searchString);
        mSearchInProgress = true;
        getSupportLoaderManager().restartLoader(LOADER_NOTES, args, this);       
	}
    
	/**
	 * New-note buttons in the menu layout. Each acts only while the menu is open, starts its
	 * editor with REQUEST_CODE_NEW_NOTE so the list refreshes on RESULT_OK, and then closes the
	 * menu.
	 */
	public void onNewAudioNoteClick(View v) {	    
		if (mSlidingMenu.isBehindShowing()) {
            Intent intent = new Intent(this, AudioNoteActivity.class);
            startActivityForResult(intent, REQUEST_CODE_NEW_NOTE);
            showAbove();
        }       
	}
    public void onNewNoteClick(View v) {	    
	      if (mSlidingMenu.isBehindShowing()) {
	          Intent intent = new Intent(this, TextNoteActivity.class);
	          startActivityForResult(intent, REQUEST_CODE_NEW_NOTE);
	          showAbove();
	      }	       
	}
	
    public void onNewBuylistClick(View v) {	    
	      if (mSlidingMenu.isBehindShowing()) {
	          Intent intent = new Intent(this, BuylistActivity.class);
	          startActivityForResult(intent, REQUEST_CODE_NEW_NOTE);
	          showAbove();
	      }	       
	}
    
    public void onNewDrawNoteClick(View v) {	    
	      if (mSlidingMenu.isBehindShowing()) {
	          Intent intent = new Intent(this, DrawNoteActivity.class);
	          startActivityForResult(intent, REQUEST_CODE_NEW_NOTE);
	          showAbove();
	      }	       
	}
    
    
    public void onNewPhotoNoteClick(View v) {	    
        if (mSlidingMenu.isBehindShowing()) {
            Intent intent = new Intent(this, PhotoNoteActivity.class);
            startActivityForResult(intent, REQUEST_CODE_NEW_NOTE);
            showAbove();
        }
	}
    
    public void onNewVideoNoteClick(View v) {	    
	      if (mSlidingMenu.isBehindShowing()) {
	          Intent intent = new Intent(this, VideoNoteActivity.class);
	          startActivityForResult(intent, REQUEST_CODE_NEW_NOTE);
	          showAbove();
	      }	       
	}
	
    public void onDropboxClick(View v){    	
    	startDropboxManager();
    }
    
    /**
     * Without a connection it starts the Dropbox link and marks a pending sync, which onResume
     * runs after authentication. When already connected it syncs straight away with the progress
     * dialog.
     */
    public void startDropboxManager(){
    	if(!DbxAccountManager.getInstance(this).isConnected()){
	    	DbxAccountManager.getInstance(this).startLink();
	    	mStartDbExportNow = true;
    	}else{
    		launchDropboxSyncService(false);    		
    	}
    }
    
	/**
	 * An empty entry shows a prompt and returns false. Otherwise the result is an exact,
	 * case-sensitive comparison with the stored password, and on false the caller also shows its
	 * wrong-password message.
	 */
	private boolean isPasswordCorrect(String inputedPassword, String realPassword) {
    	boolean result = false;
    	if(TextUtils.isEmpty(inputedPassword)){
    		Toast.makeText(this, R.string.text_input_password, Toast.LENGTH_LONG).show();
    	}else{
    		result = inputedPassword.equals(realPassword);
    	}
    	return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After an editor or the trash returns RESULT_OK, the list and count are refreshed. After
		// the folders screen returns, each sliding-menu entry also updates its data, including
		// folders and trash.
		switch (requestCode) {
		case REQUEST_CODE_NEW_NOTE:
		case REQUEST_CODE_TRASH:
			if(resultCode == RESULT_OK){
				mAdapter.getCursor().requery();
				mAdapter.notifyDataSetChanged();
				updateNotesCount();
			}
			break;
		case REQUEST_CODE_FOLDERS:
			if(resultCode == RESULT_OK){
				for(ContentItemFragment cif : mContentFragments){
					cif.updateData();
				}
				mAdapter.getCursor().requery();
				mAdapter.notifyDataSetChanged();	
				
				mFragmentFolders.updateData();
				mFragmentTrash.updateData();
				
				updateNotesCount();
			}
			break;
		case REQUEST_LINK_TO_DROPBOX:
			if(resultCode == RESULT_OK){
				// A successful link result starts a sync with progress.
				launchDropboxSyncService(false);
			}else{
				toString();
			}
			break;
		default:
			break;
		}
	}
	
    /**
     * Builds the WHERE clause in the same order as createNotesQuerySelectionArgs adds values, so
     * placeholders and args pair up. Example: type 3, folder 0 and search milk give "is_deleted=?
     * AND type=? AND notes.title LIKE ?" with args "0", "3" and "%milk%".
     */
    private String createNotesQuerySelection(int typeId, int folderId, String searchString){
    	String selection = "";
    	selection += "is_deleted=?";
    	if(typeId >0){
    		selection += " AND type=?";
    	}
    	if(folderId >0){
    		selection += " AND folder=?";
    	}
    	if(!TextUtils.isEmpty(searchString)){
    		selection += " AND notes.title LIKE ?";
    	}
    	if(selection.length() <= 0){
    		selection = null;
    	}
    	return selection;
    }
    
    private String[] createNotesQuerySelectionArgs(int typeId, int folderId, String searchString){
    	ArrayList<String> args = new ArrayList<String>();
    	// The first arg "0" matches is_deleted=?, so only notes outside the trash are listed. A
    	// search string is wrapped in % so that it matches anywhere in the title.
    	args.add("0");
    	if(typeId > 0){
    		args.add(String.valueOf(typeId));
    	}
    	if(folderId >0){
    		args.add(String.valueOf(folderId));
    	}
    	if(!TextUtils.isEmpty(searchString)){
    		args.add("%"+searchString+"%");
    	}
    	return args.size() > 0 ? args.toArray(new String[args.size()]) : null;
    }
    
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String searchString = null;
        if(args != null){
            searchString = args.getString(Extras.SEARCH_STRING);
        }
        // The sort order is a raw ORDER BY string stored by the sort popup; an empty or missing
        // value falls back to newest first.
        String sortOrder = Prefs.getStringProperty(this, R.string.key_sort_type);
        if(TextUtils.isEmpty(sortOrder)){
            sortOrder = "creation_date DESC";                    
        }		
        String selection = createNotesQuerySelection(mTypeId,mFolderId,searchString);
        String[] selectionArgs = createNotesQuerySelectionArgs(mTypeId,mFolderId,searchString);
        
        // The query uses the reminders-notes URI with the adapter's projection, so column order is
        // set by BaseNotesCursorAdapter.AllNotesRemindersQuery.
        return new CursorLoader(this, 
                                NotepadContract.Reminders.buildRemindersNotesUri(), 
                                BaseNotesCursorAdapter.AllNotesRemindersQuery.PROJECTION, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // creating an adapter for the loaded notes
		mAdapter = new AllNotesCursorAdapter(this, cursor, this);       
		mListView.setAdapter(mAdapter);
        // The count shown is the adapter's row count, so it reflects the active filters and
        // search.
        updateNotesCount();
        
        // Closing the menu here means a type tap in the menu ends with its results in front.
        mSlidingMenu.showAbove();
        
        // The empty text follows a priority: search first, then type filter, then none. Example: a
        // search while type 2 is selected with no matches shows the no-search-results text.
        if(cursor.getCount() == 0){
        	if(mSearchInProgress){
        		mTextEmpty.setText(R.string.text_no_search_results);
        	}else if(mTypeId>0){
        		mTextEmpty.setText(R.string.text_no_notes_of_this_type);
        	}else{
        		mTextEmpty.setText(R.string.text_no_notes_yet);
        	}
        }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}

	@Override
	public void onListItemClick(NoteBaseInfo noteInfo) {
		hideSearchPanel();
		// Password-protected notes go through the password dialog with the delete flag false.
		// Removing the dialog first makes onCreateDialog rebuild it for this note.
		if(!TextUtils.isEmpty(noteInfo.getPassword())){
			Bundle args = new Bundle();
			args.putParcelable(Extras.NOTE_INFO, noteInfo);        
			args.putBoolean(Extras.DELETING_NOTE, false);
			removeDialog(DialogUtils.DIALOG_INPUT_PASSWORD);
			showDialog(DialogUtils.DIALOG_INPUT_PASSWORD, args);
		}else{ // open note activity
			openNote(noteInfo);
		}
	}

	@Override
	public void onListItemLongClick(View v, NoteBaseInfo noteInfo) {
		hideSearchPanel();
		// Stores the note for the action handlers, then passes the action list in args;
		// onPrepareDialog binds it to the dialog's list.
		mSelectedNoteInfo = noteInfo;

		ArrayList<LongTapActionItem> items = getActionItemsForSelectedNote();		
		Bundle args = new Bundle();
		args.putParcelableArrayList(Extras.ACTION_ITEMS, items);
		showDialog(DialogUtils.DIALOG_NOTE_LONG_TAP, args);
	}

	@Override
	public void onListItemActionClick(final int noteId, final int folderId, ImageView imageFolder) {
	}
	
	/**
	 * Builds the long-tap actions in display order, leaving out those that don't apply. Example: a
	 * buylist with a password gives Edit, Remind, Move to folder, Shortcut, the notification
	 * toggle, Recommend and Delete.
	 */
	private ArrayList<LongTapActionItem> getActionItemsForSelectedNote(){
		ArrayList<LongTapActionItem> result = new ArrayList<LongTapActionItem>();
		int noteType = mSelectedNoteInfo.getTypeId();		
		result.add(new LongTapActionItem(ID_EDIT, getString(R.string.text_qa_edit)));
		// buylists can't be shared
		if(noteType != Consts.CONTENT_TYPE_INDEX_BUYLIST){
			result.add(new LongTapActionItem(ID_SHARE, getString(R.string.text_qa_share)));
		}
		// buylists and drawings have no background color
		if(noteType != Consts.CONTENT_TYPE_INDEX_BUYLIST && noteType != Consts.CONTENT_TYPE_INDEX_PAINT){
			result.add(new LongTapActionItem(ID_BG_COLOR, getString(R.string.text_qa_bg_color)));
		}
		result.add(new LongTapActionItem(ID_REMIND, getString(R.string.text_qa_remind)));
		if(TextUtils.isEmpty(mSelectedNoteInfo.getPassword())){
			result.add(new LongTapActionItem(ID_PASSWORD, getString(R.string.text_qa_set_password)));
		}	
		result.add(new LongTapActionItem(ID_FOLDER, getString(R.string.text_qa_move_to_folder)));
		result.add(new LongTapActionItem(ID_SHORTCUT, getString(R.string.text_qa_make_shortcut)));
		// One id serves both directions; onNoteActionChosen decides from the note's flag whether
		// to add or remove the notification.
		if(!mSelectedNoteInfo.isHasNotification()){
			result.add(new LongTapActionItem(ID_NOTIFICATION, getString(R.string.text_qa_make_notification)));
		}else{
			result.add(new LongTapActionItem(ID_NOTIFICATION, getString(R.string.text_qa_remove_notification)));
		}
		result.add(new LongTapActionItem(ID_RECOMMEND, getString(R.string.text_qa_recommend)));
		result.add(new LongTapActionItem(ID_DELETE, getString(R.string.text_qa_delete)));	
		return result;
	}
	
	/**
	 * Picks the editor by note type and passes the note, its id, its folder and its reminder time.
	 * REQUEST_CODE_NEW_NOTE makes onActivityResult refresh the list on return.
	 */
	private void openNote(NoteBaseInfo noteInfo){
		Intent intent = null;
		switch (noteInfo.getTypeId()) {
		case Consts.CONTENT_TYPE_INDEX_PHOTO: // photo
			intent = new Intent(this, PhotoNoteActivity.class);
			break;
		case Consts.CONTENT_TYPE_INDEX_TEXT: // text
			intent = new Intent(this, TextNoteActivity.class);
			break;
		case Consts.CONTENT_TYPE_INDEX_BUYLIST: // buylist
			intent = new Intent(this, BuylistActivity.class);
			break;
		case Consts.CONTENT_TYPE_INDEX_AUDIO: // audio
			intent = new Intent(this, AudioNoteActivity.class);
			break;
			
		case Consts.CONTENT_TYPE_INDEX_VIDEO: // video
			intent = new Intent(this, VideoNoteActivity.class);
			break;
			
		case Consts.CONTENT_TYPE_INDEX_PAINT: // drawing
			intent = new Intent(this, DrawNoteActivity.class);
			break;
		default:
			break;
		}
		intent.putExtra(Extras.NOTE_INFO, noteInfo);
		intent.putExtra(Extras.EXTRA_NOTE_ID, noteInfo.getNoteId());
		intent.putExtra(Extras.FOLDER_ID, noteInfo.getFolderId());
		intent.putExtra(Extras.REMINDER_TIMESTAMP, noteInfo.getReminderTime());
		startActivityForResult(intent, REQUEST_CODE_NEW_NOTE);
	}
	
	@Override
	public void onNewFolderDialogOkClick(String folderName) {
        // The duplicate check compares against names collected by mLoaderCreateFolder with an
        // exact, case-sensitive match. A name failing validation leaves the dialog open with
        // nothing inserted.
        if(ValidationUtils.isFolderNameValid(folderName)){
            if(mExistingFoldersNames.contains(folderName)){
                Toast.makeText(this, R.string.text_folder_exists, Toast.LENGTH_LONG).show();
            }else {
                // After inserting, the dialog is dismissed and removed so its next use starts
                // fresh. The name list is cleared for the next load, and the folders loader is
                // started again so the move-to-folder dialog reopens with the new folder.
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
		mExistingFoldersNames.clear();
	}

	@Override
	public void onInputPasswordDialogOkClick(NoteBaseInfo noteInfo, String inputedPassword, boolean deletingNote) {
		// A correct password either opens the note or, when deleting, moves it to trash, drops its
		// notification and refreshes the list; a wrong one shows an error.
		if(isPasswordCorrect(inputedPassword, noteInfo.getPassword())){
			if(!deletingNote){
				openNote(noteInfo);
			}else{
				DbUtils.moveNoteToTrash(noteInfo.getNoteId());
				if(noteInfo.isHasNotification()){
					NotificationUtils.removeNotification(mSelectedNoteInfo.getNoteId());
				}
				updateListData();
			}
		}else{
			Toast.makeText(this, R.string.error_wrong_password, Toast.LENGTH_LONG).show();
		}
		// The dialog is removed rather than just dismissed because onCreateDialog reads the note
		// and the delete flag from args only when it builds it. Back closes it without this, so
		// its callers also remove it before each showDialog(6).
		removeDialog(DialogUtils.DIALOG_INPUT_PASSWORD);
	}

	@Override
	public void onInputPasswordDialogCancelClick() {
		// Removed so that the next password prompt is rebuilt for its own note.
		removeDialog(DialogUtils.DIALOG_INPUT_PASSWORD);
	}
    
	/**
	 * Loads all folder names from db and shows the new folder dialog.
	 */
	private LoaderCallbacks<Cursor> mLoaderCreateFolder = new LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Loads every folder with no selection or sort order; only the name column is read.
			return new CursorLoader(HomeActivity.this, NotepadContract.Folders.CONTENT_URI, FoldersCursorAdapter.FoldersQuery.PROJECTION,
                    null, null, null);	
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			if(mCreateFolderNow){
				// The flag is consumed before reading, so reloads caused by later folder changes
				// don't reopen the dialog.
				mCreateFolderNow = false;
				data.moveToFirst();

                while (!data.isAfterLast()){
                    mExistingFoldersNames.add(data.getString(FoldersCursorAdapter.FoldersQuery.NAME));
                    data.moveToNext();
                }
                
                // The two tests together cover every load: rows give names, an empty table gives
                // none, and both show the dialog.
                if(mExistingFoldersNames.size() > 0 || data.getCount() == 0){
                	showDialog(DialogUtils.DIALOG_CREATE_FOLDER);
                }
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {}
	};
	
	/**
	 * Loads cursor with all folder names, to that are "linked" called note.
	 */
	private LoaderCallbacks<Cursor> mLoaderFolders = new LoaderCallbacks<Cursor>() {

        // Taken from the loader args when present; otherwise they keep their last values.
        private int noteId = 0;
        private int folderId = 0;

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if(args != null){
                noteId = args.getInt(Extras.EXTRA_NOTE_ID);
                folderId = args.getInt(Extras.FOLDER_ID);
            }
            Uri uri = NotepadContract.Folders.buildFoldersNotesUri();
            // the selection closes the WHERE clause to group the rows by folder name
			return new CursorLoader(HomeActivity.this, uri , FoldersCursorAdapter.FoldersNotesQuery.PROJECTION,
                    "1=1) GROUP BY (folders.name", null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// Each delivery, including a reload after folders change, stores the cursor and opens
			// the move dialog; onPrepareDialog builds the adapter from it.
			mCursorFolders = cursor;
			showDialog(DialogUtils.DIALOG_MOVE_TO_FOLDER);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {}
	};

	
	/**
	 * Overflow actions. Sharing the app uses recommendToAFriend, and settings opens
	 * ChooseSettingsActivity without expecting a result.
	 */
	private OnActionItemClickListener mQuickActionClickListener = new OnActionItemClickListener() {
	    @Override
	    public void onItemClick(QuickAction source, int pos, int actionId) {
	        switch (actionId) {
	            case ID_FRIEND_SHARE:
	            	recommendToAFriend();
	                break;   
	            case ID_SETTINGS:
	            	Intent settingsIntent = new Intent(HomeActivity.this, ChooseSettingsActivity.class);
					startActivity(settingsIntent);
					break;
				default:
					break;
	        }
	    }
	};
	
	/**
	 * Saves the chosen order as an ORDER BY string for onCreateLoader and reloads; the new empty
	 * bundle drops any search string. Example: sorting by name stores notes.title, which SQL sorts
	 * ascending. An unknown id stores an empty string, which falls back to newest first.
	 */
	private OnActionItemClickListener mQuickActionSortItemOnClickListener = new OnActionItemClickListener() {
	    @Override
	    public void onItemClick(QuickAction source, int pos, int actionId) {
	    	Bundle args = new Bundle();	        
	        String sortOrder = "";
            switch (actionId) {
	            case ID_SORT_BY_DATE:
	            	sortOrder = "creation_date DESC";
	            	break;
	            case ID_SORT_BY_NAME:
	            	sortOrder = "notes.title";
	            	break;
	            case ID_SORT_BY_TYPE:
	            	sortOrder = "notes.type";
	            	break;
				default:
					break;
	        }
            Prefs.setStringProperty(HomeActivity.this, R.string.key_sort_type, sortOrder);            
            getSupportLoaderManager().restartLoader(LOADER_NOTES, args, HomeActivity.this);
	    }
	};

    /**
     * Mirrors onNoteActionChosen for a popup on the selected note. After any action it stores an
     * empty sort order, which onCreateLoader reads as creation_date DESC, and reloads the notes.
     */
    private OnActionItemClickListener mQuickActionListItemOnClickListener = new OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            Bundle args = new Bundle();
            String sortOrder = "";
            switch (actionId) {
                case ID_EDIT:
                    onListItemClick(mSelectedNoteInfo);
                    break;
                case ID_SHARE:
                    Intent intent = getShareNoteIntent();
                    if(intent != null){
                    	startActivity(Intent.createChooser(intent, getString(R.string.text_share_via)));
                    }
                    break;
                case ID_BG_COLOR:
                	showDialog(DialogUtils.DIALOG_COLOR_PICKER);
                	break;
                case ID_REMIND:                	
                    registerForContextMenu(mListView);    
                    openContextMenu(mListView);
                    break;
                case ID_PASSWORD:
                	showDialog(DialogUtils.DIALOG_SET_PASSWORD);
                	break;
                case ID_DELETE:
                	if(TextUtils.isEmpty(mSelectedNoteInfo.getPassword())){
                    	showDialog(DialogUtils.DIALOG_CONFIRM_DELETE_NOTE);
                    }else{ // input password dialog
                    	Bundle arguments = new Bundle();
                        args.putParcelable(Extras.NOTE_INFO, mSelectedNoteInfo);
                        args.putBoolean(Extras.DELETING_NOTE, false);
            			showDialog(DialogUtils.DIALOG_INPUT_PASSWORD, arguments);
                    }
                	break;
                default:
                    break;
            }
            Prefs.setStringProperty(HomeActivity.this, R.string.key_sort_type, sortOrder);            
            getSupportLoaderManager().restartLoader(LOADER_NOTES, args, HomeActivity.this);
        }
    };

    /**
     * Rounds the picked time down to a quarter hour and clears the seconds before setting the
     * reminder: 14:37:42 becomes 14:30:00, and 14:45 stays 14:45.
     */
    protected DateSlider.OnDateSetListener mDateTimeSetListener = new DateSlider.OnDateSetListener() {
		@Override
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			int currentMin = selectedDate.get(Calendar.MINUTE);
            selectedDate.set(Calendar.MINUTE, currentMin - currentMin % 15);
            selectedDate.set(Calendar.SECOND, 0);
			long reminderTimestamp = selectedDate.getTimeInMillis();
			setReminder(reminderTimestamp);
		}
	};
	
	/**
	 * Confirming moves the selected note, read from mSelectedNoteInfo at click time, to trash. It
	 * removes the note's notification when it has one and refreshes the list after a short delay.
	 */
	private MoveNoteToTrastDialogClickListener mDeleteNoteDialogListener = new MoveNoteToTrastDialogClickListener() {
		
		@Override
		public void onMoveNoteToTrastDialogOkClick(int noteId) {
			DbUtils.moveNoteToTrash(mSelectedNoteInfo.getNoteId());
			if(mSelectedNoteInfo.isHasNotification()){
				NotificationUtils.removeNotification(mSelectedNoteInfo.getNoteId());
			}
        	updateListData();
		}
	};
	
	/**
	 * A valid password is stored for the selected note, and the dialog is removed so its next use
	 * starts with empty fields. Invalid input keeps the dialog open after isPasswordValid's
	 * message.
	 */
	private SetPasswordDialogClickListener mSetPasswordDialogListener = new SetPasswordDialogClickListener() {
		
		@Override
		public void onSetPasswordDialogOkClick(String inputedPassword, String confirmPassword) {
			if(isPasswordValid(inputedPassword, confirmPassword)){
            	DbUtils.setPassword(mSelectedNoteInfo.getNoteId(), inputedPassword);
            	updateListData();
            	dismissDialog(DialogUtils.DIALOG_SET_PASSWORD);
            	removeDialog(DialogUtils.DIALOG_SET_PASSWORD);
            }
		}
		
		@Override
		public void onSetPasswordDialogCancelClick() {
			dismissDialog(DialogUtils.DIALOG_SET_PASSWORD);
        	removeDialog(DialogUtils.DIALOG_SET_PASSWORD);			
		}
	};
	
	/**
	 * Picking the note's current folder takes it out to folder 0; any other folder moves it there.
	 * Example: a note in folder 4 tapped on 4 goes to 0, and tapped on 7 goes to 7. Both cursors
	 * are requeried so the list and the folder rows update, and the dialog is only dismissed,
	 * since onPrepareDialog rebinds its adapter on the next show.
	 */
	private OnMoveToFolderClickListener mListenerMoveToFolder = new OnMoveToFolderClickListener() {		
		@Override
		public void onMoveToFolderClick(int folderId, String folderName) {
			if(folderId == mSelectedNoteInfo.getFolderId()){
        		DbUtils.changeNoteFolder(mSelectedNoteInfo.getNoteId(), 0);
        	}else{
        		DbUtils.changeNoteFolder(mSelectedNoteInfo.getNoteId(), folderId);
        	}      
			dismissDialog(DialogUtils.DIALOG_MOVE_TO_FOLDER);
        	((AllNotesCursorAdapter)mListView.getAdapter()).getCursor().requery();
        	mCursorFolders.requery();
		}
	};
	
	/**
	 * Closes the move dialog and starts the new-folder flow. restartLoader forces a fresh load, so
	 * mLoaderCreateFolder collects the current names while the flag is set.
	 */
	private OnClickListener mListenerButtonAddFolder = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			dismissDialog(DialogUtils.DIALOG_MOVE_TO_FOLDER);
        	mCreateFolderNow = true;	        	
        	getSupportLoaderManager().restartLoader(LOADER_CREATE_FOLDER, null, mLoaderCreateFolder);
		}
	};
    
	/**
	 * Shows the adapter's row count with a trailing space; it reads mAdapter, which exists only
	 * after the first load.
	 */
	private void updateNotesCount() {
		mTextNotesCount.setText(String.valueOf(mAdapter.getCount()) + " ");		
	}
	
	/**
	 * Shares a fixed text about the app through a chooser. FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
	 * lets the chosen app's screen be cleared when the task is relaunched from the home screen.
	 */
	private void recommendToAFriend() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.text_share_header));
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.text_share_description));
		startActivity(Intent.createChooser(shareIntent, getString(R.string.text_share_via)));
	}
	
	public void onLikeClick(View v) {
		hideSearchPanel();
		
		// Opening the store page also turns off future rate prompts.
		Prefs.setBooleanProperty(this, R.string.pref_show_rate_dialog, false);
		
		String url = getString(R.string.app_google_play_link);
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    startActivity(browserIntent);
	}
	
	/**
	 * Builds a send intent for the selected note, or returns null when nothing can be shared, in
	 * which case callers show no chooser. Photos come from the attachments table; audio, video and
	 * drawings come from files named after the note id in the app folder.
	 */
	private Intent getShareNoteIntent(){
		Intent intent = new Intent(Intent.ACTION_SEND);
		switch (mSelectedNoteInfo.getTypeId()) {
		case Consts.CONTENT_TYPE_INDEX_PHOTO: // photo
			ArrayList<Uri> photoUris = new ArrayList<Uri>();
			String[] selectionArgs = new String[]{String.valueOf(mSelectedNoteInfo.getNoteId())};
			// Attachment rows are read in _id order, and each stored path is turned into a file
			// URI; all of them are then sent together with ACTION_SEND_MULTIPLE.
			Cursor c = managedQuery(NotepadContract.Attachments.CONTENT_URI,
                    PhotosPagerAdapter.AttachmentsQuery.PROJECTION, "note_id=?",
                    selectionArgs, "_id");
			c.moveToFirst();
			while(!c.isAfterLast()){
				String url = c.getString(PhotosPagerAdapter.AttachmentsQuery.URI);
				Uri uri = Uri.parse("file://" + url);
				photoUris.add(uri);										
				c.moveToNext();
			}
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("image/*");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.putExtra(Intent.EXTRA_SUBJECT, mSelectedNoteInfo.getTitle());
			intent.putExtra(Intent.EXTRA_TEXT, mSelectedNoteInfo.getDescription() + getString(R.string.share_footer));
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, photoUris);
			return intent;
		case Consts.CONTENT_TYPE_INDEX_TEXT: // text
			intent.setType("text/plain");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mSelectedNoteInfo.getTitle());
			intent.putExtra(android.content.Intent.EXTRA_TEXT, mSelectedNoteInfo.getDescription() + getString(R.string.share_footer));
			return intent;
		case Consts.CONTENT_TYPE_INDEX_BUYLIST: // buylist
			return null;
		case Consts.CONTENT_TYPE_INDEX_AUDIO: // audio
			String audioFolderPath = Environment.getExternalStorageDirectory() + "/Notepad_2.0/";					
	        // The file name is the note id plus an extension, so note 42 gives 42.3gp. A missing
	        // file falls through to break and a null result.
	        String audioUrl = audioFolderPath + String.valueOf(mSelectedNoteInfo.getNoteId()) + ".3gp";
	        File audioFile = new File(audioUrl);
	        if(audioFile.exists()){
				intent.setType("audio/*");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mSelectedNoteInfo.getTitle());				
				intent.putExtra(android.content.Intent.EXTRA_TEXT, mSelectedNoteInfo.getDescription() + getString(R.string.share_footer));
				intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + audioUrl));
				return intent;
	        }
	        break;
		case Consts.CONTENT_TYPE_INDEX_VIDEO: // video
			String videoFolderPath = Environment.getExternalStorageDirectory() + "/Notepad_2.0/";					
	        String videoUrl = videoFolderPath + String.valueOf(mSelectedNoteInfo.getNoteId()) + ".mp4";
	        File videoFile = new File(videoUrl);
	        if(videoFile.exists()){
				intent.setType("video/*");				
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mSelectedNoteInfo.getTitle());				
				intent.putExtra(android.content.Intent.EXTRA_TEXT, mSelectedNoteInfo.getDescription() + getString(R.string.share_footer));
				intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + videoUrl));
				return intent;
	        }
	        break;
		case Consts.CONTENT_TYPE_INDEX_PAINT: // drawing
			String paintFolderPath = Environment.getExternalStorageDirectory() + "/Notepad_2.0/";					
	        String paintUrl = paintFolderPath + String.valueOf(mSelectedNoteInfo.getNoteId()) + ".png";
	        File paintFile = new File(paintUrl);
	        if(paintFile.exists()){
				intent.setType("image/png");				
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mSelectedNoteInfo.getTitle());				
				// Drawings share only the footer as text, not the note's description.
				intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_footer));
				intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + paintUrl));
				return intent;
	        }
		}
		return null;
	}

	public void onSortClick(View v) {
		// Closes search before opening the sort popup.
		hideSearchPanel();
		mQuickActionSort.show(v, QuickAction.NO_ARROW_NEED, false);	
	}
	
	
	/**
	 * Updates data in current listview.
	 */
	private void updateListData(){
		// The refresh runs 200 ms later on a Handler bound to the calling thread's looper. It
		// requeries the current adapter, so it shows the rows of whichever filter is active at
		// that moment.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mAdapter.getCursor().requery();
				mAdapter.notifyDataSetChanged();
				updateNotesCount();
			}
		}, 200);
	}
	
	/**
	 * Sets reminder for selected note to given time and updates listview's data.
	 * 
	 * @param reminderTimestamp timestamp to set reminder for
	 */
	private void setReminder(long reminderTimestamp) {
		// The reminder is stored in the database and scheduled with the note's title, the editor
		// class for its type and its id, and then the list is refreshed.
		DbUtils.setReminder(mSelectedNoteInfo.getNoteId(), reminderTimestamp);
		NotificationUtils.setReminder(new NotificationItem(reminderTimestamp, mSelectedNoteInfo.getTitle(), 
				NotificationUtils.getClassNameByItemTypeId(mSelectedNoteInfo.getTypeId()), mSelectedNoteInfo.getNoteId()));
    	updateListData();				
	}
	
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the entry's index from onCreateContextMenu. A negative interval opens the
        // date-time picker, rebuilt each time so it starts from this note's reminder. Otherwise
        // the reminder is now plus the interval, so an entry of 3,600,000 ms gives one hour from
        // now.
        long interval = NotificationUtils.REMINDER_INTERVALS[item.getItemId()];
        if(interval < 0){
            removeDialog(DialogUtils.DIALOG_SET_DATE_TIME);
            showDialog(DialogUtils.DIALOG_SET_DATE_TIME);
        }else{
            long reminderTimestamp = System.currentTimeMillis() + interval;
            setReminder(reminderTimestamp);
        }
        return true;
    }

    /**
     * Both fields must be non-empty and equal; each failure shows its own message and returns
     * false.
     */
    protected boolean isPasswordValid(String inputedPassword, String confirmPassword) {
    	boolean result = false;
    	if(TextUtils.isEmpty(inputedPassword) || TextUtils.isEmpty(confirmPassword)){
    		Toast.makeText(this, R.string.error_empty_fields, Toast.LENGTH_LONG).show();
    	}else if(!inputedPassword.equals(confirmPassword)){
    		Toast.makeText(this, R.string.error_password_not_match, Toast.LENGTH_LONG).show();
    	}else{
    		result = true;
    	}
    	return result;
	}
	
    /**
     * Schedules daily backups at 23:00 starting tomorrow and turns on sync for every note type.
     * Calendar's lenient date arithmetic rolls day + 1 over month ends, so the 31st of January
     * becomes the 1st of February.
     */
    private void configureBackup(){
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH)+1);// +1 moves calendar to next day
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        Prefs.setBooleanProperty(this, R.string.key_use_backup, true);
        Prefs.setIntProperty(this, R.string.key_backup_frequency, Consts.FREQUENCY_DAILY);
        Prefs.setLongProperty(this, R.string.key_backup_time, c.getTimeInMillis());

        Prefs.setBooleanProperty(this, R.string.pref_synchronize_all, true);
        Prefs.setBooleanProperty(this, R.string.pref_synchronize_photos, true);
        Prefs.setBooleanProperty(this, R.string.pref_synchronize_notes, true);
        Prefs.setBooleanProperty(this, R.string.pref_synchronize_audios, true);
        Prefs.setBooleanProperty(this, R.string.pref_synchronize_videos, true);
        Prefs.setBooleanProperty(this, R.string.pref_synchronize_buylists, true);
        Prefs.setBooleanProperty(this, R.string.pref_synchronize_paints, true);
        Prefs.setStringProperty(this, R.string.pref_sync_note_types, "[1,2,3,4,5,6]");
        Prefs.setBooleanProperty(this, R.string.pref_backup_sdcard, true);	
        
        BackupUtils.prepareNextBackup();
    }
    
    /**
     * Schedules the daily make-a-note reminder for 19:00 tomorrow, using the same next-day
     * arithmetic as configureBackup. onCreate calls it again whenever the stored time is 0.
     */
    private void configureMakeNoteRemind(){
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH)+1);// +1 moves calendar to next day
        c.set(Calendar.HOUR_OF_DAY, 19);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        Prefs.setBooleanProperty(this, R.string.key_use_make_note_remind, true);
        Prefs.setIntProperty(this, R.string.key_make_note_remind_frequency, Consts.FREQUENCY_DAILY);
        Prefs.setLongProperty(this, R.string.key_make_note_remind_time, c.getTimeInMillis());

        MakeNoteRemindUtils.prepareNextRemind();
    }

	@Override
	public void onNoteActionChosen(int actionId) {
		// The action dialog is closed first, so whatever dialog or screen the action opens appears
		// on its own.
		dismissDialog(DialogUtils.DIALOG_NOTE_LONG_TAP);
		switch (actionId) {
			case ID_EDIT:
				onListItemClick(mSelectedNoteInfo);
				break;
			case ID_SHARE:
				Intent intent = getShareNoteIntent();
                if(intent != null){
                	startActivity(Intent.createChooser(intent, getString(R.string.text_share_via)));
                }
				break;
			case ID_FOLDER:
            	// initLoader reuses the folders loader once it exists, and its onLoadFinished
            	// opens the move dialog.
            	getSupportLoaderManager().initLoader(LOADER_FOLDERS, null, mLoaderFolders);				
				break;
			case ID_REMIND:                	
                // Registering the list lets openContextMenu show the reminder menu built in
                // onCreateContextMenu.
                registerForContextMenu(mListView);    
                openContextMenu(mListView);
				break;
			case ID_PASSWORD:
            	showDialog(DialogUtils.DIALOG_SET_PASSWORD);                	
				break;
			case ID_BG_COLOR:
				showDialog(DialogUtils.DIALOG_COLOR_PICKER);
				break;
			case ID_DELETE:
            	if(TextUtils.isEmpty(mSelectedNoteInfo.getPassword())){
                	showDialog(DialogUtils.DIALOG_CONFIRM_DELETE_NOTE);
                }else{ // input password dialog
                	Bundle arguments = new Bundle();
                    arguments.putParcelable(Extras.NOTE_INFO, mSelectedNoteInfo);
                    // The delete flag is true here, so a correct password trashes the note instead
                    // of opening it.
                    arguments.putBoolean(Extras.DELETING_NOTE, true);
                    removeDialog(DialogUtils.DIALOG_INPUT_PASSWORD);
         			showDialog(DialogUtils.DIALOG_INPUT_PASSWORD, arguments);
                }				
				break;
			case ID_RECOMMEND:
				recommendToAFriend();
				break;
			case ID_SHORTCUT:
            	ShortcutHelper.installShortcut(HomeActivity.this, mSelectedNoteInfo);
            	break;
			case ID_NOTIFICATION:
        		// The item uses timestamp 0 and goes to displayStaticNotification rather than
        		// setReminder.
        		NotificationItem notificationItem = new NotificationItem(0, mSelectedNoteInfo.getTitle(), 
        				NotificationUtils.getClassNameByItemTypeId(mSelectedNoteInfo.getTypeId()),
        				mSelectedNoteInfo.getNoteId());
            	// The database flag and the notification are toggled together, so the long-tap
            	// label stays in step with what is shown.
            	if(!mSelectedNoteInfo.isHasNotification()){
            		DbUtils.markNoteHasNotification(mSelectedNoteInfo.getNoteId(), true);
            		NotificationUtils.displayStaticNotification(notificationItem);
            	}else{
            		DbUtils.markNoteHasNotification(mSelectedNoteInfo.getNoteId(), false);
            		NotificationUtils.removeNotification(mSelectedNoteInfo.getNoteId());
            	}
            	updateListData();
            	break;
			default:
				break;
		}
	}

	@Override
	public void onBannerQuitClick() {
		// Dropbox auto synchronization on app quit (if auto synchronization is enabled)
        boolean doAutoSync = Prefs.getBooleanProperty(this, R.string.pref_auto_sync);
        
        if(doAutoSync){
            launchDropboxSyncService(true);
        }
		finish();
	}
	
    private void launchDropboxSyncService(boolean doNothingInUiOnResult) {		
		// With Wi-Fi-only enabled and no Wi-Fi, only a message is shown. Otherwise the service is
		// started with the sync task; when the UI should react, the progress dialog is shown and
		// mDropboxResultReceiver is passed so it can close it.
		boolean wifiOnly = Prefs.getBooleanProperty(this, R.string.pref_sync_wifi_only);
        if(wifiOnly && !Connectivity.isConnectedWifi(this)){
        	Toast.makeText(this, R.string.text_dropbox_sync_no_wifi, Toast.LENGTH_LONG).show();
        }else{
        	Intent i = new Intent(this, DropboxSyncService.class);
        	if(!doNothingInUiOnResult){
        		showDialog(DialogUtils.DIALOG_PROGRESS);
        		i.putExtra(DropboxSyncService.RESULT_RECEIVER, mDropboxResultReceiver);
        	}
        	i.putExtra(Extras.DROPBOX_SERVICE_TASK, DropboxSyncService.TASK_SYNC);
        	startService(i);
        	
        }
	}
	
	/**
	 * Receives the outcome of a sync started with a progress dialog. Code 1 records the finish
	 * time and shows it as the last synchronisation, as onResume does; code 2 only reports an
	 * error. Any code closes the progress dialog.
	 */
	private ResultReceiver mDropboxResultReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
        	dismissDialog(DialogUtils.DIALOG_PROGRESS);
        	
        	switch (resultCode) {
        	case DropboxSyncService.RESULT_CODE_SYNC_SUCCESS: // sync finished
            	Toast.makeText(HomeActivity.this, R.string.text_dropbox_sync_finished, Toast.LENGTH_LONG).show();
            	long now = System.currentTimeMillis();
            	Prefs.setLongProperty(HomeActivity.this, R.string.pref_last_dbx_sync_time, now);
            	mTextDropboxStatus.setText(getString(R.string.text_last_synchronization) + "\n"
            			+ UiUtils.getCreationDateStr(now) + " " + UiUtils.getCreationTimeStr(now));
            	break;
        	case DropboxSyncService.RESULT_CODE_SYNC_ERROR: // sync error
            	Toast.makeText(HomeActivity.this, R.string.text_dropbox_sync_error, Toast.LENGTH_LONG).show();;
				break;			
        	}
        	// mAdapter is null until the first notes load, so the refresh is skipped before then.
        	if (mAdapter != null) {
				updateListData();
			}
        }
    };

	public void onDontRemindTextClick(View v) {
		// The label next to the checkbox forwards taps to it, so the checkbox's change listener
		// updates the preference.
		mCheckDontRemind.performClick();
	}
    
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
    	// Handles the banner request made in onCreate. On STATUS_OK the image at the banner URL is
    	// fetched with the application context and stored in BannerHelper; other codes are
    	// ignored.
    	switch (resultCode) {
		case RequestService.STATUS_OK: // banner request finished
			BitmapUtils.fetchImage(NotepadApp.getAppContext(), BannerHelper.getInstance().getBannerImageUrl(),
                    null, null, new BitmapUtils.OnFetchCompleteListener() {
                        @Override
                        public void onFetchComplete(final Object cookie, final Bitmap result) {
                        	BannerHelper.getInstance().setBanner(result);                        	
                        }
                    });
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onRateClick() {
		// Rating now turns the prompts off, closes the dialog and opens the store page.
		Prefs.setBooleanProperty(this, R.string.pref_show_rate_dialog, false);
		
		dismissDialog(DialogUtils.DIALOG_RATE);
		
		String url = getString(R.string.app_google_play_link);
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    startActivity(browserIntent);
	}

	@Override
	public void onNeverRateClick() {
		// Never turns the prompts off. Later only closes the dialog, so the prompt returns on a
		// later fifth run.
		Prefs.setBooleanProperty(this, R.string.pref_show_rate_dialog, false);
		dismissDialog(DialogUtils.DIALOG_RATE);
	}

	@Override
	public void onRateLaterClick() {
		dismissDialog(DialogUtils.DIALOG_RATE);
	}
	
	@Override
	public void onColorChosen(int colorType, int color) {
		// The colour type argument is not used. The chosen value is saved as the note's
		// background, and the list is refreshed.
		dismissDialog(DialogUtils.DIALOG_COLOR_PICKER);
		DbUtils.setBgColor(mSelectedNoteInfo.getNoteId(), color);
		updateListData();
	}
	
    /**
     * Colour resource ids offered by the colour picker, starting with the home background colour.
     */
    protected Integer[] BG_COLORS_IDS = new Integer[]{
            R.color.color_home_bg,
            R.color.bg_b0ff97,
            R.color.bg_7bffcf,
            R.color.bg_ffb5b3,
            R.color.bg_ff9cdd,
            R.color.bg_c495ff,
            R.color.bg_93acff,
            R.color.bg_ffc8b2,
    };

	@Override
	public void onRecommendClick() {
		// Recommending turns the recommend prompt off and opens the share chooser. Later only
		// closes the dialog, and never turns the prompt off.
		Prefs.setBooleanProperty(this, R.string.pref_show_recommend_dialog, false);
		dismissDialog(DialogUtils.DIALOG_RECOMMEND);
		recommendToAFriend();
	}

	@Override
	public void onRecommendLaterClick() {
		dismissDialog(DialogUtils.DIALOG_RECOMMEND);
	}

	@Override
	public void onNeverRecommendClick() {
		dismissDialog(DialogUtils.DIALOG_RECOMMEND);
		Prefs.setBooleanProperty(this, R.string.pref_show_recommend_dialog, false);
	}
}
