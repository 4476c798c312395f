/*
 * Adds photos to a note from the camera, the gallery or an incoming share, and saves the note's
 * title, description, colors, folder and password. Each photo is copied as a JPEG into a folder on
 * external storage and recorded as an attachment row through DbUtils.addPhoto. The owner is
 * mNoteId when it is positive, otherwise mNewNoteId. After each add, two loaders are restarted:
 * one rebuilds the photo pager, the other records the new attachment id. Attachments created or
 * deleted during the session are kept in lists. On complete the deletions are applied to rows and
 * files. On exit without saving the changes are rolled back.
 */
package com.dorlezo.notepad.ui.notes.photo;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.dorlezo.notepad.NotepadApp;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.Consts;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.ui.notes.BaseTextNoteActivity;
import com.dorlezo.notepad.ui.widget.PhotosViewPager;
import com.dorlezo.notepad.utils.CopyFileTask;
import com.dorlezo.notepad.utils.DbUtils;
import com.dorlezo.notepad.utils.DialogUtils;
import com.dorlezo.notepad.utils.Extras;
import com.dorlezo.notepad.utils.ImageUtils;
import com.dorlezo.notepad.utils.Prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Photo note screen: adds a photo pager and attachment bookkeeping on top of the base class's
 * title and description editing.
 */
public class PhotoNoteActivity extends BaseTextNoteActivity {

    /**
     * Request codes tell onActivityResult which launched screen is answering, so each must differ
     * from the others.
     */
    private final static int REQ_CODE_PICK_IMAGE = 0;
    private final static int REQ_CODE_CAMERA = 1;
    private final static int REQ_CODE_PHOTO_PREVIEW = 2;
    /**
     * Loader ids passed to restartLoader; each id picks its own callbacks object, so the two must
     * differ.
     */
    private static final int LOADER_IMAGES = 3;
    private static final int LOADER_IMAGE_MAX_ID = 4;

