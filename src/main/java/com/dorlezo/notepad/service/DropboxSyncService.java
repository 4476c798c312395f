/*
 * Keeps notes in sync both ways between the local content provider and a Dropbox folder "/All
 * notes", where each note is a subfolder named by its dropbox id. That subfolder holds an
 * "<id>.note" JSON file plus any audio, video, paint or photo files. A start request carrying the
 * sync task loads the per-type preferences and runs an import task, and on success that task
 * starts an export task. Import makes sure the root folder exists, deletes remote folders of
 * locally removed notes and pulls notes whose remote revision differs from the local one. Export
 * uploads notes with an empty local revision and drops local notes whose remote folder is gone. A
 * static running flag blocks overlapping syncs, and the caller's ResultReceiver gets a success or
 * error code when the chain ends.
 */
package com.dorlezo.notepad.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.Consts;
import com.dorlezo.notepad.model.NotificationItem;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.provider.NotepadContract.DeletedNotesTimestamps;
import com.dorlezo.notepad.provider.NotepadContract.Reminders;
import com.dorlezo.notepad.ui.BaseNotesCursorAdapter.AllNotesRemindersQuery;
import com.dorlezo.notepad.ui.notes.buylist.BuylistArrayAdapter;
import com.dorlezo.notepad.ui.notes.photo.PhotosPagerAdapter;
import com.dorlezo.notepad.utils.Connectivity;
import com.dorlezo.notepad.utils.DbUtils;
import com.dorlezo.notepad.utils.DbxAccountManager;
import com.dorlezo.notepad.utils.Extras;
import com.dorlezo.notepad.utils.NotificationUtils;
import com.dorlezo.notepad.utils.Prefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started rather than bound: all work begins in onStart, and the state kept in the fields below
 * lasts for one sync chain.
 */
public class DropboxSyncService extends Service {

    /**
     * Extra key for an optional ResultReceiver; it gets exactly one of the three codes below,
     * always with a null bundle, or nothing if onStart returns early.
     */
    public static final String RESULT_RECEIVER = "com.dorlezo.notepad.service.DropboxSyncService.RESULT_RECEIVER";
    public static final int RESULT_CODE_SYNC_SUCCESS = 1;
    public static final int RESULT_CODE_SYNC_ERROR = 2;
    public static final int RESULT_CODE_SYNC_IMPOSSIBLE = 3;
    /**
     * Expected value of the Extras.DROPBOX_SERVICE_TASK extra; any other value, including the 0
     * that getInt returns when the extra is missing, leaves onStart doing nothing after loading
     * settings.
     */
    public static final int TASK_SYNC = 3;
    /**
     * Static, so it is shared by every instance of this service in the process; onStart sets it
     * before the import task starts and the task callbacks clear it when the chain ends.
     */
    private static boolean IS_RUNNING = false;
    private DbxAccountManager mManager;
    private DropboxAPI<AndroidAuthSession> mApi;
    /**
     * Snapshot of the sync preferences, refreshed by readSyncNoteTypes on each accepted request
     * and read by isNoteTypeSyncable on both the import and export side.
     */
    private boolean mSyncAllNoteTypes;
    private boolean mSyncPhoto;
    private boolean mSyncText;
    private boolean mSyncAudio;
    private boolean mSyncVideo;
    private boolean mSyncBuylist;
    private boolean mSyncPaint;
    private ResultReceiver mResultReceiver;
    /**
     * Tells the import task's onPostExecute to chain the export task; it is only ever set to true.
     */
    private boolean mDoSync;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; requests arrive only through start intents.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Checked before anything else, so with the Wi-Fi-only preference on and no Wi-Fi the
        // request is dropped without any code being sent to its receiver.
        boolean wifiOnly = Prefs.getBooleanProperty(this, R.string.pref_sync_wifi_only);
        if(wifiOnly && !Connectivity.isConnectedWifi(this)) {
            return;
        }

        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        // A request that comes while a sync runs gets its answer here and leaves the running
        // sync's receiver, API and settings as they are.
        ResultReceiver resultReceiver = extras.getParcelable(RESULT_RECEIVER);

        // Both onStart and onPostExecute run on the main thread, so this check and the set in the
        // TASK_SYNC branch cannot interleave with the clearing of the flag.
        if (IS_RUNNING) {
            if (resultReceiver != null) {
                resultReceiver.send(RESULT_CODE_SYNC_IMPOSSIBLE, null);
            }
            return;
        }

