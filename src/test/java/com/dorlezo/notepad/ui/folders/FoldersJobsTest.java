/*
 * Drives the folders screen as a user would, from the sliding menu's seventh item to its folder
 * rows. It checks note counts and adding folders with empty, duplicate and new names. It also
 * checks renaming after a cancelled dialog, opening a folder into a home screen filtered to it,
 * and deleting a folder with both dialog answers. Rows are found by their shown name through
 * folder(), and each change is checked against the stored folder names and the notes' is_deleted
 * column.
 */
package com.dorlezo.notepad.ui.folders;

import static android.content.DialogInterface.*;
import static com.dorlezo.notepad.R.id.*;
import static com.dorlezo.notepad.R.string.*;
import static com.dorlezo.notepad.ui.HomeJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorlezo.notepad.ui.*;
import com.dorlezo.notepad.utils.DbUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoldersJobsTest {

    /** The row of this folder, or its view with this id. */
    private static View folder(Activity a, String name, int id) {
        // Walks every adapter position and compares the row's text_name text with the name. Id 0
        // returns the whole row; any other id returns that child view. With no match it throws an
        // AssertionError carrying the name, so the test fails at the lookup.
        for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
            if (name.equals(text(row(a, i), text_name))) return id == 0 ? row(a, i) : row(a, i).findViewById(id);
        }
        throw new AssertionError(name);
    }

    @Test
    public void job7FoldersCountsCreateRenameDeleteAndOpen() {
        HomeActivity h = home();
        h.getSlidingMenu().toggle();
        click(menuItem(h, 6));
        assertEquals(FoldersActivity.class.getName(), cls(started(h)));
        // Two folders are created in this order, one note is filed under folder 1 and one is left
        // loose. The count check below expects Work to show only that one note.
        DbUtils.insertFolderToDb("Work");
        DbUtils.insertFolderToDb("Home");
        set(note(2, "In work", null, 1), "folder", 1);
        note(2, "Loose", null, 2);

        FoldersActivity f = start(FoldersActivity.class, null);
        assertEquals("Notes: 1", text(folder(f, "Work", 0), text_count));
        click(f.getSupportActionBar().getCustomView().findViewById(button_folder));
        // Each pair is a typed name and the toast it must raise: empty is refused, an existing
        // name is refused, and a new name is added, leaving three folders at 120.
        Object[][] tries = {{"", text_input_folder_name}, {"Work", text_folder_exists}, {"Ideas", text_folder_added}};
        for (Object[] t : tries) {
            ok(edit_folder_name, (String) t[0]);
            toasted((Integer) t[1]);
        }
        assertEquals(3, list(f).getAdapter().getCount());

        // dialogs left with Cancel must not keep their folder
        click(folder(f, "Work", img_edit));
        click(dlg(), button_cancel);
        click(folder(f, "Ideas", img_edit));
        assertEquals("Ideas", text(dlg().getWindow().getDecorView(), edit_name));
        // Renaming Ideas to Work is refused, so the same dialog takes a second name. The stored
        // list then shows only Ideas changed, which also proves the cancelled edit of Work left
        // nothing behind.
        ok(edit_name, "Work");
        toasted(text_folder_exists);
        ok(edit_name, "Plans");
        assertEquals("[Work, Home, Plans]", col(FOLDERS, "name"));
        assertNotNull(folder(f, "Plans", 0));

        click(folder(f, "Work", 0));
        Intent open = started(f);
        assertEquals("Work", open.getStringExtra("com.dorlezo.notepad.utils.Extras.FOLDER_NAME"));
        HomeActivity inFolder = start(HomeActivity.class, open);
        assertEquals("[In work]", titles(inFolder));
        // The Java literal "\\Work" is the text \Work: the header shows the folder name after a
        // backslash.
        assertEquals("\\Work", text(inFolder.getSupportActionBar().getCustomView(), text_folder_name));
        inFolder.onBackPressed();
        assertTrue(inFolder.isFinishing() && shadowOf(inFolder).getResultCode() == Activity.RESULT_OK);

        // The negative answer keeps Home, and the positive answer removes Work. The is_deleted
        // column [1, 0] shows the note filed in Work was marked deleted while the loose note
        // stayed.
        click(folder(f, "Home", img_delete));
        button(BUTTON_NEGATIVE);
        click(folder(f, "Work", img_delete));
        button(BUTTON_POSITIVE);
        assertEquals("[Home, Plans]", col(FOLDERS, "name"));
        assertEquals("[1, 0]", col(NOTES, "is_deleted"));
        assertEquals(2, list(f).getAdapter().getCount());
    }
}
