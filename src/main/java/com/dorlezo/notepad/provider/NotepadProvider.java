package com.dorlezo.notepad.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.dorlezo.notepad.provider.NotepadContract.Attachments;
import com.dorlezo.notepad.provider.NotepadContract.BuylistItems;
import com.dorlezo.notepad.provider.NotepadContract.ContentTypes;
import com.dorlezo.notepad.provider.NotepadContract.DeletedNotesTimestamps;
import com.dorlezo.notepad.provider.NotepadContract.Folders;
import com.dorlezo.notepad.provider.NotepadContract.Notes;
import com.dorlezo.notepad.provider.NotepadContract.Reminders;
import com.dorlezo.notepad.provider.NotepadDatabase.Tables;

/**
 * Serves the tables of NotepadDatabase under NotepadContract.CONTENT_AUTHORITY. Each UriMatcher
 * code is an index into TABLES and TYPES. Cross-table side effects are left to the database
 * triggers.
 */
public class NotepadProvider extends ContentProvider {

    private static final int NOTES = 0;
    private static final int NOTES_ID = 1;
    private static final int CONTENT_TYPES = 2;
    private static final int ATTACHMENTS = 3;
    private static final int FOLDERS = 4;
    private static final int FOLDERS_NOTES = 5;
    private static final int REMINDERS = 6;
    private static final int REMINDERS_NOTES = 7;
    private static final int BUYLIST_ITEMS = 8;
    private static final int DELETED_NOTES_TIMESTAMPS = 9;
    private static final int SQLITE_SEQUENCE = 10;

    private static final String[] TABLES = {
            Tables.NOTES,
            Tables.NOTES,
            Tables.CONTENT_TYPES,
            Tables.ATTACHMENTS,
            Tables.FOLDERS,
            Tables.FOLDERS_JOIN_NOTES,
            Tables.REMINDERS,
            Tables.REMINDERS_JOIN_NOTES,
            Tables.BUYLIST_ITEMS,
            Tables.DELETED_NOTES_TIMESTAMPS,
            "sqlite_sequence" };

    private static final String[] TYPES = {
            Notes.CONTENT_TYPE,
            Notes.CONTENT_ITEM_TYPE,
            ContentTypes.CONTENT_TYPE,
            Attachments.CONTENT_TYPE,
            Folders.CONTENT_TYPE,
            Folders.CONTENT_TYPE,
            Reminders.CONTENT_TYPE,
            Reminders.CONTENT_TYPE,
            BuylistItems.CONTENT_TYPE,
            DeletedNotesTimestamps.CONTENT_TYPE,
            null };

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        final String authority = NotepadContract.CONTENT_AUTHORITY;
        sUriMatcher.addURI(authority, "notes", NOTES);
        sUriMatcher.addURI(authority, "notes/#", NOTES_ID);
        sUriMatcher.addURI(authority, "content_types", CONTENT_TYPES);
        sUriMatcher.addURI(authority, "attachments", ATTACHMENTS);
        sUriMatcher.addURI(authority, "folders", FOLDERS);
        sUriMatcher.addURI(authority, "folders/notes", FOLDERS_NOTES);
        sUriMatcher.addURI(authority, "reminders", REMINDERS);
        sUriMatcher.addURI(authority, "reminders/notes", REMINDERS_NOTES);
        sUriMatcher.addURI(authority, "buylist_items", BUYLIST_ITEMS);
        sUriMatcher.addURI(authority, "deleted_notes_timestamps", DELETED_NOTES_TIMESTAMPS);
        sUriMatcher.addURI(authority, "SQLITE_SEQUENCE", SQLITE_SEQUENCE);
    }

    private NotepadDatabase mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new NotepadDatabase(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return TYPES[match(uri)];
    }

    /**
     * The selection goes through SQLiteQueryBuilder, which wraps it in parentheses, so callers can
     * close it and add their own clause, as in "1=1) GROUP BY (folders.name". No projection map
     * is set, so qualified names and expressions pass as they are.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLES[match]);
        if (match == NOTES_ID) {
            builder.appendWhere(Notes._ID + "=" + Notes.getNoteId(uri));
        }
        Cursor cursor = builder.query(mOpenHelper.getReadableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder);
        // Sequence readers act on every delivery, so they must not be reloaded by changes.
        if (match != SQLITE_SEQUENCE) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Always returns a Uri, even when the row was not written, so a batch is not cut short.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long id = db.insert(getWritableTable(uri), null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.update(getWritableTable(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.delete(getWritableTable(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    private int match(Uri uri) {
        int match = sUriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return match;
    }

    /**
     * Writes go to plain tables only: not to the joins and not to a single note.
     */
    private String getWritableTable(Uri uri) {
        int match = match(uri);
        if (match == NOTES_ID || match == FOLDERS_NOTES || match == REMINDERS_NOTES) {
            throw new IllegalArgumentException("Unsupported uri for writing: " + uri);
        }
        return TABLES[match];
    }

    /**
     * Observers of the written uri and of its descendants are told; the sequence uri is never
     * notified.
     */
    private void notifyChange(Uri uri) {
        if (sUriMatcher.match(uri) != SQLITE_SEQUENCE) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