        // The API and settings are loaded only once a request is accepted, so a rejected request
        // never touches the state of a running sync.
        mManager = DbxAccountManager.getInstance(this);
        mApi = mManager.getApi();

        readSyncNoteTypes();

        mResultReceiver = resultReceiver;

        int task = extras.getInt(Extras.DROPBOX_SERVICE_TASK);
        switch (task) {
            case TASK_SYNC:
                mDoSync = true;
                // The flag is raised before execute so a second start request that arrives while
                // the import task is still queued is already refused.
                IS_RUNNING = true;
                new DropboxImportTask().execute();
                break;
        }
    }

    /**
     * Removes the remote folder of every note deleted locally since the last sync, then empties
     * the deleted-notes table.
     */
    private void deleteRemovedNotes() {
        Cursor c = getContentResolver().query(DeletedNotesTimestamps.CONTENT_URI, DeletedNotesTimestampsQuery.PROJECTION, null, null, null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            // The "timestamp" column holds the dropbox id that names the note's remote folder.
            String dropboxId = c.getString(DeletedNotesTimestampsQuery.TIMESTAMP);
            try {
                // A failed delete is printed and the loop moves on to the next row.
                mApi.delete(buildDropboxFolderPath(dropboxId));
            } catch (DropboxException e) {
                e.printStackTrace();
            }
        }
        c.close();
        // Runs after the loop whatever the outcome of each delete, so an id whose delete failed is
        // not attempted again on a later sync.
        DbUtils.clearDeletedTimestamps();
    }

    /**
     * Walks every local note: one with an empty revision is uploaded, and one with a revision is
     * checked against the remote side. A DropboxException from a media upload, the deletion check
     * or this query path ends the whole export.
     */
    private void exportNotes() throws DropboxException {
        Cursor c = getContentResolver().query(Reminders.buildRemindersNotesUri(), AllNotesRemindersQuery.PROJECTION, null, null, null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            String revision = c.getString(AllNotesRemindersQuery.DROPBOX_REVISION);
            // TextUtils.isEmpty covers both null and "", so either one marks the note as changed
            // since its last upload.
            if (TextUtils.isEmpty(revision)) {
                int id = c.getInt(AllNotesRemindersQuery._ID);
                int typeId = c.getInt(AllNotesRemindersQuery.TYPE_ID);
                String dropboxId = c.getString(AllNotesRemindersQuery.DROPBOX_ID);
                if (TextUtils.isEmpty(dropboxId)) {
                    // A note without an id gets its creation date as a string; for example, a
                    // creation date of 12345 yields folder "/All notes/12345". The id is saved
                    // before the upload so later syncs reuse the same folder.
                    dropboxId = String.valueOf(c.getLong(AllNotesRemindersQuery.CREATION_DATE));
                    DbUtils.setDropboxId(id, dropboxId);
                }
                // A note of an unsynced type keeps its new id but is not uploaded, so its revision
                // stays empty and it is offered again on every export.
                if (isNoteTypeSyncable(typeId)) {
                    // The whole remote folder is deleted and recreated, so files left from an
                    // earlier version of the note, such as removed photos, do not survive.
                    deleteOldNote(dropboxId);
                    createDropboxFolder(dropboxId);
                    // The JSON is built before the media switch because buylists append their
                    // items to it; media files are uploaded before the JSON.
                    String json = createNoteJson(id);
                    switch (typeId) {
                        case Consts.CONTENT_TYPE_INDEX_TEXT: // text
                            break;
                        case Consts.CONTENT_TYPE_INDEX_AUDIO: // audio
                            exportSingleFile(id, dropboxId, "3gp");
                            break;
                        case Consts.CONTENT_TYPE_INDEX_VIDEO: // video
                            exportSingleFile(id, dropboxId, "mp4");
                            break;
                        case Consts.CONTENT_TYPE_INDEX_PAINT: // paint
                            exportSingleFile(id, dropboxId, "png");
                            break;
                        case Consts.CONTENT_TYPE_INDEX_BUYLIST: // buylist
                            json = addBuylistItems(id, json);
                            break;
                        case Consts.CONTENT_TYPE_INDEX_PHOTO: // photo
                            exportPhotoAttachments(id, dropboxId);
                            break;
                    }
                    // The note file goes up last. Its revision is stored only when the upload
                    // returned one, so a failed upload leaves the revision empty and the note is
                    // retried on the next sync.
                    String revisionDb = exportNote(dropboxId, json);
                    if (!TextUtils.isEmpty(revisionDb)) {
                        DbUtils.updateNoteRevision(id, revisionDb);
                    }
                }
            } else {
                String dropboxId = c.getString(AllNotesRemindersQuery.DROPBOX_ID);
                int typeId = c.getInt(AllNotesRemindersQuery.TYPE_ID);
                // A note that already has a revision is not uploaded, only checked for removal on
                // the remote side.
                checkNoteForDeletion(dropboxId, typeId);
            }
        }
        c.close();
    }

    private void checkNoteForDeletion(String dropboxId, int typeId) throws DropboxException {
        // Dropbox search matches entries under "/All notes" whose names contain the id; no match
        // means another device removed the folder, and the local note is deleted only if its type
        // is synced.
        ArrayList<Entry> files = (ArrayList<Entry>) mApi.search("/All notes", dropboxId, 0, false);
        if (files.size() == 0 && isNoteTypeSyncable(typeId)) {
            DbUtils.deleteNoteByDrobpoxId(dropboxId);
        }
    }

    private void deleteOldNote(String dropboxId) {
        try {
            // Errors are printed and ignored; on a note's first upload the folder does not exist
            // yet and the delete is expected to fail.
            mApi.delete(buildDropboxFolderPath(dropboxId));
        } catch (DropboxException e) {
            e.printStackTrace();
        }
    }

    private String createNoteJson(int noteId) {
        return createBaseNoteJson(noteId);
    }

    /**
     * Adds a "buylist_items" array to the note JSON, one object per item read in order_num order,
     * with the keys title, price, count, is_bought and order_num.
     */
    private String addBuylistItems(int noteId, String json) {
        Cursor cursor = getContentResolver().query(
                NotepadContract.BuylistItems.CONTENT_URI,
                BuylistArrayAdapter.BuylistQuery.PROJECTION,
                "note_id=?", new String[] { String.valueOf(noteId) }, "order_num ASC");
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(json);

            JSONArray itemsJson = new JSONArray();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String title = cursor.getString(BuylistArrayAdapter.BuylistQuery.TITLE);
                double price = cursor.getDouble(BuylistArrayAdapter.BuylistQuery.PRICE);
                int count = cursor.getInt(BuylistArrayAdapter.BuylistQuery.COUNT);
                int isBought = cursor.getInt(BuylistArrayAdapter.BuylistQuery.IS_BOUGHT);
                int orderNum = cursor.getInt(BuylistArrayAdapter.BuylistQuery.ORDER_NUM);

                JSONObject itemJson = new JSONObject();
                itemJson.put("title", title);
                itemJson.put("price", price);
                itemJson.put("count", count);
                itemJson.put("is_bought", isBought);
                itemJson.put("order_num", orderNum);

                itemsJson.put(itemJson);
            }
            jsonObject.put(Tags.BUYLIST_ITEMS, itemsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();

        return jsonObject.toString();
    }

    /**
     * Reads the single row for the note id and wraps its fields in {"base_note": {...}}. Import
     * reads "type", "time" and "title" back from these keys, and DbUtils.insertNote receives the
     * whole inner object.
     */
    private String createBaseNoteJson(int noteId) {
        Cursor c = getContentResolver().query(Reminders.buildRemindersNotesUri(), AllNotesRemindersQuery.PROJECTION,
            "notes._id=?", new String[] {String.valueOf(noteId)}, null);
        c.moveToFirst();

        String title = c.getString(AllNotesRemindersQuery.TITLE);
        String description = c.getString(AllNotesRemindersQuery.DESCRIPTION);
        int type = c.getInt(AllNotesRemindersQuery.TYPE_ID);
        int folderId = c.getInt(AllNotesRemindersQuery.FOLDER_ID);
        int bgColor = c.getInt(AllNotesRemindersQuery.BG_COLOR);
        int fontColor = c.getInt(AllNotesRemindersQuery.TEXT_COLOR);
        int isDeleted = c.getInt(AllNotesRemindersQuery.IS_DELETED);
        String dropboxId = c.getString(AllNotesRemindersQuery.DROPBOX_ID);
        String password = c.getString(AllNotesRemindersQuery.PASSWORD);
        long creationDate = c.getLong(AllNotesRemindersQuery.CREATION_DATE);
        long reminder = c.getLong(AllNotesRemindersQuery.REMINDER_TIME);
        c.close();

        JSONObject baseNote = new JSONObject();
        try {
            baseNote.put("title", title);
            baseNote.put("descriptions", description);
            baseNote.put("type", type);
            baseNote.put("folder", folderId);
            baseNote.put("bg_color", bgColor);
            baseNote.put("text_color", fontColor);
            baseNote.put("is_deleted", isDeleted);
            baseNote.put("password", password);
            baseNote.put("dropbox_id", dropboxId);
            baseNote.put("creation_date", creationDate);
            baseNote.put("time", reminder);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject json = new JSONObject();
        try {
            json.put(Tags.BASE_NOTE, baseNote);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Writes the JSON into the shared temp file and uploads it as "<id>.note", returning the new
     * revision. It returns null when putFile returns no entry or when any exception is caught and
     * printed.
     */
    private String exportNote(String dropboxId, String json) {
        String rev = null;
        File file = createTempFile(json);
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // For dropbox id "12345" the target is "/All notes/12345/12345.note".
            Entry entry = mApi.putFile(buildDropboxFilePath(dropboxId, "note"), inputStream,
                    file.length(), null, null);
            rev = entry != null ? entry.rev : null;
        } catch (Exception e) {
            System.out.println("Something went wrong: " + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rev;
    }

    private void createDropboxFolder(String dropboxId) {
        try {
            // Failures are printed and ignored; if the folder really is missing, the later putFile
            // calls report the error instead.
            mApi.createFolder(buildDropboxFolderPath(dropboxId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The URI column of each attachment row holds a local file path, and each file is uploaded
     * under its name relative to the notes directory, with no renaming.
     */
    private void exportPhotoAttachments(int noteId, String dropboxId) throws DropboxException {
        Cursor cursor = getContentResolver().query(NotepadContract.Attachments.CONTENT_URI, PhotosPagerAdapter.AttachmentsQuery.PROJECTION,
            "note_id=?", new String[]{String.valueOf(noteId)}, null);
        String filePath;

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            filePath = cursor.getString(PhotosPagerAdapter.AttachmentsQuery.URI);
            exportAttachmentFile(dropboxId, filePath, null);
        }
        cursor.close();
    }

    private void importPhotoAttachments(int noteId, String dropboxId) throws DropboxException {
        // Finds the remote photo files by searching the note folder for "jpg" and downloads each
        // one into the local notes directory.
        List<Entry> attachments = mApi.search(buildDropboxFolderPath(dropboxId), "jpg", 0, false);
        String filePath;
        File file;
        for (Entry entry : attachments) {
            filePath = getDropboxId(entry.path);
            // Tracing a path: "/All notes/12345/a.jpg" becomes "12345/a.jpg", then "a.jpg", then
            // "<external storage>/Notepad_2.0/a.jpg".
            file = new File(buildFilePath(filePath.replace(dropboxId + "/", "")));
            // Skips any entry whose name resolves outside the notes directory, for example one
            // containing "../", so downloads only ever write inside that directory.
            if (!isInsideNotesFolder(file)) {
                continue;
            }

            try {
                file.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(file);
                mApi.getFile(entry.path, null, outputStream, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            DbUtils.insertAttachment(noteId, file.toString());
        }
    }

    private void exportSingleFile(int noteId, String dropboxId, String extension) throws DropboxException {
        // The local file is named by the note's row id, for example note 7 with "3gp" is
        // ".../Notepad_2.0/7.3gp".
        String filePath = buildFilePath(noteId + "." + extension);
        exportAttachmentFile(dropboxId, filePath, extension);
    }

    private void importSingleFile(int noteId, String dropboxId, String extension) {
        // Mirrors exportSingleFile: the remote "<dropboxId>.<extension>" is saved under the local
        // row id of the imported note. Every failure is printed and the import goes on.
        File file = new File(buildFilePath(noteId + "." + extension));
        FileOutputStream outputStream;
        try {
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            mApi.getFile(buildDropboxFilePath(dropboxId, extension), null, outputStream, null);
            toString();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (DropboxException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    private String buildFilePath(String fileName) {
        // Every local media file lives directly in "Notepad_2.0" under the external storage root.
        return Environment.getExternalStorageDirectory() + "/Notepad_2.0/" + fileName;
    }

    private boolean isInsideNotesFolder(File file) {
        try {
            // A separator is appended to the base so that a sibling directory whose name merely
            // starts with "Notepad_2.0" does not count as inside it.
            String base = new File(buildFilePath("")).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private String getDropboxId(String path) {
        // Turns a child path of "/All notes" into the rest of the path; the folder "/All
        // notes/12345" gives "12345".
        return path.replace("/All notes/", "");
    }

    /**
     * Uploads a local file into the note's folder under its own name. When an extension is given,
     * the upload is then moved to "<dropboxId>.<extension>", so "7.3gp" ends up as
     * "12345/12345.3gp". IOExceptions, including a missing local file, are printed and skipped,
     * while DropboxException reaches the caller.
     */
    private void exportAttachmentFile(String dropboxId, String filePath, String extension) throws DropboxException {
        File file = new File(filePath);
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            Entry entry = mApi.putFile(buildDropboxAttachmentPath(dropboxId, filePath), inputStream,
                    file.length(), null, null);
            if (!TextUtils.isEmpty(extension)) {
                mApi.move(entry.path, buildDropboxFilePath(dropboxId, extension));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String buildDropboxFilePath(String dropboxId, String extension) {
        // For "12345" and "png" this gives "/All notes/12345/12345.png".
        return "/All notes/" + dropboxId + "/" + dropboxId + "." + extension;
    }

    private String buildDropboxFolderPath(String dropboxId) {
        return "/All notes/" + dropboxId;
    }

    private String buildDropboxAttachmentPath(String dropboxId, String filePath) {
        // Drops the local notes directory prefix, so ".../Notepad_2.0/a.jpg" becomes "/All
        // notes/12345/a.jpg".
        String fileName = filePath.replace(Environment.getExternalStorageDirectory() + "/Notepad_2.0/", "");
        return "/All notes/" + dropboxId + "/" + fileName;
    }

    private void readSyncNoteTypes() {
        // The "synchronize all" switch is read alongside the per-type ones; isNoteTypeSyncable
        // lets it override them.
        mSyncAllNoteTypes = Prefs.getBooleanProperty(this, R.string.pref_synchronize_all);
        mSyncPhoto = Prefs.getBooleanProperty(this, R.string.pref_synchronize_photos);
        mSyncText = Prefs.getBooleanProperty(this, R.string.pref_synchronize_notes);
        mSyncAudio = Prefs.getBooleanProperty(this, R.string.pref_synchronize_audios);
        mSyncVideo = Prefs.getBooleanProperty(this, R.string.pref_synchronize_videos);
        mSyncBuylist = Prefs.getBooleanProperty(this, R.string.pref_synchronize_buylists);
        mSyncPaint = Prefs.getBooleanProperty(this, R.string.pref_synchronize_paints);
    }

    /**
     * With "synchronize all" on, every type id passes; otherwise only the six known types can
     * pass, each according to its own flag, and any other type id gives false.
     */
    private boolean isNoteTypeSyncable(int typeId) {
        boolean result = false;
        if (mSyncAllNoteTypes) {
            result = true;
        } else {
            switch (typeId) {
                case Consts.CONTENT_TYPE_INDEX_TEXT: // text
                    result = mSyncText;
                    break;
                case Consts.CONTENT_TYPE_INDEX_PHOTO: // photo
                    result = mSyncPhoto;
                    break;
                case Consts.CONTENT_TYPE_INDEX_AUDIO: // audio
                    result = mSyncAudio;
                    break;
                case Consts.CONTENT_TYPE_INDEX_VIDEO: // video
                    result = mSyncVideo;
                    break;
                case Consts.CONTENT_TYPE_INDEX_BUYLIST: // buylist
                    result = mSyncBuylist;
                    break;
                case Consts.CONTENT_TYPE_INDEX_PAINT: // paint
                    result = mSyncPaint;
                    break;
            }
        }
        return result;
    }

    private void importNotes() throws DropboxException, JSONException {
        // Lists the children of "/All notes" and, for each note folder, reads the revision of its
        // ".note" file. A folder without one makes metadata throw, which ends the import with an
        // error.
        Entry metadata = mApi.metadata("/All notes", 0, null, true, null);
        ArrayList<Entry> noteFolders = (ArrayList<Entry>) metadata.contents;
        for (Entry folder : noteFolders) {
            String dropboxId = getDropboxId(folder.path);
            Entry noteFile = mApi.metadata(buildDropboxFilePath(dropboxId, "note"), 0, null, false, null);
            String currentRev = noteFile.rev;
            String existingRev = getNoteLocalRevision(dropboxId);
            // A matching revision means the local copy is current. A local revision of "" marks a
            // local change waiting for export and is skipped, so that change wins; null, as when
            // no local row has the id, lets the note be imported.
            if (!currentRev.equals(existingRev)) {
                if ("".equals(existingRev)) continue;
                // importNote replaces the local row, so the row id has to be looked up again
                // afterwards by dropbox id.
                JSONObject json = importNote(dropboxId, currentRev);
                if (json != null) {
                    JSONObject baseNote = json.getJSONObject(Tags.BASE_NOTE);
                    int noteId = getNewNoteId(dropboxId);
                    int typeId = baseNote.getInt("type");
                    if (isNoteTypeSyncable(typeId)) {
                        long reminder = baseNote.getLong("time");
                        // A time of 0 or less means the note has no reminder to schedule.
                        if (reminder > 0) {
                            String title = baseNote.getString("title");
                            createReminder(noteId, reminder, typeId, title);
                        }
                        switch (typeId) {
                            case Consts.CONTENT_TYPE_INDEX_TEXT: // text
                                break;
                            case Consts.CONTENT_TYPE_INDEX_AUDIO: // audio
                                importSingleFile(noteId, dropboxId, "3gp");
                                break;
                            case Consts.CONTENT_TYPE_INDEX_VIDEO: // video
                                importSingleFile(noteId, dropboxId, "mp4");
                                break;
                            case Consts.CONTENT_TYPE_INDEX_PAINT: // paint
                                importSingleFile(noteId, dropboxId, "png");
                                break;
                            case Consts.CONTENT_TYPE_INDEX_BUYLIST: // buylist
                                JSONArray items = json.getJSONArray(Tags.BUYLIST_ITEMS);
                                importBuylistItems(noteId, items);
                                // After the items are written the note's revision is read again
                                // from Dropbox and stored, overwriting what insertNote saved.
                                Entry r = mApi.metadata(buildDropboxFilePath(dropboxId, "note"), 0, null, false, null);
                                DbUtils.updateNoteRevision(noteId, r.rev);
                                break;
                            case Consts.CONTENT_TYPE_INDEX_PHOTO: // photo
                                importPhotoAttachments(noteId, dropboxId);
                                break;
                        }
                    }
                }
            }
        }
        toString();
    }

    /**
     * Replaces the note's items: existing rows are cleared, then each JSON item is inserted in
     * array order.
     */
    private void importBuylistItems(int noteId, JSONArray items) throws JSONException {
        DbUtils.clearBuylistItemsForNote(noteId);
        getContentResolver().query(
                NotepadContract.BuylistItems.CONTENT_URI,
                BuylistArrayAdapter.BuylistQuery.PROJECTION,
                "note_id=?", new String[] { String.valueOf(noteId) }, null).close();
        for (int i = 0; i < items.length(); i++) {
            JSONObject buylistItem = items.getJSONObject(i);
            DbUtils.insertBuylistItem(noteId, buylistItem);
        }
    }

    private void createReminder(int noteId, long reminder, int typeId, String title) {
        // Stores the time on the note, then schedules a notification that opens the screen
        // matching the note type.
        DbUtils.setReminder(noteId, reminder);
        NotificationItem notificationItem = new NotificationItem(reminder, title, NotificationUtils.getClassNameByItemTypeId(typeId), noteId);
        NotificationUtils.setReminder(notificationItem);
    }

    /**
     * Returns the row id of the note with this dropbox id, or -1 when there is none.
     */
    private int getNewNoteId(String dropboxId) {
        int noteId = -1;
        Cursor c = getContentResolver().query(Reminders.buildRemindersNotesUri(), AllNotesRemindersQuery.PROJECTION,
            "dropbox_id=?", new String[] {dropboxId}, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            noteId = c.getInt(AllNotesRemindersQuery._ID);
        }
        c.close();
        return noteId;
    }

    /**
     * One fixed file, "backup/Notepad_2.0/temp.txt", is deleted and rewritten on each call. It
     * serves both the export upload and the import download, which run one after the other in this
     * chain.
     */
    private File createTempFile(String content) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/backup/Notepad_2.0/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(Environment.getExternalStorageDirectory() + "/backup/Notepad_2.0/temp.txt");
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileWriter fileWriter = new FileWriter(file, true);
            fileWriter.write(content);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Downloads the note JSON and, when the revision still differs, swaps the local row for one
     * built from "base_note" with the remote revision. It returns the parsed JSON, or null if
     * parsing fails.
     */
    private JSONObject importNote(String dropboxId, String currentRev) {

        JSONObject json = null;
        String jsonStr = getNoteJsonStr(dropboxId);
        try {
            json = new JSONObject(jsonStr);
            JSONObject baseNote = json.getJSONObject(Tags.BASE_NOTE);

            String existingRev = getNoteLocalRevision(dropboxId);
            if (!currentRev.equals(existingRev)) {
                // The same rule as in importNotes: a pending local edit, marked by an empty
                // revision, is left untouched.
                if ("".equals(existingRev)) return json;
                DbUtils.deleteNoteByDrobpoxId(dropboxId);
                DbUtils.insertNote(baseNote, currentRev);
            }
            toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private String getNoteLocalRevision(String dropboxId) {
        String rev = null;

        // Returns the revision of the first matching row; it is null both when no row matches and
        // when the column itself is null.
        Cursor c = getContentResolver().query(Reminders.buildRemindersNotesUri(), AllNotesRemindersQuery.PROJECTION,
            "notes.dropbox_id=?", new String[] {String.valueOf(dropboxId)}, null);
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                rev = c.getString(AllNotesRemindersQuery.DROPBOX_REVISION);
            }
        }
        c.close();
        return rev;
    }

    /**
     * Downloads "<id>.note" into the temp file and reads it back. Lines are joined without
     * separators, which loses only whitespace because org.json escapes newlines inside strings. On
     * any failure the text read so far, possibly "", is returned, the JSONObject constructor
     * rejects it, and importNote returns null.
     */
    private String getNoteJsonStr(String dropboxId) {
        StringBuilder result = new StringBuilder();

        File file = createTempFile("");
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            mApi.getFile(buildDropboxFilePath(dropboxId, "note"), null, output, null);
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            br.close();
        } catch (Exception e) {
            System.out.println("Something went wrong: " + e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result.toString();
    }

    private void findOrCreateRootFolder() throws DropboxException {
        // Creates "/All notes" only when a search of the root returns no entry matching that name.
        ArrayList<Entry> folderExistence = (ArrayList<Entry>) mApi.search("/", "All notes", 0, false);
        if (folderExistence.size() == 0) {
            mApi.createFolder("/All notes");
        }
    }

    /**
     * JSON keys shared by export and import.
     */
    private interface Tags {
        public static final String BASE_NOTE = "base_note";
        public static final String REMINDER = "reminder";
        public static final String BUYLIST_ITEMS = "buylist_items";
        public static final String ATTACHMENTS = "attachments";
    }

    /**
     * Returns whether the import went through. A failed one ends the sync with the error code,
     * without the export.
     */
    private class DropboxImportTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Order matters: the root folder must exist before deletes and listing, and remote
            // folders of deleted notes are removed before importing so they are not pulled back
            // in.
            try {
                findOrCreateRootFolder();
                deleteRemovedNotes();
                importNotes();
                toString();
                return true;
            } catch (DropboxException e) {
                e.printStackTrace();
                IS_RUNNING = false;
            } catch (JSONException e) {
                e.printStackTrace();
                IS_RUNNING = false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean imported) {
            // Export runs only after a successful import, so remote changes land locally before
            // local ones are pushed.
            if (mDoSync && imported) {
                new DropboxExportTask().execute();
            } else {
                IS_RUNNING = false;
                if (mResultReceiver != null) {
                    mResultReceiver.send(imported ? RESULT_CODE_SYNC_SUCCESS : RESULT_CODE_SYNC_ERROR, null);
                }
            }
        }
    }

    private class DropboxExportTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                exportNotes();
                return true;
            } catch (DropboxException e) {
                IS_RUNNING = false;
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean exported) {
            // End of the chain: the flag is cleared on the main thread, so new start requests are
            // accepted again.
            IS_RUNNING = false;
            if (mResultReceiver != null) {
                mResultReceiver.send(exported ? RESULT_CODE_SYNC_SUCCESS : RESULT_CODE_SYNC_ERROR, null);
            }
        }
    }

    /**
     * The index constants match the column order in PROJECTION.
     */
    public interface DeletedNotesTimestampsQuery {
        static final String[] PROJECTION = {
            "_id",
            "timestamp"
        };

        static final int _ID = 0;
        static final int TIMESTAMP = 1;
    }

}
