/*
 * Runs the screen for a plain text note. BaseTextNoteActivity provides the fields and actions;
 * this class adds its layouts and the database write. insertNoteToDb turns the current field
 * values into one content-provider operation and applies it through NotepadApp.applyOperations.
 * The operation is an update when a note id is set and an insert otherwise. Completing the note
 * runs the base completion step and then closes the screen.
 */
package com.dorlezo.notepad.ui.notes;

import android.content.ContentProviderOperation;
import android.os.Bundle;
import android.view.View;

import com.dorlezo.notepad.NotepadApp;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.Consts;
import com.dorlezo.notepad.provider.NotepadContract;

import java.util.ArrayList;
import java.util.Date;

public class TextNoteActivity extends BaseTextNoteActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and initQuickActions, so both run with this view
        // hierarchy in place.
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

        // finish runs after the base completion step has returned, so the activity closes only
        // once that step is done.
        finish();
    }

    @Override
    public void setActionListeners(View actionBarView) {

    }

    @Override
    protected void processShareIntent() {
    }

    @Override
    protected void insertNoteToDb() {
        long currentTimestamp = new Date().getTime();

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder;
        // A note id of zero or more means an existing row. For example, mNoteId 12 gives an update
        // selected by "_id=12". A negative id means a new note and an insert.
        if (mNoteId >= 0) {
            builder = ContentProviderOperation.newUpdate(NotepadContract.Notes.CONTENT_URI);
            builder.withSelection("_id=" + mNoteId, null);
        } else {
            builder = ContentProviderOperation.newInsert(NotepadContract.Notes.CONTENT_URI);
            // Only a new note gets the current time as its creation date.
            builder.withValue("creation_date", currentTimestamp);
        }
        // These values are written on both insert and update. An update therefore overwrites every
        // listed column and sets is_deleted back to 0.
        builder.withValue("type", Consts.CONTENT_TYPE_INDEX_TEXT);
        builder.withValue("bg_color", mBgColor);
        builder.withValue("text_color", mTextColor);
        builder.withValue("title", mEditTitle.getText().toString());
        builder.withValue("descriptions", mEditDescription.getText().toString());
        builder.withValue("folder", mFolderId);
        builder.withValue("is_deleted", 0);
        builder.withValue("password", mPassword);

        operations.add(builder.build());

        // All operations go out in one call; here the list holds a single operation.
        NotepadApp.applyOperations(operations);
    }

}
