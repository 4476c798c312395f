/*
 * Robolectric test that walks one note through folder assignment, trash and trash clearing against
 * the app's real provider. Writes go through DbUtils; results are read back by ContentResolver
 * queries on the notes table and on the folders/notes join, whose grouped rows give a note count
 * per folder.
 */
package com.dorlezo.notepad;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.ui.folders.FoldersCursorAdapter;
import com.dorlezo.notepad.utils.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final ContentResolver mResolver = NotepadApp.getAppContext().getContentResolver();

    private int insertNote(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // type, folder and is_deleted are set because the later counts filter on folder and
        // is_deleted.
        values.put("type", 2);
        values.put("folder", 0);
        values.put("is_deleted", 0);
        Uri uri = mResolver.insert(NotepadContract.Notes.CONTENT_URI, values);
        // insert returns the notes uri with the new row id appended, so the last segment is the
        // id.
        return Integer.parseInt(uri.getLastPathSegment());
    }

    private Cursor folderCounts() {
        // Grouping gives one row per folder name; columns 0, 1 and 3 are read below as the folder
        // id, name and note count.
        return mResolver.query(NotepadContract.Folders.buildFoldersNotesUri(),
                FoldersCursorAdapter.FoldersNotesQuery.PROJECTION, "1=1) GROUP BY (folders.name", null, null);
    }

    private int count(String selection) {
        Cursor c = mResolver.query(NotepadContract.Notes.CONTENT_URI, null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void folderNoteTrashRoundTrip() {
        DbUtils.insertFolderToDb("Work");
        Cursor c = folderCounts();
        c.moveToFirst();
        // Only this folder exists, as the count of 1 asserted later confirms, so the first row is
        // its id.
        int folderId = c.getInt(0);
        c.close();
        DbUtils.renameFolderInDb(folderId, "Home");

        int noteId = insertNote("Milk");
        insertNote("Other");
        DbUtils.changeNoteFolder(noteId, folderId);

        c = folderCounts();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Home", c.getString(1));
        assertEquals(1, c.getInt(3));
        c.close();

        // Trashing must bring the folder's count to 0 and leave the note with is_deleted 1 and
        // folder 0.
        DbUtils.moveNoteToTrash(noteId);
        c = folderCounts();
        c.moveToFirst();
        assertEquals(0, c.getInt(3));
        c.close();
        assertEquals(1, count("is_deleted=1 AND folder=0"));

        DbUtils.clearTrash();
        assertEquals(0, count("is_deleted=1"));
        // Only "Other" remains, showing that clearing the trash deletes trashed notes alone.
        assertEquals(1, count(null));
    }
}
