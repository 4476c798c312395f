/*
 * Backs the screen for video notes, where the database row holds only text fields and the video
 * lives as a file under Notepad_2.0 in external storage, named by note id. A new recording or a
 * shared video is first copied into "<id>_temp.mp4". Completing, or answering yes to the exit
 * dialog, renames that temp file over "<id>.mp4". Answering no deletes it. Playback prefers the
 * temp file so that an unsaved recording can be watched, while sharing picks the saved or the temp
 * file by whether the note has a positive id.
 */
package com.dorlezo.notepad.ui.notes.video;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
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
import com.dorlezo.notepad.utils.Prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class VideoNoteActivity extends BaseTextNoteActivity {

    /**
     * This request code is matched in onActivityResult to pick up the camera result.
     */
    final private static int REQUEST_RECORD_VIDEO = 0;

    /**
     * Filled lazily from buildVideoUrl on the first play click while it is empty.
     */
    private String mVideoUrl;

    
    /**
     * Switches the screen into edit mode before launching the capture app, so a new recording is
     * handled as an unsaved change. The orientation extra is passed as 0.
     */
    private final View.OnClickListener mVideoRecordActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isEditMode()) {
                toggleEditCompleteButtons();
                toggleFieldsEnability();
            }
            final Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            takeVideoIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
            startActivityForResult(takeVideoIntent, REQUEST_RECORD_VIDEO);
        }
    };

    private final View.OnClickListener mVideoPlayActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // The temp file is checked first, so a recording made in this session plays ahead of
            // the saved one. isFileExists also rejects zero-length files.
            if (TextUtils.isEmpty(mVideoUrl)) {
                mVideoUrl = buildVideoUrl();
            }

            if (isFileExists(buildTempVideoUrl())) {
                Uri video = Uri.parse("file://" + buildTempVideoUrl());
                intent.setDataAndType(video, "video/*");
                startActivity(intent);
            } else if (isFileExists(mVideoUrl)) {
                Uri video = Uri.parse("file://" + buildVideoUrl());
                intent.setDataAndType(video, "video/*");
                startActivity(intent);
            } else {
               // Neither file exists with content, so the user is told there is no video.
               Toast.makeText(VideoNoteActivity.this, R.string.text_no_video, Toast.LENGTH_LONG).show(); 
            }
        }
    };

    private final View.OnClickListener mSocialActionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent shareIntent = new Intent(
                    android.content.Intent.ACTION_SEND);

            String videoUrlToShare;
            // A note with a positive id shares its saved file even when a newer temp recording
            // exists. Otherwise the temp file of the new note is shared.
            if (mNoteId > 0) {
                videoUrlToShare = buildVideoUrl();
            } else {
                videoUrlToShare = buildTempVideoUrl();
            }
            
            File contentFile = new File(videoUrlToShare);

            // When the chosen file is absent the click does nothing.
            if (contentFile.exists()) {
                shareIntent.setType("video/mp4");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                shareIntent
                        .putExtra(
                                android.content.Intent.EXTRA_SUBJECT,
                                mEditTitle.getText().toString());
                // The share_footer string is appended directly after the description text, with
                // nothing added between them.
                shareIntent.putExtra(
                        android.content.Intent.EXTRA_TEXT, mEditDescription.getText()
                                .toString()
                                + getString(R.string.share_footer));
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("file://" + videoUrlToShare));

                startActivity(Intent.createChooser(shareIntent, getString(R.string.text_share_via)));
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_video_note);
        super.onCreate(savedInstanceState);
        initQuickActions();
    }

    @Override
    public int getCustomActionBarResourse() {
        return R.layout.layout_actionbar_new_video_note;
    }

    @Override
    public void setActionListeners(View view) {
        // Wires the record and play buttons found inside the action bar view passed in by the base
        // activity.
        view.findViewById(R.id.button_video_record).setOnClickListener(
                mVideoRecordActionListener);
        view.findViewById(R.id.button_video_play).setOnClickListener(
                mVideoPlayActionListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent resultIntent) {
        // Only the recording request is handled, and a cancelled or failed capture leaves the temp
        // file untouched.
        switch (requestCode) {
            case REQUEST_RECORD_VIDEO:
                if (resultCode == RESULT_OK) {
                    copyVideoFileFromMediaStorage(resultIntent);
                }
                break;
        }
    }

    /**
     * Copies the recorded video into the temporary file of this note
     */
    private void copyVideoFileFromMediaStorage(Intent resultIntent) {
        // Resolves the returned content URI to a file path through the media DATA column, so the
        // file can be read directly.
        Uri videoUri = resultIntent.getData();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(videoUri, filePathColumn,
                null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

        String videoPath = cursor.getString(columnIndex);
        cursor.close();
        File recordedVideo = new File(videoPath);
        File destVideo = new File(buildTempVideoUrl());
        FileInputStream filecontent = null;
        FileOutputStream out = null;

        try {

            // FileOutputStream truncates an existing file, so a new recording replaces any earlier
            // temp recording rather than being appended to it.
            if (!destVideo.exists()) {
                destVideo.createNewFile();
            }
            filecontent = new FileInputStream(recordedVideo);
            out = new FileOutputStream(destVideo);

            // Copies the file in 1024-byte chunks until read returns no more bytes.
            byte newReadData[] = new byte[1024];
            int len;

            // A zero-length source leaves the temp file empty, and isFileExists treats an empty
            // file as no video.
            if (recordedVideo.exists() && recordedVideo.length() > 0) {
                while ((len = filecontent.read(newReadData)) > 0) {
                    out.write(newReadData, 0, len);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // a partial copy is dropped, so the note keeps the video it had
            destVideo.delete();
            Toast.makeText(this, R.string.error_file_not_saved, Toast.LENGTH_LONG).show();
        } finally {
            // Each stream is closed only if it was opened, so a failure on the first open does not
            // cause a second exception here.
            try {
                if (filecontent != null) filecontent.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        toString();
    }

    @Override
    protected boolean isDataChanged() {
        return super.isDataChanged();
    }

    @Override
    protected void fillViews(Cursor cursor) {
        super.fillViews(cursor);
        if (cursor == null || !cursor.moveToFirst()) {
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
    protected void onActionCompletePressed() {
        // The temp video is promoted to the saved file before showConfirmOrFinish, so the file is
        // in place before the screen can close.
        super.onActionCompletePressed();
        applyVideoFileChagnes();
        showConfirmOrFinish();
    }

    /**
     * Inserts the note into the database, or updates it if it already exists
     */
    @Override
    protected void insertNoteToDb() {
        final long currentTimestamp = new Date().getTime();
        final ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();

        final ContentProviderOperation.Builder builder;
        if (mNoteId >= 0) {
            builder = ContentProviderOperation
                    .newUpdate(NotepadContract.Notes.CONTENT_URI);
            builder.withSelection("_id=" + mNoteId, null);
        } else {
            builder = ContentProviderOperation
                    .newInsert(NotepadContract.Notes.CONTENT_URI);
            builder.withValue("dropbox_id", String.valueOf(currentTimestamp));
            builder.withValue("creation_date", currentTimestamp);
        }

        String title = mEditTitle.getText().toString();
        // Video notes keep their own creation counter, separate from the text one. Example: with
        // the stored value at 2, an untitled new video note is titled "<content_type_videos> 3".
        final int newCreatedCount = Prefs.getIntProperty(this,
                R.string.key_ever_created_notes_count_video) + 1;
        if (mNoteId < 0) {
            Prefs.setIntProperty(this, R.string.key_ever_created_notes_count_video, newCreatedCount);
        }
        title = !TextUtils.isEmpty(title) ? title : getString(R.string.content_type_videos) + " "
                + String.valueOf(newCreatedCount);

        builder.withValue("type", Consts.CONTENT_TYPE_INDEX_VIDEO);
        builder.withValue("bg_color", mBgColor);
        builder.withValue("text_color", mTextColor);
        builder.withValue("title", title);
        builder.withValue("descriptions",
                mEditDescription.getText().toString());
        builder.withValue("folder", mFolderId);
        builder.withValue("is_deleted", 0);
        builder.withValue("password", mPassword);

        cpo.add(builder.build());
        NotepadApp.applyOperations(cpo);
    }
    
    @Override
    public void onExitFromNoteDialogYesClick() {
        onActionCompletePressed();
    }
    
    @Override
    public void onExitFromNoteDialogNoClick() {
        discardVideoFileChanges();
        showConfirmOrFinish();
    }

    /**
     * Does nothing unless a non-empty temp file exists, and in that case it deletes the saved file
     * first and renames the temp file into its place. Example: for note 12, "12_temp.mp4" becomes
     * "12.mp4".
     */
    private void applyVideoFileChagnes() {
        String tempUrl = buildTempVideoUrl();
        if (isFileExists(tempUrl)) {
            File savedVideo = new File(buildVideoUrl());
            File tempVideo = new File(tempUrl);

            if (isFileExists(buildVideoUrl())) {
                savedVideo.delete();
            }

            tempVideo.renameTo(savedVideo);
        }
    }

    /**
     * Deletes the temp file without checking it first, and a missing file is simply left missing.
     */
    private void discardVideoFileChanges() {
        String tempUrl = buildTempVideoUrl();
        File tempVideo = new File(tempUrl);
        tempVideo.delete();
    }

    /**
     * Creates the Notepad_2.0 directory on each call, so copies into the returned path have a
     * parent folder. A positive mNoteId names the file, and otherwise mNewNoteId does. Example:
     * for note 7 the name is "7_temp.mp4".
     */
    private String buildTempVideoUrl() {
        final String videoPath = Environment.getExternalStorageDirectory()
                + "/Notepad_2.0/";
        final File dirs = new File(videoPath);
        dirs.mkdirs();
        return videoPath
                + String.valueOf(mNoteId > 0 ? mNoteId : mNewNoteId) + "_temp.mp4";
    }

    /**
     * Uses the same id rule as the temp path, but it does not create the directory.
     */
    private String buildVideoUrl() {
        final String videoPath = Environment.getExternalStorageDirectory()
                + "/Notepad_2.0/";
        return videoPath
                + String.valueOf(mNoteId > 0 ? mNoteId : mNewNoteId) + ".mp4";
    }

    /**
     * Counts a file as present only when it exists and holds at least one byte.
     */
    private boolean isFileExists(String path) {
        File file = new File(path);
        return file.exists() && file.length() > 0;
    }

    @Override
    public View.OnClickListener getSocialActionListener() {
        return mSocialActionListener;
    }
    
    @Override
    protected void processShareIntent() {
        final Intent intent = getIntent();
        final String action = intent.getAction();
        final String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            // Any video MIME type, such as video/mp4, is accepted through its video/ prefix.
            if (type.startsWith("video/")) {
                handleSendVideo(intent); // Handle video being sent
                toggleEditCompleteButtons();
                toggleFieldsEnability();
            }
        }
    }

    /**
     * Copies a shared video into the temp file through CopyFileTask, passing the source URI string
     * and the destination path. An intent without a stream extra is ignored.
     */
    void handleSendVideo(Intent intent) {
        Uri videoUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (videoUri != null) {
            new CopyFileTask(this, MediaStore.Images.Media.DATA).execute(videoUri.toString(),
                    buildTempVideoUrl());
        }
    }

}