    private PhotosViewPager mPagerPhotos;
    private PhotosPagerAdapter mAdapter;
    /**
     * File the camera app writes into. It is set just before the camera starts and read when the
     * result arrives. It is cleared only after the delayed refresh has run.
     */
    private Uri mCameraImageUri;
    /**
     * Ids filled by the max-id loader after each add. Together with the deleted ids, these decide
     * isDataChanged and are undone on exit without saving.
     */
    private ArrayList<String> mJustCreatedAttachmentsIds = new ArrayList<String>();
    private ArrayList<String> mJustCreatedAttachmentsUris = new ArrayList<String>();
    private ArrayList<String> mJustDeletedAttachmentsIds = new ArrayList<String>();
    private ArrayList<String> mJustDeletedAttachmentsUris = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookup made while the base class
        // creates the screen finds these views.
        setContentView(R.layout.activity_new_photo_note);
        super.onCreate(savedInstanceState);
        initQuickActions();
        if (savedInstanceState != null) {
            // The key matches onSaveInstanceState, so a camera result that arrives after
            // re-creation can still find its file.
            mCameraImageUri = savedInstanceState.getParcelable("com.dorlezo.notepad.utils.Extras.CAMERA_IMAGE_URI");
        }
    }

    /** Keeps the camera's file for onActivityResult, in case this screen is re-created while the camera shows. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("com.dorlezo.notepad.utils.Extras.CAMERA_IMAGE_URI", mCameraImageUri);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Inits views
     */
    @Override
    protected void initViews() {
        super.initViews();
        mPagerPhotos = (PhotosViewPager) findViewById(R.id.pager_photos);
    }

    /**
     * Returns resource ID of custom action bar layout
     */
    @Override
    public int getCustomActionBarResourse() {
        return R.layout.layout_actionbar_new_photo_note;
    }

    @Override
    public void setActionListeners(View v) {
        v.findViewById(R.id.button_photo).setOnClickListener(mPhotoActionListener);
        v.findViewById(R.id.button_gallery).setOnClickListener(mGalleryActionListener);
    }

    /**
     * Listens for click on camera button and fires camera intent
     */
    private final View.OnClickListener mPhotoActionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The folder is created if absent; mkdirs simply returns false when it already exists.
            // The name is the current time in milliseconds, giving ".../Notepad_2.0/<millis>.jpg".
            File dir = new File(Environment.getExternalStorageDirectory() + "/Notepad_2.0/");
            dir.mkdirs();
            File f = new File(Environment.getExternalStorageDirectory() + "/Notepad_2.0/" + String.valueOf(System.currentTimeMillis()) + ".jpg");
            mCameraImageUri = Uri.fromFile(f);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to this file, so the result
            // intent's data is not read below.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImageUri);
            startActivityForResult(intent, REQ_CODE_CAMERA);
        }
    };

    /**
     * Listens for click on gallery button and fires gallery intent
     */
    private final View.OnClickListener mGalleryActionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQ_CODE_PICK_IMAGE);
        }
    };

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent resultIntent) {
        switch (requestCode) {
            case REQ_CODE_PICK_IMAGE:
                if(resultCode == RESULT_OK) {
                    // The gallery returns a content URI. Its DATA column is queried to get a
                    // filesystem path that ImageUtils can copy.
                    Uri selectedImage = resultIntent.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };

                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String filePath = cursor.getString(columnIndex);
                    cursor.close();
                    // The picked image is copied into the app folder and compressed there, so the
                    // gallery's own file is left as it was.
                    String newFilePath = buildNewImageUrl();
                    ImageUtils.copyImageFile(filePath, newFilePath);
                    ImageUtils.compressAndSaveImageFile(newFilePath);
                    // A note that is not yet saved owns its photos through mNewNoteId.
                    DbUtils.addPhoto(mNoteId > 0 ? mNoteId : mNewNoteId, newFilePath);
                    // The Handler is created on the main thread, so the refresh runs there 500 ms
                    // later. Restarting the images loader rebuilds the pager. Restarting the
                    // max-id loader adds the new row's id to mJustCreatedAttachmentsIds.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSupportLoaderManager().restartLoader(LOADER_IMAGES, null, mLoaderImages);
                            getSupportLoaderManager().restartLoader(LOADER_IMAGE_MAX_ID, null, mLoaderImageMaxId);
                            // Outside edit mode, adding a photo switches the buttons and fields as
                            // if editing, so the user can save or discard it.
                            if (!isEditMode()) {
                                toggleEditCompleteButtons();
                                toggleFieldsEnability();
                            }
                        }
                    }, 500);
                }
                break;
            case REQ_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    getContentResolver().notifyChange(mCameraImageUri, null);
                    String newFilePath = buildNewImageUrl();
                    // For a file URI, getEncodedPath gives the plain path. The camera's file is
                    // deleted after copying, so only the compressed copy remains.
                    ImageUtils.copyImageFile(mCameraImageUri.getEncodedPath(), newFilePath);
                    ImageUtils.compressAndSaveImageFile(newFilePath);
                    File f = new File(mCameraImageUri.getEncodedPath());
                    f.delete();
                    DbUtils.addPhoto(mNoteId > 0 ? mNoteId : mNewNoteId, newFilePath);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSupportLoaderManager().restartLoader(LOADER_IMAGES, null, mLoaderImages);
                            getSupportLoaderManager().restartLoader(LOADER_IMAGE_MAX_ID, null, mLoaderImageMaxId);
                            if (!isEditMode()) {
                                toggleEditCompleteButtons();
                                toggleFieldsEnability();
                            }
                            mCameraImageUri = null;
                        }
                    }, 500);
                }
                break;
            case REQ_CODE_PHOTO_PREVIEW:
                if (resultCode == RESULT_OK) {
                    // The preview reports which photos it removed. They are appended, so several
                    // preview visits add up before complete applies them.
                    ArrayList<String> newDeletedIds = resultIntent.getExtras().
                            getStringArrayList(Extras.DELETED_PHOTOS_IDS);
                    ArrayList<String> newDeletedUris = resultIntent.getExtras().
                            getStringArrayList(Extras.DELETED_PHOTOS_URIS);
                    mJustDeletedAttachmentsIds.addAll(newDeletedIds);
                    mJustDeletedAttachmentsUris.addAll(newDeletedUris);
                    if (!isEditMode()) {
                        toggleEditCompleteButtons();
                        toggleFieldsEnability();
                    }
                }
                break;
        }
    }

    @Override
    protected boolean isDataChanged() {
        // Adding or removing a photo alone counts as a change, even when title and description are
        // untouched.
        return super.isDataChanged()
                || mJustCreatedAttachmentsIds.size() > 0
                || mJustDeletedAttachmentsIds.size() > 0;
    }

    @Override
    protected void onActionCompletePressed() {
        // The base class first saves the note. Then the rows marked deleted are removed, then
        // their files, and only then does the screen confirm or close.
        super.onActionCompletePressed();
        DbUtils.deleteAttachments(mJustDeletedAttachmentsIds);
        deleteJustDeletedAttachmentsFiles();
        showConfirmOrFinish();
    }

    private void deleteJustCreatedAttachmentsFiles() {
        for (String uri : mJustCreatedAttachmentsUris) {
            File f = new File(uri);
            f.delete();
        }
    }

    private void deleteJustDeletedAttachmentsFiles() {
        for (String uri : mJustDeletedAttachmentsUris) {
            File f = new File(uri.replace("file://", ""));
            f.delete();
        }
    }

    @Override
    protected void fillViews(Cursor c) {
        super.fillViews(c);
        // The pager reloads each time the views are filled. A null or empty note cursor means a
        // new note, and only then are shared images taken in.
        getSupportLoaderManager().restartLoader(LOADER_IMAGES, null, mLoaderImages);
        if (c == null || !c.moveToFirst()) { // new note: take images from share intent, if any
            processShareIntent();
        }

    }

    @Override
    protected void toggleFieldsEnability() {
        super.toggleFieldsEnability();
    }

    @Override
    public void onExitFromNoteDialogNoClick() {
        // A never-saved note drops all cached attachments under mNewNoteId. A saved note deletes
        // the rows added this session and gives the preview's deleted rows back to mNoteId.
        // Deleted photos' files are removed only on complete, so they are still there to restore.
        if (mNoteId <= 0) {
            DbUtils.deleteCacheAttachments(mNewNoteId);
            deleteJustCreatedAttachmentsFiles();
        } else {
            DbUtils.deleteAttachments(mJustCreatedAttachmentsIds);
            DbUtils.reassignAttachmentsToNote(mJustDeletedAttachmentsIds, String.valueOf(mNoteId));
        }
        deleteJustCreatedAttachmentsFiles();
        showConfirmOrFinish();
    }

    /**
     * Updates existing note (if id is >= 0) or inserts new one (if not)
     */
    @Override
    protected void insertNoteToDb() {
        // The same timestamp becomes both the dropbox_id string and creation_date of a new row.
        long currentTimestamp = new Date().getTime();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder;
        if (mNoteId >= 0) {
            builder = ContentProviderOperation.newUpdate(NotepadContract.Notes.CONTENT_URI);
            // The update is limited to this note's row through an _ID selection.
            builder.withSelection(BaseColumns._ID + "=" + mNoteId, null);
        } else {
            builder = ContentProviderOperation.newInsert(NotepadContract.Notes.CONTENT_URI);
            builder.withValue("dropbox_id", String.valueOf(currentTimestamp));
            builder.withValue("creation_date", currentTimestamp);
        }

        String enteredTitle = mEditTitle.getText().toString();
        // The counter is read and incremented for every save, but stored only for new notes.
        // Example: stored 4 gives 5. An empty title then becomes the photos label followed by "
        // 5", and a new note stores 5.
        int newCreatedCount = Prefs.getIntProperty(this, R.string.key_ever_created_notes_count_photo);
        newCreatedCount++;
        if (mNoteId < 0) {
            Prefs.setIntProperty(this, R.string.key_ever_created_notes_count_photo, newCreatedCount);
        }
        String title = !TextUtils.isEmpty(enteredTitle) ? enteredTitle : new StringBuilder(getString(R.string.content_type_photos)).
                append(" ").append(String.valueOf(newCreatedCount)).toString();
        builder.withValue("type", Consts.CONTENT_TYPE_INDEX_PHOTO);
        builder.withValue("bg_color", mBgColor);
        builder.withValue("text_color", mTextColor);
        builder.withValue("title", title);
        builder.withValue("descriptions", mEditDescription.getText().toString());
        builder.withValue("folder", mFolderId);
        // Every save writes is_deleted as 0.
        builder.withValue("is_deleted", 0);
        builder.withValue("password", mPassword);

        operations.add(builder.build());
        // The single operation is applied as a batch through NotepadApp.
        NotepadApp.applyOperations(operations);
    }

    /**
     * Cursor loader for all attachments of current note
     */
    private LoaderManager.LoaderCallbacks<Cursor> mLoaderImages = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle data) {
            Uri uri = NotepadContract.Attachments.CONTENT_URI;
            String selectionStr = "note_id=?";
            // Attachments are matched by owner id, the same one used when photos are added.
            String[] selectionArgs = {String.valueOf(mNoteId > 0 ? mNoteId : mNewNoteId)};
            return new CursorLoader(
                    PhotoNoteActivity.this,
                    uri,
                    PhotosPagerAdapter.AttachmentsQuery.PROJECTION,
                    selectionStr,
                    selectionArgs,
                    null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A new adapter is built on every load, with small photo fragments and a listener that
            // opens the preview.
            mAdapter = new PhotosPagerAdapter(PhotoNoteActivity.this,
                    getSupportFragmentManager(), cursor, PhotoFragment.SIZE_SMALL,
                    mPhotoSelectListener);
            mPagerPhotos.setAdapter(mAdapter);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> arg0) { }
    };

    private LoaderManager.LoaderCallbacks<Cursor> mLoaderImageMaxId = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle data) {
            // SQLITE_SEQUENCE is SQLite's table holding the last AUTOINCREMENT value per table.
            // With "*" its columns are name and seq, and the row selected is the one named
            // "attachments".
            String[] projection = {"*"};

            Uri uri = NotepadContract.BASE_CONTENT_URI.buildUpon().
                    appendPath("SQLITE_SEQUENCE").build();
            String selectionStr = "name=?";
            String[] selectionArgs = {"attachments"};
            return new CursorLoader(
                    PhotoNoteActivity.this,
                    uri,
                    projection,
                    selectionStr,
                    selectionArgs,
                    null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            int newAttachmentId;
            // Column 1 of the first row is seq. When the row is absent nothing is recorded below.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                newAttachmentId = cursor.getInt(1);
            } else {
                newAttachmentId = 1;
            }

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // The loader runs after addPhoto, so the attachments sequence is the id just created
                    mJustCreatedAttachmentsIds.add(String.valueOf(newAttachmentId));
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> arg0) { }
    };

    PhotoFragment.PhotoActionListener mPhotoSelectListener = new PhotoFragment.PhotoActionListener() {

        @Override
        public void onPhotoSelect(int position) {
            // The preview gets the owner id and tapped position. Its result returns under
            // REQ_CODE_PHOTO_PREVIEW with the deleted ids and URIs.
            Intent intent = new Intent(PhotoNoteActivity.this, PhotoPreviewActivity.class);
            intent.putExtra(Extras.EXTRA_NOTE_ID, mNoteId > 0 ? mNoteId : mNewNoteId);
            intent.putExtra(Extras.POSITION, position);
            startActivityForResult(intent, REQ_CODE_PHOTO_PREVIEW);
        }

        @Override
        public void onPhotoDelete(String photoUrl, String photoId) { }
    };

    @Override
    protected void setBgColor(int color) {
        super.setBgColor(color);
        // The pager background follows the note's background color.
        mPagerPhotos.setBackgroundColor(mBgColor);
    }

    /** Returns click listener for social icon in action bar */
    @Override
    public View.OnClickListener getSocialActionListener() {
        return mSocialActionListener;
    }

    /**
     * Listens for click on social icon and starts to share notes with other
     * applications
     */
    private final View.OnClickListener mSocialActionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            ArrayList<Uri> photoUris = new ArrayList<Uri>();

            /* Loop through all photos associated with note */
            String[] selectionArgs = {String.valueOf(mNoteId > 0 ? mNoteId : mNewNoteId)};
            // Rows are ordered by _ID, so photos are shared in the order they were added.
            // managedQuery leaves the cursor to the activity to manage.
            Cursor c = managedQuery(NotepadContract.Attachments.CONTENT_URI, PhotosPagerAdapter.AttachmentsQuery.PROJECTION,
                    "note_id=?",
                    selectionArgs, BaseColumns._ID);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String url = c.getString(PhotosPagerAdapter.AttachmentsQuery.URI);
                // The stored value is a plain path, so it is turned into a file URI for
                // EXTRA_STREAM.
                Uri uri = Uri.parse("file://" + url);
                photoUris.add(uri);
                c.moveToNext();
            }

            // Build share intent
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, mEditTitle.getText().toString());
            shareIntent.putExtra(Intent.EXTRA_TEXT, mEditDescription.getText().toString() +
                    getString(R.string.share_footer));
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, photoUris);

            startActivity(Intent.createChooser(shareIntent,
                    getString(R.string.text_share_via)));

        }
    };

    /**
     * Checks if there are any images in share intent, and, if yes, adds
     * them to the note
     */
    @Override
    protected void processShareIntent() {

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only image types are taken. Buttons are toggled right away while the copy runs in the
        // background.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendImage(intent);
                toggleEditCompleteButtons();
                toggleFieldsEnability();
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent);
                toggleEditCompleteButtons();
                toggleFieldsEnability();
            }
        } else {
            // Any other action leaves the new note empty.
            return;
        }

    }

    /**
     * Uses the same folder as the camera, named by the current milliseconds.
     */
    private String buildNewImageUrl() {
        new File(Environment.getExternalStorageDirectory() + "/Notepad_2.0/").mkdirs();
        return Environment.getExternalStorageDirectory() + "/"
                + "Notepad_2.0/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
    }

    void handleSendImage(Intent intent) {
        // A single shared image arrives as one URI. Its string form and a fresh destination path
        // go to the copy task.
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            new CopyPhotoFileTask(this, MediaStore.Images.Media.DATA).
                    execute(new String[] {imageUri.toString(), buildNewImageUrl()});
        }
    }

    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            new CopyMultiplePhotosFileTask().
                    execute(imageUris);
        }
    }

    public class CopyPhotoFileTask extends CopyFileTask {

        public CopyPhotoFileTask(Activity activity, String mediaType) {
            super(activity, mediaType);
        }

        @Override
        public void onPostExecute(Void result) {
            // The copy is recorded as a photo only when the base task has left mDestUrl set.
            if (mDestUrl != null) {
                DbUtils.addPhoto(mNoteId > 0 ? mNoteId : mNewNoteId, mDestUrl);
            }
            // The loaders refresh after the delay whether or not a photo was added.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSupportLoaderManager().restartLoader(LOADER_IMAGES, null, mLoaderImages);
                    getSupportLoaderManager().restartLoader(LOADER_IMAGE_MAX_ID, null, mLoaderImageMaxId);
                    if (!isEditMode()) {
                        toggleEditCompleteButtons();
                        toggleFieldsEnability();
                    }
                }
            }, 500);
            super.onPostExecute(result);
        }
    }

    public class CopyMultiplePhotosFileTask extends AsyncTask<ArrayList<Uri>, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The progress dialog shows on the main thread before the copying starts and is
            // dismissed in onPostExecute.
            showDialog(DialogUtils.DIALOG_PROGRESS);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(ArrayList<Uri>... params) {
            // Only the first list passed to execute is copied.
            ArrayList<Uri> photos = params[0];
            for (Uri photoUri : photos) {
                String sourceUrl = photoUri.toString();
                String destUrl = buildNewImageUrl();
                // This runs on the background thread. A failed copy gets no attachment row and no
                // other notice.
                if (copyFile(sourceUrl, destUrl)) {
                    DbUtils.addPhoto(mNoteId > 0 ? mNoteId : mNewNoteId, destUrl);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSupportLoaderManager().restartLoader(LOADER_IMAGES, null, mLoaderImages);
                    getSupportLoaderManager().restartLoader(LOADER_IMAGE_MAX_ID, null, mLoaderImageMaxId);
                    if (!isEditMode()) {
                        toggleEditCompleteButtons();
                        toggleFieldsEnability();
                    }
                }
            }, 500);
            // The dialog closes at once, while the pager refresh follows 500 ms later.
            dismissDialog(DialogUtils.DIALOG_PROGRESS);
            super.onPostExecute(result);
        }

        /** Returns false when the photo was not copied. */
        public boolean copyFile(String sourceUrl, String destUrl) {
            if (sourceUrl.startsWith("content:/")) {
                Uri mediaUri = Uri.parse(sourceUrl);
                sourceUrl = getRealPathFromURI(mediaUri);
            } else if (sourceUrl.startsWith("file:/")) {
                sourceUrl = sourceUrl.replace("file://", "");
            }

            File src = new File(sourceUrl);
            File dest = new File(destUrl);
            InputStream in = null;
            OutputStream out = null;
            try {
                // Canonical paths resolve ".." and links before comparing. With dataDir
                // "/data/data/app", "/data/data/app/x" is refused, while "/data/data/appx" is not,
                // because the separator is required.
                if (isInsideAppDataDir(src)) {
                    return false;
                }
                in = new FileInputStream(src);
                out = new FileOutputStream(dest);

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0){
                    out.write(buf, 0, len);
                }
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed whether the copy succeeded or threw.
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only after an exception was caught above.
            return false;
        }

        private boolean isInsideAppDataDir(File file) throws IOException {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        }

        public String getRealPathFromURI(Uri contentUri) {
            String[] proj = { MediaStore.Images.Media.DATA };
            // Throws when DATA is not among the cursor's columns.
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
    }
}
