/*
 * Backs the screen for creating and editing plain text notes. The base activity loads the stored
 * note and calls fillViews, and when no row comes back the fields are filled from a text/plain
 * ACTION_SEND intent instead. Saving builds one insert or update operation for the notes content
 * URI from the title, description, colours, folder and password fields. Both the complete action
 * and the "no" answer of the exit dialog run the base step first and then end with
 * showConfirmOrFinish.
 */
package com.dorlezo.notepad.ui.notes.text;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dorlezo.notepad.NotepadApp;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.Consts;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.ui.notes.BaseTextNoteActivity;
import com.dorlezo.notepad.utils.Prefs;

import java.util.ArrayList;
import java.util.Date;

public class TextNoteActivity extends BaseTextNoteActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_text_note);
        super.onCreate(savedInstanceState);
        initQuickActions();
    }
    
    @Override
    public int getCustomActionBarResourse() {
        return R.layout.layout_actionbar_new_text_note;
    }
    
    @Override
    protected void onActionCompletePressed() {
        super.onActionCompletePressed();
        showConfirmOrFinish();
    }

    @Override
    protected void fillViews(Cursor cursor) {
        super.fillViews(cursor); 
        /*
         * No stored note to show: fill the fields from a share intent, if any
         */
        if (cursor == null || !cursor.moveToFirst()) {
            processShareIntent();
        }
    }
    
    /**
     * Inserts the note into the database, or updates it if it already exists
     */
    @Override
    protected void insertNoteToDb() {
        // One timestamp feeds both the dropbox_id string and creation_date, so the two values of a
        // new row always match.
        final long currentTimestamp = new Date().getTime();
        final ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
        
        final ContentProviderOperation.Builder builder;
        // A non-negative mNoteId means the row already exists and is updated by _id. A negative id
        // means a new row is inserted, and only then are the creation fields set.
        if (mNoteId >= 0) {
            builder = ContentProviderOperation.newUpdate(NotepadContract.Notes.CONTENT_URI);
            builder.withSelection("_id=" + mNoteId, null);
        } else {
            builder = ContentProviderOperation.newInsert(NotepadContract.Notes.CONTENT_URI);
            builder.withValue("dropbox_id", String.valueOf(currentTimestamp));
            builder.withValue("creation_date", currentTimestamp);
        }
        
        String title = mEditTitle.getText().toString();
        // The counter is read and incremented on every save but is written back only for new
        // notes. Example: with the stored value at 4, saving a new untitled note stores 5 and
        // titles it "<content_type_notes> 5".
        final int newCreatedCount = Prefs.getIntProperty(this, R.string.key_ever_created_notes_count_text) + 1;
        if (mNoteId < 0) {
            Prefs.setIntProperty(this, R.string.key_ever_created_notes_count_text, newCreatedCount);
        }
        title = !TextUtils.isEmpty(title) ? title : getString(R.string.content_type_notes) + " " + String.valueOf(newCreatedCount);
        
        builder.withValue("type", Consts.CONTENT_TYPE_INDEX_TEXT);
        builder.withValue("bg_color", mBgColor);
        builder.withValue("text_color", mTextColor);
        builder.withValue("title", title);
        builder.withValue("descriptions", mEditDescription.getText().toString());
        builder.withValue("folder", mFolderId);
        // This is written as 0 on every save, so an update also marks the row as not deleted.
        builder.withValue("is_deleted", 0);
        builder.withValue("password", mPassword);
        
        cpo.add(builder.build());
        // The single operation is handed to NotepadApp.applyOperations as a one-element batch.
        NotepadApp.applyOperations(cpo);
    }
    
    @Override
    public void setActionListeners(View view) {
        
    }
    
    @Override
    protected void processShareIntent() {
        final Intent intent = getIntent();
        final String action = intent.getAction();
        final String type = intent.getType();
        
        // Only ACTION_SEND with the exact type text/plain is handled, and any other action or type
        // leaves the fields empty.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent); // Handle text being sent
                // The edit and complete toggles run here without an edit-mode check, once the
                // shared content is in the fields.
                toggleEditCompleteButtons();
                toggleFieldsEnability();
            } 
        }
    }
    
    /**
     * Copies the subject extra into the title and the text extra into the description. A missing
     * extra leaves that field as it was.
     */
    void handleSendText(Intent intent) {
        final String sharedTitle = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        final String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        
        if (sharedTitle != null) {
        	mEditTitle.setText(sharedTitle);
        }
        
        if (sharedText != null) {
        	mEditDescription.setText(sharedText);
        }
    }
    
    @Override
    public void onExitFromNoteDialogNoClick() {
        super.onExitFromNoteDialogNoClick();
        showConfirmOrFinish();
    }
    
}
