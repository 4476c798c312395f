/*
 * Runs the screen for an audio note. It keeps the text-note fields of BaseTextNoteActivity and
 * adds recording, playback, sharing, and a recording file stored next to the note row. New
 * recordings go to a temp file named after the note id, in a fixed folder on external storage;
 * playback prefers that temp file over the saved one. On completion the temp file replaces the
 * saved file, while the exit dialog's No answer deletes it. Record and play dialogs are built in
 * onCreateDialog, and their stop callbacks stop the current recorder or player. Audio shared in
 * from another app is copied into the temp file.
 */
package com.dorlezo.notepad.ui.notes.audio;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dorlezo.notepad.NotepadApp;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.Consts;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.ui.notes.BaseTextNoteActivity;
import com.dorlezo.notepad.utils.CopyFileTask;
import com.dorlezo.notepad.utils.DialogUtils;
import com.dorlezo.notepad.utils.Prefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class AudioNoteActivity extends BaseTextNoteActivity implements
        DialogUtils.AudioRecordDialogClickListener, DialogUtils.AudioPlayDialogClickListener {
    /**
     * A new recorder is made on each record click. The stop callback stops whichever instance is
     * current.
     */
    private AudioRecorder mAudioRecorder;
    private AudioPlayer mAudioPlayer;
    /**
     * Path of the saved recording. It is filled on the first play click and then kept, so it holds
     * the id that was current at that moment.
     */
    private String mAudioUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and initQuickActions so both see it.
        setContentView(R.layout.activity_new_note_audio);

        super.onCreate(savedInstanceState);

        initQuickActions();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public int getCustomActionBarResourse() {
        return R.layout.layout_actionbar_new_audio_note;
    }

    @Override
    protected void onActionCompletePressed() {
        // The recording file is moved only after the base completion step has run.
        // showConfirmOrFinish comes last.
        super.onActionCompletePressed();
        applyAudioFileChanges();
        showConfirmOrFinish();
    }

    @Override
    public void setActionListeners(final View actionBarView) {
        // Both buttons are looked up in the action-bar view. The audio action-bar layout must
        // contain button_audio_record and button_audio_play, or setOnClickListener throws on null.
        actionBarView.findViewById(R.id.button_audio_record).setOnClickListener(
                mAudioRecordActionListener);
        actionBarView.findViewById(R.id.button_audio_play).setOnClickListener(
                mAudioPlayActionListener);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        // Only the two audio dialog ids are handled here, with this activity passed as the click
        // listener. Any other id falls back to the base implementation.
        switch (id) {
            case DialogUtils.DIALOG_AUDIO_RECORD:
                dialog = DialogUtils.createAudioRecordDialog(this, this);
                break;
            case DialogUtils.DIALOG_AUDIO_PLAY:
                dialog = DialogUtils.createAudioPlayDialog(this, this);
                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }

    private final View.OnClickListener mAudioRecordActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The screen is switched into edit mode first, so recording always happens in edit
            // mode.
            if (!isEditMode()) {
                // toggle to edit note mode
                toggleEditCompleteButtons();
                toggleFieldsEnability();
            }
            // create audio recorder
            mAudioRecorder = new AudioRecorder(buildTempAudioUrl());
            // start recording
            try {
                // Each click records to the temp path. For example, note 12 records to
                // Notepad_2.0/12_temp.3gp under the external storage directory.
                mAudioRecorder.start();
            } catch (IOException e) {
                // If start fails, the user is told and no recording dialog is shown.
                e.printStackTrace();
                Toast.makeText(AudioNoteActivity.this, R.string.text_audio_record_error, Toast.LENGTH_LONG)
                        .show();
                return;
            }
            // display current recording time
            showDialog(DialogUtils.DIALOG_AUDIO_RECORD);
        }
    };

    private final View.OnClickListener mAudioPlayActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Built only when still empty, so later clicks reuse the first path.
            if (TextUtils.isEmpty(mAudioUrl)) {
                mAudioUrl = buildAudioUrl();
            }
            // A non-empty temp recording wins over the saved one. For example, with both
            // 12_temp.3gp and 12.3gp present, the temp file plays. A zero-length file counts as
            // absent.
            if (isFileExists(buildTempAudioUrl())) {
                mAudioPlayer = new AudioPlayer("file://" + buildTempAudioUrl(),
                        mAudioCompletePlayListener);
                mAudioPlayer.play();
                showDialog(DialogUtils.DIALOG_AUDIO_PLAY);
            } else if (isFileExists(mAudioUrl)) {
                mAudioPlayer = new AudioPlayer("file://" + mAudioUrl, mAudioCompletePlayListener);
                mAudioPlayer.play();
                showDialog(DialogUtils.DIALOG_AUDIO_PLAY);
            } else {
                // Reached when neither file exists or both are empty.
                Toast.makeText(AudioNoteActivity.this, R.string.text_no_audio, Toast.LENGTH_LONG)
                        .show();
            }
        }
    };

    private MediaPlayer.OnCompletionListener mAudioCompletePlayListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Closes the play dialog when playback ends. removeDialog also drops the cached
            // dialog, so the next showDialog builds a fresh one through onCreateDialog.
            removeDialog(DialogUtils.DIALOG_AUDIO_PLAY);
        }
    };

    private final View.OnClickListener mSocialActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            String audioUrl;
            // A positive note id shares the saved file; otherwise the temp file is shared.
            if (mNoteId > 0) {
                audioUrl = buildAudioUrl();
            } else {
                audioUrl = buildTempAudioUrl();
            }
            File audioFile = new File(audioUrl);
            // If the chosen file is missing, the click does nothing.
            if (audioFile.exists()) {
                // The MIME type is fixed to audio/3gp, matching the .3gp names built below.
                shareIntent.setType("audio/3gp");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, mEditTitle.getText().toString());
                // The text body is the description followed by the share footer string.
                shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        mEditDescription.getText().toString() + getString(R.string.share_footer));
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + audioUrl));
                startActivity(Intent.createChooser(shareIntent, getString(R.string.text_share_via)));
            }
        }
    };

    @Override
    public View.OnClickListener getSocialActionListener() {
        return mSocialActionListener;
    }

    private String buildAudioUrl() {
        // The saved path is Notepad_2.0/<id>.3gp under external storage, using mNoteId when
        // positive and mNewNoteId otherwise. For example, mNoteId 7 gives Notepad_2.0/7.3gp.
        String audioDirectory = Environment.getExternalStorageDirectory() + "/Notepad_2.0/";
        return audioDirectory
                + String.valueOf(mNoteId > 0 ? mNoteId : mNewNoteId) + ".3gp";
    }

    private String buildTempAudioUrl() {
        String audioDirectory = Environment.getExternalStorageDirectory() + "/Notepad_2.0/";
        File audioDirFile = new File(audioDirectory);
        // Creates the folder on every call, so any caller that gets a temp path also has the
        // folder ready for recording or copying. The mkdirs result is ignored, and it is false
        // when the folder already exists.
        audioDirFile.mkdirs();
        return audioDirectory
                + String.valueOf(mNoteId > 0 ? mNoteId : mNewNoteId) + "_temp.3gp";
    }

    private boolean isFileExists(String fileUrl) {
        File f = new File(fileUrl);
        // An empty file counts as missing, so a zero-byte recording is neither played nor moved.
        return f.exists() && f.length() > 0;
    }

    @Override
    protected boolean isDataChanged() {
        return super.isDataChanged();
    }

    @Override
    protected void fillViews(Cursor data) {
        super.fillViews(data);
        // A null cursor or an empty result means no row was loaded. In that case the screen checks
        // whether it was opened with shared audio.
        if (data == null || !data.moveToFirst()) {
            processShareIntent();
        }
    }

    @Override
    protected void toggleFieldsEnability() {
        super.toggleFieldsEnability();
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void insertNoteToDb() {
        long currentTimestamp = new Date().getTime();

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder;
        // The same split as the text note: an id of zero or more updates that row, and a negative
        // id inserts.
        if (mNoteId >= 0) {
            builder = ContentProviderOperation.newUpdate(NotepadContract.Notes.CONTENT_URI);
            builder.withSelection("_id=" + mNoteId, null);
        } else {
            builder = ContentProviderOperation.newInsert(NotepadContract.Notes.CONTENT_URI);
            // dropbox_id and creation_date are set only on insert, from the same timestamp.
            builder.withValue("dropbox_id", String.valueOf(currentTimestamp));
            builder.withValue("creation_date", currentTimestamp);
        }
        String enteredTitle = mEditTitle.getText().toString();
        // The counter goes up on every new note, whether or not the title is empty.
        final int newCreatedCount = Prefs.getIntProperty(this, R.string.key_ever_created_notes_count_audio) + 1;
        // Only a new note stores the incremented count. An update reads the count and adds 1 but
        // does not save it.
        if (mNoteId < 0) {
            Prefs.setIntProperty(this, R.string.key_ever_created_notes_count_audio, newCreatedCount);
        }
        // An empty title falls back to the audio content-type label plus the count. For example, a
        // stored count of 4 gives the label followed by " 5".
        final String title = TextUtils.isEmpty(enteredTitle) ? getString(R.string.content_type_audios)
                + " " + String.valueOf(newCreatedCount) : enteredTitle;
        builder.withValue("type", Consts.CONTENT_TYPE_INDEX_AUDIO);
        builder.withValue("bg_color", mBgColor);
        builder.withValue("text_color", mTextColor);
        builder.withValue("title", title);
        builder.withValue("descriptions", mEditDescription.getText().toString());
        builder.withValue("folder", mFolderId);
        builder.withValue("is_deleted", 0);
        builder.withValue("password", mPassword);

        operations.add(builder.build());

        // The single update or insert is applied in one call.
        NotepadApp.applyOperations(operations);
    }

    @Override
    public void onAudioPlayDialogStopClick() {
        // The dialog is removed first, then the player is stopped. The null check covers a stop
        // click before anything has been played.
        removeDialog(DialogUtils.DIALOG_AUDIO_PLAY);
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
        }
    }

    @Override
    public void onAudioRecordDialogStopClick() {
        // Removes the dialog, then stops the recorder if one exists, leaving the temp file in
        // place for play or completion.
        removeDialog(DialogUtils.DIALOG_AUDIO_RECORD);
        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
        }
    }

    @Override
    public void onExitFromNoteDialogYesClick() {
        // Yes saves: it takes the same path as the complete button, including moving the temp
        // recording.
        onActionCompletePressed();
    }

    @Override
    public void onExitFromNoteDialogNoClick() {
        // No deletes the temp recording and leaves any saved recording as it was, then continues
        // as the complete path does.
        discardAudioFileChanges();
        showConfirmOrFinish();
    }

    private void applyAudioFileChanges() {
        String tempUrl = buildTempAudioUrl();
        // Only a non-empty temp file replaces the saved one. For example, after an existing
        // non-empty 12.3gp is deleted, 12_temp.3gp is renamed to 12.3gp.
        if (isFileExists(tempUrl)) {
            File oldRecord = new File(buildAudioUrl());
            File newRecord = new File(tempUrl);
            if (isFileExists(buildAudioUrl())) {
                oldRecord.delete();
            }
            newRecord.renameTo(oldRecord);
        }
    }

    private void discardAudioFileChanges() {
        String tempUrl = buildTempAudioUrl();
        File newRecord = new File(tempUrl);
        // Deleting a file that does not exist just returns false, so no existence check is needed
        // when nothing was recorded.
        newRecord.delete();
    }

    @Override
    protected void processShareIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Acts only on an ACTION_SEND intent whose MIME type starts with audio/. Any other intent
        // leaves the screen unchanged.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("audio/")) {
                handleSendAudio(intent);
                // Once the copy has been started, the screen switches into edit mode.
                toggleEditCompleteButtons();
                toggleFieldsEnability();
            }
        }
    }

    void handleSendAudio(Intent intent) {
        Uri audioUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (audioUri != null) {
            // The task gets the source URI string and the temp path. Shared audio therefore lands
            // where a new recording would go and is moved on completion like one.
            CopyFileTask task = new CopyFileTask(AudioNoteActivity.this, MediaStore.MediaColumns.DATA);
            String sourcePath = audioUri.toString();
            String destPath = buildTempAudioUrl();
            task.execute(new String[] {
                    sourcePath, destPath
            });
        }
    }
}
