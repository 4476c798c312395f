/*
 * Lists the notes whose is_deleted column is 1 and lets the user empty the trash or restore a
 * single note. A CursorLoader queries the notes content URI, and each finished load builds a new
 * TrashCursorAdapter. The action-bar button and each row's restore icon open confirmation dialogs
 * through showDialog and onCreateDialog. Confirming a dialog calls DbUtils and sets RESULT_OK.
 * Both confirm handlers call mAdapter, so they need at least one finished load before they run.
 */
package com.dorlezo.notepad.ui.trash;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.NoteBaseInfo;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.ui.BaseNotesCursorAdapter;
import com.dorlezo.notepad.utils.DbUtils;
import com.dorlezo.notepad.utils.DialogUtils;
import com.dorlezo.notepad.utils.Extras;

public class TrashActivity 
        extends SherlockFragmentActivity 
        implements LoaderManager.LoaderCallbacks<Cursor>,
        BaseNotesCursorAdapter.OnListItemClickListener,
        DialogUtils.ClearTrashDialogClickListener, 
        DialogUtils.RestoreNoteDialogClickListener {
	
	private ListView mListView;
    /**
     * Created in onLoadFinished and replaced on every load; null until the first load finishes.
     */
    private TrashCursorAdapter mAdapter;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trash);
		mListView = (ListView) findViewById(android.R.id.list);
    	mListView.setEmptyView(findViewById(android.R.id.empty));
    	initActionBar();
    	// Loader id 0 with this activity as callbacks, so onCreateLoader supplies the trash query.
    	getSupportLoaderManager().initLoader(0, null, this);
	}
	
	private void initActionBar() {
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// A custom view takes the place of the standard logo and home items; its clear-trash
		// button is wired in findActionBarViews.
		getSupportActionBar().setDisplayShowCustomEnabled(true);		
		getSupportActionBar().setDisplayShowHomeEnabled(false);				
		getSupportActionBar().setCustomView(R.layout.layout_actionbar_trash);		
		View v = getSupportActionBar().getCustomView();
		findActionBarViews(v);
    }
	
	private void findActionBarViews (View v) {
		v.findViewById(R.id.button_clear_trash).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// No arguments are passed, because onCreateDialog reads args only for the restore
				// dialog.
				TrashActivity.this.showDialog(DialogUtils.DIALOG_CLEAR_TRASH, null);
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Any id other than the two handled cases returns null.
		Dialog dialog = null;
		switch (id) {
			case DialogUtils.DIALOG_CLEAR_TRASH:
				dialog = DialogUtils.createClearTrashDialog(this, this);
				break;
			case DialogUtils.DIALOG_RESTORE_NOTE:
				// If no args arrive, the dialog is built for note id 0.
				int noteId = 0;
				if (args != null) {
					noteId = args.getInt(Extras.EXTRA_NOTE_ID);
				}
				dialog = DialogUtils.createRestoreNoteDialog(this, this, noteId);
				break;
		}
		return dialog;
	}
	
	// OnListItemClickListener implementation
	@Override
	public void onListItemClick(NoteBaseInfo noteInfo) {
		Toast.makeText(this, "View item", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onListItemLongClick(View anchor, NoteBaseInfo noteInfo) {
	}

	@Override
	public void onListItemActionClick(int noteId, int folderId, ImageView imageFolder) {
		Bundle args = new Bundle();
		args.putInt(Extras.EXTRA_NOTE_ID, noteId);
		// The activity caches a dialog by id after creating it once. Removing it first forces
		// onCreateDialog to run again, so the dialog gets this row's noteId rather than the id of
		// the row tapped before.
		removeDialog(DialogUtils.DIALOG_RESTORE_NOTE);
		showDialog(DialogUtils.DIALOG_RESTORE_NOTE, args);
	}
		
	// LoaderCallbacks<Cursor> implementation
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only rows flagged as deleted are selected; the flag value is bound as the argument "1".
		String selection = "is_deleted=?";
		String[] selectionArgs = {"1"};
		return new CursorLoader(this, 
				NotepadContract.Notes.CONTENT_URI,
				BaseNotesCursorAdapter.AllNotesQuery.PROJECTION,
				selection,
				selectionArgs,
				null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The activity is passed both as the context and as the listener for row, long-press and
		// restore events.
		mAdapter = new TrashCursorAdapter(TrashActivity.this, cursor, TrashActivity.this);
    	mListView.setAdapter(mAdapter);
    	mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onClearTrashDialogOkClick() {
		DbUtils.clearTrash();
		mAdapter.notifyDataSetChanged();
		// RESULT_OK tells the launching activity that the trash contents changed.
		setResult(RESULT_OK);
	}

	@Override
	public void onRestoreNoteDialogOkClick(int noteId) {
		DbUtils.restoreNoteFromTrash(noteId);
		mAdapter.notifyDataSetChanged();
		// As with clearing, RESULT_OK marks that a note left the trash.
		setResult(RESULT_OK);
	}
	
}
