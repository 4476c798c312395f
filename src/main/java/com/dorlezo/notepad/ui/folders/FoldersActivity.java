/*
 * Shows the folders with their note counts and lets the user open, create, rename or delete one. A
 * CursorLoader queries the folders-with-notes URI grouped by folder name. onLoadFinished wraps the
 * cursor in a FoldersCursorAdapter, which reports row clicks back to this activity. Create, rename
 * and delete go through DialogUtils dialogs, whose OK callbacks check the name against
 * mExistingFoldersNames, write through DbUtils and show a toast. Opening a folder starts
 * HomeActivity for a result, and a RESULT_OK from it requeries the cursor. This activity itself
 * returns RESULT_OK on Back and after a delete.
 */
package com.dorlezo.notepad.ui.folders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.ui.HomeActivity;
import com.dorlezo.notepad.utils.DbUtils;
import com.dorlezo.notepad.utils.DialogUtils;
import com.dorlezo.notepad.utils.Extras;
import com.dorlezo.notepad.utils.ValidationUtils;

import java.util.ArrayList;

import net.londatiga.android.QuickAction;

public class FoldersActivity extends SherlockFragmentActivity implements 
																LoaderManager.LoaderCallbacks<Cursor>,
																FoldersCursorAdapter.OnFolderListItemClickListener,
																DialogUtils.NewFolderDialogClickListener,
																DialogUtils.DeleteFolderDialogClickListener,
																DialogUtils.EditFolderDialogClickListener{

	/**
	 * Request code for HomeActivity when it is opened on one folder; onActivityResult matches on
	 * it.
	 */
	private static final int REQUEST_FOLDER_NOTES = 0;
	private FoldersCursorAdapter mAdapter;
	private QuickAction mQuickAction;
	private ListView mListView;
	
	/**
	 * A snapshot of the folder names, taken from the adapter just before the create or edit dialog
	 * is shown. The OK handlers test new names against it, so a folder added after the snapshot is
	 * not seen until the next one is taken.
	 */
	private ArrayList<String> mExistingFoldersNames = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folders);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// mAdapter stays null until the loader delivers its first cursor, so a resume before that
		// skips the requery.
		if(mAdapter != null){
			mAdapter.getCursor().requery();
		}
	}
	
	private void initViews(){
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setEmptyView(findViewById(android.R.id.empty));
		// Loader id 0 with no args; the result reaches onLoadFinished, which creates the adapter.
		getSupportLoaderManager().initLoader(0, null, this);
		initActionBar();
		initQuickActions();
	}
	
	@Override
	public void onBackPressed() {
		// Back always reports RESULT_OK, so the caller treats folders as possibly changed whether
		// or not anything was edited.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case REQUEST_FOLDER_NOTES:
			if(resultCode == Activity.RESULT_OK){
				// The folder's notes may have changed in HomeActivity, so the cursor is reloaded
				// to refresh the counts.
				mAdapter.getCursor().requery();
				mAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}
	
	private void initActionBar(){
		getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setCustomView(R.layout.layout_actionbar_folders);
		// The custom action bar view holds the back, new-folder and overflow buttons that
		// findActionBarViews wires up.
		View v = getSupportActionBar().getCustomView();
		findActionBarViews(v);
	}
	
	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		Dialog dialog;
	    // showDialog caches a dialog by id after it is first built. Callers remove ids 2 and 3
	    // before each show so they are rebuilt with fresh args. Ids 2 and 3 need args and fall
	    // back to super without them.
	    switch(id) {
	    
	    // new folder
	    case DialogUtils.DIALOG_CREATE_FOLDER:
	        dialog = DialogUtils.createNewFolderDialog(this, this);
	        break;
	    
	    // delete folder
	    case DialogUtils.DIALOG_DELETE_FOLDER:
	    	if(args != null){
	    		int folderId = args.getInt(Extras.FOLDER_ID);
	    		String folderName = args.getString(Extras.FOLDER_NAME);
	    		dialog = DialogUtils.createDeleteFolderDialog(this, this, folderId,	folderName);
	    	} else{
	    		dialog = super.onCreateDialog(id);
	    	}
	        break;
	        
	    // edit folder
	    case DialogUtils.DIALOG_EDIT_FOLDER:
	    	if(args != null){
	    		int folderId = args.getInt(Extras.FOLDER_ID);
	    		String folderName = args.getString(Extras.FOLDER_NAME);
	    		dialog = DialogUtils.createEditFolderDialog(this, this, folderId, folderName);
	    	} else{
	    		dialog = super.onCreateDialog(id);
	    	}
	        break;
	        
	    default:
	    	dialog = super.onCreateDialog(id);
	        break;
	    }
	    return dialog;
	}
	    
		
	
	private void findActionBarViews(View v){
		v.findViewById(R.id.layout_main_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		v.findViewById(R.id.button_folder).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The snapshot is refreshed here so the duplicate check sees the folders as they
				// are now.
				mExistingFoldersNames = mAdapter.getFolderNames();
				showDialog(DialogUtils.DIALOG_CREATE_FOLDER, null);
			}
			
		});
		v.findViewById(R.id.button_owerflov).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mQuickAction.show(v, QuickAction.NO_ARROW_NEED, false);
			}
		});
	}
	
	private void initQuickActions(){
		mQuickAction = new QuickAction(this, R.drawable.popup_white);
	}

	// =============== Loader Callbacks ===================

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// the selection closes the provider's WHERE clause early to append a GROUP BY
		return new CursorLoader(this,
				NotepadContract.Folders.buildFoldersNotesUri(),
				FoldersCursorAdapter.FoldersNotesQuery.PROJECTION,
				"1=1) GROUP BY (folders.name", 
				null, 
				null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Each load builds a new adapter around the delivered cursor instead of swapping the
		// cursor into the old one.
		mAdapter = new FoldersCursorAdapter(this, cursor, this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
	
	@Override
	public void onFolderClick(int folderId, String folderName) {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra(Extras.FOLDER_ID, folderId);
		intent.putExtra(Extras.FOLDER_NAME, folderName);
		startActivityForResult(intent, REQUEST_FOLDER_NOTES);
	}
	
	@Override
	public void onFolderEditClick(int folderId, String folderName) {
		// The snapshot includes this folder's own current name, so saving a rename with its
		// unchanged name is reported as already existing.
		mExistingFoldersNames = mAdapter.getFolderNames();
		Bundle args = new Bundle();
		args.putInt(Extras.FOLDER_ID, folderId);
		args.putString(Extras.FOLDER_NAME, folderName);
		removeDialog(DialogUtils.DIALOG_EDIT_FOLDER);
		showDialog(DialogUtils.DIALOG_EDIT_FOLDER, args);
	}

	@Override
	public void onFolderDeleteClick(int folderId, String folderName) {
		Bundle args = new Bundle();
		args.putInt(Extras.FOLDER_ID, folderId);
		args.putString(Extras.FOLDER_NAME, folderName);
		removeDialog(DialogUtils.DIALOG_DELETE_FOLDER);
		showDialog(DialogUtils.DIALOG_DELETE_FOLDER, args);
	}
	
	@Override
	public void onNewFolderDialogOkClick(String folderName) {
		if(ValidationUtils.isFolderNameValid(folderName)){
			// contains uses String.equals, so the match is exact and case sensitive: with "Work"
			// present, entering "Work" shows text_folder_exists, but "work" is accepted. A name
			// that fails ValidationUtils gets no message here.
			if(mExistingFoldersNames.contains(folderName)){
				Toast.makeText(FoldersActivity.this, R.string.text_folder_exists, Toast.LENGTH_LONG).show();
			} else{
				DbUtils.insertFolderToDb(folderName);
				// The dialog is removed only after a successful insert, so a rejected name leaves
				// it open for the user to correct.
				removeDialog(DialogUtils.DIALOG_CREATE_FOLDER);
				Toast.makeText(FoldersActivity.this, R.string.text_folder_added, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void onNewFolderDialogCancelClick() {
		
		
	}
	
	@Override
	public void onDeleteFolderDialogOkClick(int folderId, String folderName) {
		DbUtils.deleteFolderFromDb(folderId);
		mAdapter.notifyDataSetChanged();
		removeDialog(DialogUtils.DIALOG_DELETE_FOLDER);
		// RESULT_OK tells the caller that folders changed, for when the user leaves later.
		setResult(Activity.RESULT_OK);
		Toast.makeText(FoldersActivity.this, R.string.text_folder_deleted, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onEditFolderDialogOkClick(final int folderId, String folderName) {
		if(ValidationUtils.isFolderNameValid(folderName)){
			if(mExistingFoldersNames.contains(folderName)){
				Toast.makeText(FoldersActivity.this, R.string.text_folder_exists, Toast.LENGTH_LONG).show();
			} else{
				// Rename follows the same checks as create and closes its dialog only after a
				// successful write.
				DbUtils.renameFolderInDb(folderId, folderName);
				mAdapter.notifyDataSetChanged();
				removeDialog(DialogUtils.DIALOG_EDIT_FOLDER);
				Toast.makeText(FoldersActivity.this, R.string.text_folder_renamed, Toast.LENGTH_LONG).show();
			}
		}
	}
}
