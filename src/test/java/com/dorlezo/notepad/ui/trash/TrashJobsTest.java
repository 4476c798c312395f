/*
 * Drives the trash screen end to end under Robolectric. Three notes are marked deleted and a
 * fourth is kept, the home screen's side menu leads to the trash, two rows are restored and the
 * rest is cleared, and the home screen then reloads when given the trash's OK result.
 */
package com.dorlezo.notepad.ui.trash;

import static android.content.DialogInterface.*;
import static com.dorlezo.notepad.R.id.*;
import static com.dorlezo.notepad.ui.HomeJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorlezo.notepad.ui.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrashJobsTest {

    /**
     * Taps the restore icon in the given list row (counted from 0 as currently shown), then
     * confirms with the positive button of the dialog that follows.
     */
    private static void restore(Activity t, int row) {
        click(row(t, row).findViewById(img_restore));
        button(BUTTON_POSITIVE);
    }

    @Test
    public void job8TrashListsRestoresOneAndClearsAll() {
        home();
        // Only B gets a password, and its row later shows a masked description instead of its
        // text.
        for (String n : new String[]{"A", "B", "C"}) set(note(2, n, n.equals("B") ? "pw" : null, n.charAt(0)), "is_deleted", 1);
        note(2, "Kept", null, 3);
        HomeActivity h = home();
        h.getSlidingMenu().toggle();
        click(menuItem(h, 7));
        Intent toTrash = started(h);
        assertEquals(TrashActivity.class.getName(), cls(toTrash));

        TrashActivity t = start(TrashActivity.class, null);
        assertEquals("[A, B, C]", titles(t));
        assertEquals("* ****", text(row(t, 1), text_description));
        // Row 1 is B. Once it is restored the list is [A, C], so row 0 on the next call is A, and
        // only C stays deleted: [0, 0, 1, 0] in insert order A, B, C, Kept.
        restore(t, 1);
        restore(t, 0); // a second restore must not keep the first note
        assertEquals("[0, 0, 1, 0]", col(NOTES, "is_deleted"));
        assertEquals("[C]", titles(t));
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        click(t.getSupportActionBar().getCustomView().findViewById(button_clear_trash));
        button(BUTTON_POSITIVE);
        // Clearing removes C from the table, while the restored A and B and the never-deleted Kept
        // remain.
        assertEquals("[A, B, Kept]", col(NOTES, "title"));
        assertEquals("[]", titles(t));

        // The trash was started on its own rather than by the home screen, so its OK result is
        // handed back here. The home screen then lists the restored notes and shows a trash count
        // of 0.
        shadowOf(h).receiveResult(toTrash, Activity.RESULT_OK, null);
        idle();
        assertEquals("[B, A, Kept]", titles(h));
        assertEquals("0", text(menuItem(h, 7), text_count));
    }
}
