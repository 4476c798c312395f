/*
 * Static helpers that each perform one write to the notes, folders, attachments, reminders,
 * buylist items or deleted-note timestamps tables. Each method builds a list of
 * ContentProviderOperation objects against a NotepadContract content URI and passes the whole list
 * to NotepadApp.applyOperations in one call, so nothing is written before that call. Rows are
 * matched through "?" placeholders whose arguments must be strings, so int ids are converted with
 * String.valueOf first. The class keeps no state between calls, and every method returns void, so
 * callers get no count of matched rows.
 */
package com.dorlezo.notepad.utils;

import android.content.ContentProviderOperation;

import com.dorlezo.notepad.NotepadApp;
import com.dorlezo.notepad.provider.NotepadContract;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DbUtils {

    /**
     * Adds a folder row with the given name and stamps it with the current wall-clock time in
     * milliseconds. Duplicate names are not checked here.
     */
    public static void insertFolderToDb(String folderName) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(NotepadContract.Folders.CONTENT_URI);
        builder.withValue("name", folderName);
        builder.withValue("creation_date", System.currentTimeMillis());
        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * Marks the note as deleted instead of removing its row. The same update moves it to folder 0
     * and clears its notification flag, and clearTrash later removes the rows left with is_deleted
     * 1.
     */
    public static void moveNoteToTrash(int noteId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(NotepadContract.Notes.CONTENT_URI);
        builder.withSelection("_id=?", new String[]{String.valueOf(noteId)});
        builder.withValue("is_deleted", 1);
        builder.withValue("folder", 0);
        builder.withValue("has_notification", 0);

        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * Clears the deleted flag and puts the note in folder 0, not in the folder it had before
     * trashing, because moveNoteToTrash already overwrote that value.
     */
    public static void restoreNoteFromTrash(int noteId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(NotepadContract.Notes.CONTENT_URI);
        builder.withSelection("_id=?", new String[]{String.valueOf(noteId)});
        builder.withValue("is_deleted", 0);
        builder.withValue("folder", 0);

        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * Deletes every note whose is_deleted is 1. This call issues no deletes for those notes'
     * attachments, reminders or buylist items.
     */
    public static void clearTrash() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(NotepadContract.Notes.CONTENT_URI);
        builder.withSelection("is_deleted=?", new String[]{String.valueOf(1)});
        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * Deletes only the folder row. Notes whose folder column still holds this id are not updated
     * by this method.
     */
    public static void deleteFolderFromDb(int folderId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(NotepadContract.Folders.CONTENT_URI);
        builder.withSelection("_id=?", new String[]{String.valueOf(folderId)});
        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * Updates only the name column of the folder with this _id.
     */
    public static void renameFolderInDb(int folderId, String folderNewName) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(NotepadContract.Folders.CONTENT_URI);
        builder.withSelection("_id=?", new String[]{String.valueOf(folderId)});
        builder.withValue("name", folderNewName);
        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * Moves a note by writing the folder id into its folder column. This method does not check
     * that the folder exists.
     */
    public static void changeNoteFolder(int idNote, int idFolder) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(NotepadContract.Notes.CONTENT_URI);
        builder.withSelection("_id=?", new String[]{String.valueOf(idNote)});
        builder.withValue("folder", idFolder);
        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * Removes every reminder row for the note, so a note with several reminder rows loses all of
     * them.
     */
    public static void deleteReminder(int noteId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(NotepadContract.Reminders.CONTENT_URI);
        builder.withSelection("note_id=?", new String[]{String.valueOf(noteId)});
        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * Inserts one attachment row that links the given uri to the note id. It writes the same
     * columns as insertAttachment.
     */
    public static void addPhoto(int id, String newUri) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(NotepadContract.Attachments.CONTENT_URI);
        builder.withValue("note_id", id);
        builder.withValue("uri", newUri);
        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * Deletes all attachment rows for the note id. Only the rows are removed, and this method
     * deletes no files.
     */
    public static void deleteCacheAttachments(int id) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(NotepadContract.Attachments.CONTENT_URI);
        builder.withSelection("note_id=?", new String[]{String.valueOf(id)});
        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * Builds one delete per id and sends them all in a single applyOperations call. An empty list
     * still makes that call, with no operations. Example: ids [4, 9] give two deletes, one for
     * _id=4 and one for _id=9.
     */
    public static void deleteJustCreatedAttachments(ArrayList<Integer> attachmentsIds) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for (int id : attachmentsIds) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(NotepadContract.Attachments.CONTENT_URI);
            builder.withSelection("_id=?", new String[]{String.valueOf(id)});
            operations.add(builder.build());
        }

        NotepadApp.applyOperations(operations);
    }

    /**
     * Sets note_id to -1, so the attachment row survives but belongs to no note.
     * reassignAttachmentsToNote can later point it back at a note.
     */
    public static void unassignAttachmentFromNote(String id) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(NotepadContract.Attachments.CONTENT_URI);
        builder.withSelection("_id=?", new String[]{id});
        builder.withValue("note_id", -1);
        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * Writes the same note id, passed as a string, into each listed attachment row. Ids that match
     * no row change nothing.
     */
    public static void reassignAttachmentsToNote(ArrayList<String> attachmentsIds, String id) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for (String attachmentId : attachmentsIds) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(NotepadContract.Attachments.CONTENT_URI);
            builder.withSelection("_id=?", new String[]{attachmentId});
            builder.withValue("note_id", id);
            operations.add(builder.build());
        }

        NotepadApp.applyOperations(operations);
    }

    /**
     * Uses the same one-delete-per-id batching as deleteJustCreatedAttachments but takes the ids
     * as strings.
     */
    public static void deleteAttachments(ArrayList<String> attachments) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for (String id : attachments) {
            ContentProviderOperation.Builder builderDelete = ContentProviderOperation.newDelete(NotepadContract.Attachments.CONTENT_URI);
            builderDelete.withSelection("_id=?", new String[]{id});
            operations.add(builderDelete.build());
        }

        NotepadApp.applyOperations(operations);
    }

    /**
     * Inserts a new reminder row on every call. Existing rows for the note are kept, and
     * deleteReminder is the method that removes them.
     */
    public static void setReminder(int id, long time) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(NotepadContract.Reminders.CONTENT_URI);
        builder.withValue("note_id", id);
        builder.withValue("time", time);
        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * Stores the password value exactly as given in the password column, with no transformation in
     * this method.
     */
    public static void setPassword(int id, String password) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(NotepadContract.Notes.CONTENT_URI);
        builder.withSelection("_id=?", new String[]{String.valueOf(id)});
        builder.withValue("password", password);
        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * Writes the color int as given into bg_color, with no range check here.
     */
    public static void setBgColor(int id, int bgColor) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(NotepadContract.Notes.CONTENT_URI);
        builder.withSelection("_id=?", new String[]{String.valueOf(id)});
        builder.withValue("bg_color", bgColor);
        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * Records the revision string in dropbox_revision for the note with this local _id.
     */
    public static void updateNoteRevision(int id, String revision) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(NotepadContract.Notes.CONTENT_URI);
        builder.withSelection("_id=?", new String[]{String.valueOf(id)});
        builder.withValue("dropbox_revision", revision);
        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * The delete sets no selection, so the provider receives a null selection and no arguments for
     * the timestamps table.
     */
    public static void clearDeletedTimestamps() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(NotepadContract.DeletedNotesTimestamps.CONTENT_URI);
        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * Matches notes by dropbox_id instead of the local _id. The same batch deletes timestamp rows
     * whose timestamp column equals that same string.
     */
    public static void deleteNoteByDrobpoxId(String dropboxId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(NotepadContract.Notes.CONTENT_URI);
        builder.withSelection("dropbox_id=?", new String[]{dropboxId});
        operations.add(builder.build());

        ContentProviderOperation.Builder builderTimestamps = ContentProviderOperation.newDelete(NotepadContract.DeletedNotesTimestamps.CONTENT_URI);
        builderTimestamps.withSelection("timestamp=?", new String[]{dropboxId});
        operations.add(builder.build());

        operations.add(builderTimestamps.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * Reads each field with getString, which throws JSONException when a key is absent. The
     * exception is caught and printed, and because it is thrown before the batch is built, nothing
     * is inserted. Only descriptions may be missing, in which case it is stored as an empty
     * string. All values are passed to the insert as strings.
     */
    public static void insertNote(JSONObject baseNoteInfo, String revision) {
        try {
            String title = baseNoteInfo.getString("title");
            // Descriptions are optional in the synced data
            String descriptions = "";
            if (baseNoteInfo.has("descriptions")) {
                descriptions = baseNoteInfo.getString("descriptions");
            }
            String type = baseNoteInfo.getString("type");
            String folder = baseNoteInfo.getString("folder");
            String bgColor = baseNoteInfo.getString("bg_color");
            String fontColor = baseNoteInfo.getString("text_color");
            String isDeleted = baseNoteInfo.getString("is_deleted");
            String password = baseNoteInfo.getString("password");
            String dropboxId = baseNoteInfo.getString("dropbox_id");
            String creationDate = baseNoteInfo.getString("creation_date");

            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(NotepadContract.Notes.CONTENT_URI);
            builder.withValue("title", title);
            builder.withValue("descriptions", descriptions);
            builder.withValue("type", type);
            builder.withValue("folder", folder);
            builder.withValue("bg_color", bgColor);
            builder.withValue("text_color", fontColor);
            builder.withValue("is_deleted", isDeleted);
            builder.withValue("password", password);
            builder.withValue("dropbox_id", dropboxId);
            // The revision is taken from the method argument, not from the JSON object.
            builder.withValue("dropbox_revision", revision);
            builder.withValue("creation_date", creationDate);
            operations.add(builder.build());

            NotepadApp.applyOperations(operations);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs the same write as addPhoto: one attachment row with note_id and uri.
     */
    public static void insertAttachment(int noteId, String attachmentPath) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(NotepadContract.Attachments.CONTENT_URI);
        builder.withValue("note_id", noteId);
        builder.withValue("uri", attachmentPath);
        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * Follows the same pattern as insertNote. A missing title, price, count, is_bought or
     * order_num key is caught and printed, and no row is inserted. The noteId argument, not the
     * JSON, links the item to its note.
     */
    public static void insertBuylistItem(int noteId, JSONObject buylistItem) {
        try {
            String title = buylistItem.getString("title");
            String price = buylistItem.getString("price");
            String count = buylistItem.getString("count");
            String isBought = buylistItem.getString("is_bought");
            String orderNum = buylistItem.getString("order_num");

            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(NotepadContract.BuylistItems.CONTENT_URI);
            builder.withValue("title", title);
            builder.withValue("price", price);
            builder.withValue("count", count);
            builder.withValue("is_bought", isBought);
            builder.withValue("order_num", orderNum);
            builder.withValue("note_id", noteId);
            operations.add(builder.build());

            NotepadApp.applyOperations(operations);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes dropbox_id for the note with this local _id, the column that deleteNoteByDrobpoxId
     * matches on.
     */
    public static void setDropboxId(int noteId, String dropboxId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(NotepadContract.Notes.CONTENT_URI);
        builder.withSelection("_id=?", new String[]{String.valueOf(noteId)});
        builder.withValue("dropbox_id", dropboxId);
        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * Deletes every buylist item row for the note, for example before its items are inserted again
     * one by one.
     */
    public static void clearBuylistItemsForNote(int noteId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(NotepadContract.BuylistItems.CONTENT_URI);
        builder.withSelection("note_id=?", new String[]{String.valueOf(noteId)});
        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }

    /**
     * Stores the flag as 1 or 0 in has_notification, the same column that moveNoteToTrash resets
     * to 0.
     */
    public static void markNoteHasNotification(int noteId, boolean hasNotification) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(NotepadContract.Notes.CONTENT_URI);
        builder.withSelection("_id=?", new String[]{String.valueOf(noteId)});
        builder.withValue("has_notification", hasNotification ? 1 : 0);
        operations.add(builder.build());

        NotepadApp.applyOperations(operations);
    }
}
