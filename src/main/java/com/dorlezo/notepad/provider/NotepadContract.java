/*
 * Defines the public contract of a content provider: its authority, the base content URI, one
 * nested class per table with its content URI, MIME types and column names, plus helpers that
 * append or read an id segment. Column names live in package-private interfaces that the public
 * nested classes implement together with BaseColumns, so callers reach every column, plus _ID and
 * _COUNT, through a single class such as Notes. Every URI is derived from BASE_CONTENT_URI by
 * appending path segments.
 */
package com.dorlezo.notepad.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class NotepadContract {

    public static final String CONTENT_AUTHORITY = "com.dorlezo.notepad.provider";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Path segments used by the CONTENT_URI constants and the build helpers; changing one changes
     * every URI built from it.
     */
    private static final String PATH_NOTES = "notes";
    private static final String PATH_CONTENT_TYPES = "content_types";
    private static final String PATH_ATTACHMENTS = "attachments";
    private static final String PATH_FOLDERS = "folders";
    private static final String PATH_REMINDERS = "reminders";
    private static final String PATH_BUYLIST_ITEMS = "buylist_items";
    private static final String PATH_DELETED_NOTES_TIMESTAMPS = "deleted_notes_timestamps";

    /**
     * Constant names and stored column names can differ, e.g. DESCRIPTION maps to "descriptions"
     * and FOLDER_ID to "folder", so queries should go through these constants.
     */
    interface ColumnsNotes {
        String TYPE_ID = "type";
        String TITLE = "title";
        String PASSWORD = "password";
        String DESCRIPTION = "descriptions";
        String CREATION_DATE = "creation_date";
        String FOLDER_ID = "folder";
        String BG_COLOR = "bg_color";
        String TEXT_COLOR = "text_color";
        String HAS_NOTIFICATION = "has_notification";
        String IS_DELETED = "is_deleted";
        String DROPBOX_ID = "dropbox_id";
        String DROPBOX_REVISION = "dropbox_revision";
    }

    interface ColumnsFolders {
        String NAME = "name";
        String CREATION_DATE = "creation_date";
    }

    interface ColumnsContentTypes {
        String NAME = "name";
    }

    interface ColumnsAttachments {
        String NOTE_ID = "note_id";
        String URI = "uri";
    }

    /**
     * ORDER_NUM and UNIT have no matching field in BuylistItem, whose parcel carries only id,
     * title, count, price and bought flag.
     */
    interface ColumnsBuylistItems {
        String NOTE_ID = "note_id";
        String TITLE = "title";
        String COUNT = "count";
        String UNIT = "unit";
        String PRICE = "price";
        String IS_BOUGHT = "is_bought";
        String ORDER_NUM = "order_num";
    }

    interface ColumnsReminders {
        String NOTE_ID = "note_id";
        String TIME = "time";
    }

    interface ColumnsDeletedNotesTimestamps {
        String TIMESTAMP = "timestamp";
    }


    public static class Notes implements ColumnsNotes, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_NOTES).build();

        /**
         * The dir type marks a result of many rows and the item type a single row, following the
         * Android cursor MIME convention.
         */
        public final static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.notepad.notes";
        public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.notepad.notes";


        public static Uri buildNoteUri(String noteId) {
            return CONTENT_URI.buildUpon().appendPath(noteId).build();
        }

        /**
         * Reads path segment index 1, so for .../notes/42 the segments are [notes, 42] and it
         * returns "42"; a URI with only the table segment has no index 1 and get throws
         * IndexOutOfBoundsException.
         */
        public static String getNoteId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class ContentTypes implements ColumnsContentTypes, BaseColumns {
        public final static Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CONTENT_TYPES).build();

        public final static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.notepad.content_types";
        public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.notepad.content_types";

        public static Uri buildContentTypeUri(String contentTypeId) {
            return CONTENT_URI.buildUpon().appendPath(contentTypeId).build();
        }

        public static String getContentTypeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static class Attachments implements ColumnsAttachments, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ATTACHMENTS).build();

        public final static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.notepad.attachments";
        public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.notepad.attachments";

        public static Uri buildAttachmentUri(String attachmentId) {
            return CONTENT_URI.buildUpon().appendPath(attachmentId).build();
        }

        public static String getAttachmentId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static class Folders implements ColumnsFolders, BaseColumns {

        public final static Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FOLDERS).build();

        public final static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.notepad.folders";
        public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.notepad.folders";

        /**
         * Yields .../folders/notes, whose second segment is the literal word notes rather than an
         * id; getFolderId on it returns "notes".
         */
        public static Uri buildFoldersNotesUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_NOTES).build();
        }

        public static Uri buildFolderUri(String folderId) {
            return CONTENT_URI.buildUpon().appendPath(folderId).build();
        }


        public static String getFolderId(Uri uri) {
            return uri.getPathSegments().get(1);
        }



    }

    /**
     * Offers only the table URI and MIME types; unlike Notes it has no helper for building or
     * reading an id segment.
     */
    public static class BuylistItems implements BaseColumns, ColumnsBuylistItems {

        public final static Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BUYLIST_ITEMS).build();

        public final static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.notepad.buylist_items";
        public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.notepad.buylist_items";
    }

    public static class Reminders implements BaseColumns, ColumnsReminders {
        public final static Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_REMINDERS).build();

        public final static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.notepad.reminders";
        public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.notepad.reminders";

        /**
         * Builds .../reminders/notes the same way as the folders variant.
         */
        public static Uri buildRemindersNotesUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_NOTES).build();
        }

        public static Uri buildReminderUri(String reminderId) {
            return CONTENT_URI.buildUpon().appendPath(reminderId).build();
        }

        public static String getReminderId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Like BuylistItems, exposes only the table URI and MIME types, with TIMESTAMP as its single
     * column besides _ID and _COUNT.
     */
    public static class DeletedNotesTimestamps implements BaseColumns, ColumnsDeletedNotesTimestamps {
        public final static Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DELETED_NOTES_TIMESTAMPS).build();

        public final static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.notepad.deleted_notes_timestamps";
        public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.notepad.deleted_notes_timestamps";
    }
}
