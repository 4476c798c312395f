/*
 * Creates and migrates, through SQLiteOpenHelper, the SQLite schema for notes, content types,
 * folders, attachments, reminders, buy-list items and a log of deleted notes. The constructor
 * opens the database at once, so onCreate or onUpgrade runs when the helper is built. SQL triggers
 * keep dependent rows in step: soft-deleting a note drops its reminder, deleting a folder
 * soft-deletes its notes, and deleting a note removes its attachments and buy-list items and logs
 * its dropbox_id. Changes to a note, its reminder or its buy-list items clear that note's
 * dropbox_revision. The Triggers and Tables interfaces hold the names and join clauses shared by
 * the SQL and by queries.
 */
package com.dorlezo.notepad.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotepadDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "notepad.db";

    /**
     * Version stamped on new databases; raising it makes SQLiteOpenHelper call onUpgrade on
     * existing files, so each new migration step needs its own threshold check there.
     */
    private static final int DATABASE_VERSION = 38;
    /**
     * Databases at or below this version predate the Dropbox columns, the deleted-notes log and
     * the sync triggers, and get upgradeDatabaseTo_1_0_3.
     */
    private static final int DB_VERSION_AT_1_0_2 = 18;
    /**
     * Databases at or below this version lack has_notification on notes, and get
     * upgradeDatabaseTo_1_0_7.
     */
    private static final int DB_VERSION_AT_1_0_6 = 37;

    public NotepadDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Forces creation or upgrade to run here, on the constructing thread, rather than on the
        // first query.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("PRAGMA foreign_keys = ON;");

        db.execSQL("CREATE TABLE " + Tables.NOTES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT, "
                + "descriptions TEXT, "
                + "type INTEGER, "
                + "folder INTEGER, "
                + "creation_date INTEGER, "
                + "bg_color INTEGER, "
                + "text_color INTEGER, "
                + "is_deleted INTEGER, "
                + "dropbox_id TEXT, "
                + "dropbox_revision TEXT, "
                + "has_notification INTEGER, "
                + "password TEXT"
                + ")");

        db.execSQL("CREATE TABLE " + Tables.CONTENT_TYPES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT"
                + ")");

        db.execSQL("CREATE TABLE " + Tables.FOLDERS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, "
                + "creation_date INTEGER"
                + ")");

        db.execSQL("CREATE TABLE " + Tables.ATTACHMENTS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "note_id INTEGER, "
                + "uri TEXT"
                + ")");

        // The UNIQUE ... ON CONFLICT REPLACE clause allows one reminder per note, so inserting a
        // second reminder for note 5 replaces the first instead of failing.
        db.execSQL("CREATE TABLE " + Tables.REMINDERS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "note_id INTEGER, "
                + "time INTEGER, "
                + "FOREIGN KEY(note_id) REFERENCES "
                + Tables.NOTES + "(_id)"
                + "UNIQUE (note_id) ON CONFLICT REPLACE" + ")");

        db.execSQL("CREATE TABLE " + Tables.BUYLIST_ITEMS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "note_id INTEGER, "
                + "title TEXT, "
                + "count REAL, "
                + "unit TEXT, "
                + "price REAL, "
                + "order_num INTEGER, "
                + "is_bought INTEGER)");

        db.execSQL("CREATE TABLE " + Tables.DELETED_NOTES_TIMESTAMPS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "timestamp INTEGER"
                + ")");

        // Fires only when is_deleted becomes 1; setting it back to 0 does not bring the deleted
        // reminder back.
        db.execSQL("CREATE TRIGGER " + Triggers.REMINDER_DELETE + " AFTER UPDATE OF "
                + "is_deleted ON " + Tables.NOTES
                + " BEGIN "
                + "DELETE FROM " + Tables.REMINDERS + " WHERE new.is_deleted=1"
                + " AND new._id=" + Tables.REMINDERS + ".note_id"
                + "; END;");

        // Any update touching these columns blanks the note's revision; the trigger's own update
        // writes only dropbox_revision, which is not in the watched list, so it does not fire
        // itself again.
        db.execSQL("CREATE TRIGGER " + Triggers.DROPBOX_REVISION_RESET + " AFTER UPDATE OF "
                + "title,descriptions,folder" +
                ",bg_color,text_color,creation_date" +
                ",is_deleted ON " + Tables.NOTES + " FOR EACH ROW" +
                " BEGIN UPDATE " + Tables.NOTES + " SET dropbox_revision = \"\" " +
                "WHERE _id = old._id; END;");

        db.execSQL("CREATE TRIGGER " + Triggers.DROPBOX_REVISION_RESET_ON_REMINDER_UPDATE +
                " AFTER UPDATE OF time ON " + Tables.REMINDERS +
                " FOR EACH ROW" + " BEGIN UPDATE " + Tables.NOTES + " SET dropbox_revision" +
                " = \"\" WHERE _id =  old.note_id; END;");

        // With the update trigger above, inserting or rescheduling a reminder marks its note's
        // revision as blank too.
        db.execSQL("CREATE TRIGGER " + Triggers.DROPBOX_REVISION_RESET_ON_REMINDER_INSERT +
                " AFTER INSERT ON " + Tables.REMINDERS + " FOR EACH ROW" + " BEGIN UPDATE " +
                Tables.NOTES + " SET dropbox_revision = \"\" WHERE " +
                "_id =  new.note_id; END;");

        // Runs before the folder row goes, so notes still match folder=old._id; setting is_deleted
        // and folder then also fires REMINDER_DELETE and DROPBOX_REVISION_RESET for each such
        // note.
        db.execSQL("CREATE TRIGGER " + Triggers.FOLDER_DELETE + " BEFORE DELETE ON "
                + Tables.FOLDERS + " BEGIN UPDATE " + Tables.NOTES + " SET is_deleted=1, folder=0 " +
                " WHERE folder=old._id; END;");

        // Attachments and buy-list items have no foreign key, so these two triggers remove a
        // deleted note's child rows.
        db.execSQL("CREATE TRIGGER " + Triggers.ATTACHMENTS_DELETE + " BEFORE DELETE" +
                " ON " + Tables.NOTES + " FOR EACH ROW BEGIN DELETE FROM " + Tables.ATTACHMENTS +
                " WHERE old._id=" + Tables.ATTACHMENTS + ".note_id; END;");

        db.execSQL("CREATE TRIGGER " + Triggers.BUYLIST_ITEMS_DELETE + " BEFORE DELETE" +
                " ON " + Tables.NOTES + " FOR EACH ROW BEGIN DELETE FROM " + Tables.BUYLIST_ITEMS +
                " WHERE old._id=" + Tables.BUYLIST_ITEMS + ".note_id; END;");

        db.execSQL("CREATE TRIGGER " + Triggers.DROPBOX_REVISION_RESET_ON_BUYLIST_ITEM_INSERT +
                " AFTER INSERT ON " + Tables.BUYLIST_ITEMS + " FOR EACH ROW BEGIN UPDATE " +
                Tables.NOTES + " SET dropbox_revision = \"\" WHERE " +
                "_id =  new.note_id; END;");

        // No column list here, so updating any column of an item, such as is_bought, blanks its
        // note's revision.
        db.execSQL("CREATE TRIGGER " + Triggers.DROPBOX_REVISION_RESET_ON_BUYLIST_ITEM_UPDATE +
                " AFTER UPDATE ON " + Tables.BUYLIST_ITEMS + " FOR EACH ROW BEGIN UPDATE " +
                Tables.NOTES + " SET dropbox_revision = \"\" WHERE " +
                "_id =  new.note_id; END;");

        // BEFORE DELETE, so old.note_id is read while the item still exists.
        db.execSQL("CREATE TRIGGER " + Triggers.DROPBOX_REVISION_RESET_ON_BUYLIST_ITEM_DELETE +
                " BEFORE DELETE ON " + Tables.BUYLIST_ITEMS + " FOR EACH ROW BEGIN UPDATE " +
                Tables.NOTES + " SET dropbox_revision = \"\" WHERE " +
                "_id =  old.note_id; END;");

        // Before a note row is removed, copies its dropbox_id into the timestamp column of
        // deleted_notes_timestamps.
        db.execSQL("CREATE TRIGGER " + Triggers.APPEND_DELETED_TIMESTAMPS + " BEFORE DELETE " +
                "ON " + Tables.NOTES + " BEGIN INSERT INTO " + Tables.DELETED_NOTES_TIMESTAMPS +
                " (timestamp) " + " VALUES (old." +
                "dropbox_id); END;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The two checks are not exclusive: from version 18 both steps run in order, from 30 only
        // the 1_0_7 step runs, and from 38 neither runs.
        if (oldVersion <= DB_VERSION_AT_1_0_2) {
            upgradeDatabaseTo_1_0_3(db);
        }

        if (oldVersion <= DB_VERSION_AT_1_0_6) {
            upgradeDatabaseTo_1_0_7(db);
        }
    }

    /**
     * Adds the Dropbox columns, the deleted-notes log and the revision-reset and logging triggers
     * with the same SQL as onCreate, so upgraded and fresh databases share these objects. Trigger
     * names must match Triggers exactly.
     */
    private void upgradeDatabaseTo_1_0_3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.NOTES + " ADD COLUMN dropbox_id TEXT");
        db.execSQL("ALTER TABLE " + Tables.NOTES + " ADD COLUMN dropbox_revision TEXT");

        db.execSQL("CREATE TABLE " + Tables.DELETED_NOTES_TIMESTAMPS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "timestamp INTEGER"
                + ")");

        db.execSQL("CREATE TRIGGER " + Triggers.DROPBOX_REVISION_RESET + " AFTER UPDATE OF "
                + "title,descriptions,folder" +
                ",bg_color,text_color,creation_date" +
                ",is_deleted ON " + Tables.NOTES + " FOR EACH ROW" +
                " BEGIN UPDATE " + Tables.NOTES + " SET dropbox_revision = \"\" " +
                "WHERE _id = old._id; END;");

        db.execSQL("CREATE TRIGGER " + Triggers.DROPBOX_REVISION_RESET_ON_REMINDER_UPDATE +
                " AFTER UPDATE OF time ON " + Tables.REMINDERS +
                " FOR EACH ROW" + " BEGIN UPDATE " + Tables.NOTES + " SET dropbox_revision" +
                " = \"\" WHERE _id =  old.note_id; END;");

        db.execSQL("CREATE TRIGGER " + Triggers.DROPBOX_REVISION_RESET_ON_REMINDER_INSERT +
                " AFTER INSERT ON " + Tables.REMINDERS + " FOR EACH ROW" + " BEGIN UPDATE " +
                Tables.NOTES + " SET dropbox_revision = \"\" WHERE " +
                "_id =  new.note_id; END;");

        db.execSQL("CREATE TRIGGER " + Triggers.DROPBOX_REVISION_RESET_ON_BUYLIST_ITEM_INSERT +
                " AFTER INSERT ON " + Tables.BUYLIST_ITEMS + " FOR EACH ROW BEGIN UPDATE " +
                Tables.NOTES + " SET dropbox_revision = \"\" WHERE " +
                "_id =  new.note_id; END;");

        db.execSQL("CREATE TRIGGER " + Triggers.DROPBOX_REVISION_RESET_ON_BUYLIST_ITEM_UPDATE +
                " AFTER UPDATE ON " + Tables.BUYLIST_ITEMS + " FOR EACH ROW BEGIN UPDATE " +
                Tables.NOTES + " SET dropbox_revision = \"\" WHERE " +
                "_id =  new.note_id; END;");

        db.execSQL("CREATE TRIGGER " + Triggers.DROPBOX_REVISION_RESET_ON_BUYLIST_ITEM_DELETE +
                " BEFORE DELETE ON " + Tables.BUYLIST_ITEMS + " FOR EACH ROW BEGIN UPDATE " +
                Tables.NOTES + " SET dropbox_revision = \"\" WHERE " +
                "_id =  old.note_id; END;");

        db.execSQL("CREATE TRIGGER " + Triggers.APPEND_DELETED_TIMESTAMPS + " BEFORE DELETE " +
                "ON " + Tables.NOTES + " BEGIN INSERT INTO " + Tables.DELETED_NOTES_TIMESTAMPS +
                " (timestamp) " + " VALUES (old." +
                "dropbox_id); END;");
    }

    private void upgradeDatabaseTo_1_0_7(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.NOTES + " ADD has_notification INTEGER");
    }

    /**
     * Trigger names used in CREATE TRIGGER, both in onCreate and in the upgrade path.
     */
    interface Triggers {
        String REMINDER_DELETE = "reminder_delete";
        String DROPBOX_REVISION_RESET = "dropbox_revision_reset";
        String DROPBOX_REVISION_RESET_ON_REMINDER_UPDATE = "dropbox_revision_reset_on_reminder_update";
        String DROPBOX_REVISION_RESET_ON_REMINDER_INSERT = "dropbox_revision_reset_on_reminder_indert";
        String FOLDER_DELETE = "folder_delete";
        String ATTACHMENTS_DELETE = "attachments_delete";
        String BUYLIST_ITEMS_DELETE = "buylist_items_delete";
        String APPEND_DELETED_TIMESTAMPS = "append_deleted_timestamps";
        String DROPBOX_REVISION_RESET_ON_BUYLIST_ITEM_INSERT = "dropbox_revision_reset_on_buylist_item_insert";
        String DROPBOX_REVISION_RESET_ON_BUYLIST_ITEM_UPDATE = "dropbox_revision_reset_on_buylist_item_update";
        String DROPBOX_REVISION_RESET_ON_BUYLIST_ITEM_DELETE = "dropbox_revision_reset_on_buylist_item_delete";
    }

    public interface Tables {
        String NOTES = "notes";
        String FOLDERS = "folders";
        String CONTENT_TYPES = "content_types";
        String ATTACHMENTS = "attachments";
        String REMINDERS = "reminders";
        String BUYLIST_ITEMS = "buylist_items";
        String DELETED_NOTES_TIMESTAMPS = "deleted_notes_timestamps";

        /**
         * LEFT OUTER JOIN keeps folders that hold no notes, with null note columns.
         */
        String FOLDERS_JOIN_NOTES = "folders"
                + " LEFT OUTER JOIN "  + "notes"
                + " ON folders._id=notes.folder";
        /**
         * Keeps every note, and fills reminder columns with null for notes that have no reminder.
         */
        String REMINDERS_JOIN_NOTES = "notes"
                + " LEFT OUTER JOIN "  + "reminders"
                + " ON reminders.note_id=notes._id";
    }

}
