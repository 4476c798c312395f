/*
 * Robolectric tests for the shopping list screen, driven through its action-bar buttons, dialogs,
 * overflow popup and raw touches on the DragSortListView. settle and frames step the main looper
 * and the clock so loaders and the list's animations can finish. touch, rowY and swipe turn row
 * positions into gestures. shown and storedItems render the screen and the provider as strings
 * that tests compare. The tests cover adding, editing, checking, reordering and deleting items
 * with running totals, saving and reopening, the password rows' titles, and saving a list longer
 * than the screen. They also cover acting on the right row after a cancelled dialog and the price
 * field's digit limit.
 */
package com.dorlezo.notepad.ui.notes.buylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.dorlezo.notepad.NotepadApp;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.*;
import com.dorlezo.notepad.provider.NotepadContract;
import com.mobeta.android.dslv.DragSortListView;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.reflector.*;

@RunWith(RobolectricTestRunner.class)
public class BuylistJobsTest {

    /**
     * Used to seed notes and items and to read them back directly, bypassing the screen.
     */
    private final ContentResolver mResolver = NotepadApp.getAppContext().getContentResolver();

    /** Idles the main looper until ready, giving the loaders' threads time to finish. */
    private static void settle(BooleanSupplier ready) throws Exception {
        // Up to 100 rounds of 200 ms looper time plus a 20 ms real sleep, about 2 s of wall time.
        // Reaching the limit is not an error in itself; the caller's assertions show whether ready
        // was met. The final idle runs whatever the last round posted.
        for (int i = 0; i < 100 && !ready.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** DSLV animates by re-posting itself at once, so the clock is moved one frame at a time. */
    private static void frames(int n) {
        // Each frame moves the clock 16 ms, then runs at most 50 queued tasks. The cap keeps a
        // task that re-posts itself at once from looping forever.
        ShadowLooper l = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < n; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int k = 0; k < 50 && !l.isIdle(); k++) {
                l.runOneTask();
            }
        }
    }

    /** Opens a list as HomeActivity does: no extras for a new one, openNote's extras for a stored one. */
    private static BuylistActivity open(int noteId) throws Exception {
        Intent intent = new Intent(NotepadApp.getAppContext(), BuylistActivity.class);
        // An id of 0 or less opens a new, empty list with no extras.
        if (noteId > 0) {
            // Extras go under their full key strings; NoteBaseInfo carries the id, type 3 and the
            // title "List".
            intent.putExtra("com.dorlezo.notepad.utils.Extras.NOTE_INFO", new NoteBaseInfo(noteId, 3, 0, 0, "", "List", null, 0, 0))
                    .putExtra("com.dorlezo.notepad.utils.Extras.EXTRA_NOTE_ID", noteId)
                    .putExtra("com.dorlezo.notepad.utils.Extras.FOLDER_ID", 0)
                    .putExtra("com.dorlezo.notepad.utils.Extras.REMINDER_TIMESTAMP", 0L);
        }
        BuylistActivity a = Robolectric.buildActivity(BuylistActivity.class, intent).setup().get();
        // The adapter appears once the loader has delivered, so its presence marks the screen as
        // ready.
        settle(() -> list(a).getAdapter() != null);
        return a;
    }

    /** A stored list; an item ending in '+' is bought. */
    private int storedList(String... items) {
        ContentValues v = new ContentValues();
        // Type 3 is the list type these tests also expect after saving. Every item gets count 1
        // and price 1.0, and order_num follows argument order: ("Milk", "Bread+") stores Milk at 0
        // and a bought Bread at 1.
        v.put("type", 3); v.put("title", "List"); v.put("folder", 0); v.put("is_deleted", 0); v.put("password", "");
        // The new note's id is the last path segment of the URI the insert returns.
        int id = Integer.parseInt(mResolver.insert(NotepadContract.Notes.CONTENT_URI, v).getLastPathSegment());
        for (int i = 0; i < items.length; i++) {
            v = new ContentValues();
            v.put("note_id", id); v.put("title", items[i].replace("+", "")); v.put("count", 1); v.put("price", 1.0);
            v.put("unit", ""); v.put("order_num", i); v.put("is_bought", items[i].endsWith("+") ? 1 : 0);
            mResolver.insert(NotepadContract.BuylistItems.CONTENT_URI, v);
        }
        return id;
    }

    /** Stored items in order, as title[+ if bought]:count:price,... */
    private String storedItems(int noteId) {
        Cursor c = mResolver.query(NotepadContract.BuylistItems.CONTENT_URI, BuylistArrayAdapter.BuylistQuery.PROJECTION,
                "note_id=?", new String[]{String.valueOf(noteId)}, "order_num ASC");
        String s = "";
        while (c.moveToNext()) {
            // Reads columns 2 to 5 of BuylistQuery.PROJECTION by position as title, count, price
            // and bought, so reordering that projection changes this string. An example entry is
            // "Milk+:2:1.5,".
            s += c.getString(2) + (c.getInt(5) > 0 ? "+" : "") + ":" + c.getInt(3) + ":" + c.getFloat(4) + ",";
        }
        c.close();
        return s;
    }

    /** The list as shown, as title[+ if checked],... */
    private static String shown(BuylistActivity a) {
        DragSortListView list = list(a);
        String s = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Bought state comes from the list's checked positions, that is, what the screen
            // shows, not from the item object.
            s += ((BuylistItem) list.getItemAtPosition(i)).getTitle() + (list.isItemChecked(i) ? "+" : "") + ",";
        }
        return s;
    }

    private static DragSortListView list(BuylistActivity a) {
        return (DragSortListView) a.findViewById(android.R.id.list);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(BuylistActivity a, int id) {
        a.getSupportActionBar().getCustomView().findViewById(id).performClick();
    }

    private static Dialog fill(Dialog d, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) d.findViewById(ids[i])).setText(values[i]);
        }
        d.findViewById(R.id.button_ok).performClick();
        // Three frames let the dialog's result reach the list and the totals before the caller
        // checks them.
        frames(3);
        return d;
    }

    private static final int[] ITEM = {R.id.edit_title, R.id.edit_count, R.id.edit_price};

    private static void add(BuylistActivity a, String... item) {
        click(a, R.id.button_add);
        fill(ShadowDialog.getLatestDialog(), ITEM, item);
    }

    /** Opens the overflow popup; with a text, taps that item; returns the items' texts. */
    private static String menu(BuylistActivity a, int textId) {
        // The popup's content view wraps the rows in its first child. Only TextView rows are read
        // and matched, and the scan goes on after a tap, so the result still lists every row.
        click(a, R.id.button_owerflov);
        ViewGroup rows = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        String s = "";
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof TextView) {
                TextView row = (TextView) rows.getChildAt(i);
                s += row.getText() + "|";
                if (textId != 0 && row.getText().toString().equals(a.getString(textId))) {
                    row.performClick();
                }
            }
        }
        return s;
    }

    /** Touches in list coordinates, with the raw (screen) coordinates a device gives. */
    private static void touch(View v, long down, int action, float x, float y) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        // The event is built at screen coordinates and then shifted back. getX and getY are
        // therefore list-relative, while the raw coordinates carry the list's screen offset, as on
        // a device.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + loc[0], y + loc[1], 0);
        e.offsetLocation(-loc[0], -loc[1]);
        v.dispatchTouchEvent(e);
    }

    private static float rowY(DragSortListView list, int pos) {
        View row = list.getChildAt(pos);
        // Vertical middle of the visible child at pos. Visible children match adapter positions
        // only while the list sits at its top.
        return row.getTop() + row.getHeight() / 2f;
    }

    /**
     * Moves a finger in the given frames from (x0, row from) to (x1, row to): by the handle a drag,
     * sideways a fling, in place a tap or (over 500 ms) a long tap.
     */
    private static void swipe(DragSortListView list, float x0, int from, float x1, int to, int n) {
        float y0 = rowY(list, from), y1 = rowY(list, to);
        long t = SystemClock.uptimeMillis();
        touch(list, t, MotionEvent.ACTION_DOWN, x0, y0);
        // n moves one 16 ms frame apart, placed in a straight line, then UP and 40 frames for the
        // animations and drop. With equal ends and n = 40 the finger rests about 640 ms, past the
        // 500 ms long tap; n = 2 is a short tap.
        for (int i = 1; i <= n; i++) {
            frames(1);
            touch(list, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / n, y0 + (y1 - y0) * i / n);
        }
        touch(list, t, MotionEvent.ACTION_UP, x1, y1);
        frames(40);
    }

    private static void answerDelete(BuylistActivity a, String title, int button) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The message must read the confirm text, a space, the title in double quotes, then "?".
        assertEquals(a.getString(R.string.text_delete_buylist_item_confirm) + " \"" + title + "\"?",
                shadowOf(d).getMessage().toString());
        d.getButton(button).performClick();
        frames(5);
    }

    @Test
    public void shoppingListJob() throws Exception {
        BuylistActivity a = open(0);
        // Empty fields are refused with the input-title toast, and the dialog stays open, so it is
        // cancelled before the real items.
        add(a, "", "", "");
        assertEquals(a.getString(R.string.text_input_title), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        add(a, "Milk", "2", "1.5");
        // Bread's empty count reads back as 1 at 518. Totals: 3 items costing 2×1.5 + 1×2.25 +
        // 12×0.1 = 6.45.
        add(a, "Bread", "", "2.25");
        add(a, "Eggs", "12", "0.1");
        DragSortListView list = list(a);
        assertEquals("Milk,Bread,Eggs,", shown(a));
        assertEquals("3 ", text(a, R.id.text_total_count));
        assertEquals("6.45 ", text(a, R.id.text_total_cost));

        swipe(list, 200, 1, 200, 1, 40); // long tap
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Bread", ((EditText) edit.findViewById(R.id.edit_title)).getText().toString());
        assertEquals("1", ((EditText) edit.findViewById(R.id.edit_count)).getText().toString());
        // Rye bread at 2 × 2.25 = 4.50 lifts the total to 3 + 4.50 + 1.20 = 8.70.
        fill(edit, ITEM, "Rye bread", "2", "2.25");
        assertEquals("2 ", ((TextView) list.getChildAt(1).findViewById(R.id.text_count)).getText().toString());
        assertEquals("8.70 ", text(a, R.id.text_total_cost));

        swipe(list, 200, 0, 200, 0, 2); // tap: bought
        assertEquals("Milk+,Rye bread,Eggs,", shown(a));
        // x = 10 is where the tests expect the row's drag handle; dragging row 0 onto row 2 moves
        // Milk to the end.
        swipe(list, 10, 0, 10, 2, 10); // drag by the handle
        assertEquals("Rye bread,Eggs,Milk+,", shown(a));
        // A sideways fling on row 1 (Eggs) asks to delete it. Confirming leaves 2 items costing
        // 4.50 + 3.00 = 7.50.
        swipe(list, 100, 1, 300, 1, 10); // fling sideways
        answerDelete(a, "Eggs", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Rye bread,Milk+,", shown(a));
        assertEquals("2 ", text(a, R.id.text_total_count));
        assertEquals("7.50 ", text(a, R.id.text_total_cost));

        menu(a, R.string.text_quickaction_note_txt_title);
        fill(ShadowDialog.getLatestDialog(), new int[]{R.id.edit_name}, "Groceries");
        click(a, R.id.button_complete);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Cursor c = mResolver.query(NotepadContract.Notes.CONTENT_URI, new String[]{"_id", "title", "type"}, null, null, null);
        assertTrue(c.moveToFirst());
        int id = c.getInt(0);
        // Title and type are joined so one assertion shows the rename and the stored type 3.
        assertEquals("Groceries:3", c.getString(1) + ":" + c.getInt(2));
        c.close();
        // Order, counts, prices and the bought mark all persist, and reopening the note must show
        // the same list and total.
        assertEquals("Rye bread:2:2.25,Milk+:2:1.5,", storedItems(id));

        BuylistActivity again = open(id);
        assertEquals("Rye bread,Milk+,", shown(again));
        assertEquals("7.50 ", text(again, R.id.text_total_cost));
    }

    @Test
    public void passwordSetAndRemoveRetitleThePasswordItem() throws Exception {
        BuylistActivity a = open(0);
        menu(a, R.string.text_quickaction_note_txt_password);
        fill(ShadowDialog.getLatestDialog(), new int[]{R.id.edit_password, R.id.edit_password_confirm}, "1234", "1234");
        assertEquals(a.getString(R.string.text_password_was_set), ShadowToast.getTextOfLatestToast());
        // The rows are split on "|". Setting a password retitles the second row to remove-password
        // while the third stays remove, and removing the password turns it back.
        String[] rows = menu(a, 0).split("\\|");
        assertEquals(a.getString(R.string.text_quickaction_note_txt_remove_password), rows[1]);
        assertEquals(a.getString(R.string.text_quickaction_note_txt_remove), rows[2]);

        menu(a, R.string.text_quickaction_note_txt_remove_password);
        assertEquals(a.getString(R.string.text_password_was_removed), ShadowToast.getTextOfLatestToast());
        rows = menu(a, 0).split("\\|");
        assertEquals(a.getString(R.string.text_quickaction_note_txt_password), rows[1]);
        assertEquals(a.getString(R.string.text_quickaction_note_txt_remove), rows[2]);
    }

    @Test
    public void saveKeepsBoughtStateOfItemsPastTheFirstScreen() throws Exception {
        String[] items = new String[20];
        for (int i = 0; i < items.length; i++) {
            items[i] = "Item" + i + (i % 3 == 0 ? "+" : "");
        }
        int id = storedList(items);
        String stored = storedItems(id);
        BuylistActivity a = open(id);
        assertTrue(list(a).getChildCount() < items.length);
        click(a, R.id.button_complete);
        assertEquals(stored, storedItems(id));
    }

    @Test
    public void editAndDeleteAfterACancelActOnTheRowTapped() throws Exception {
        BuylistActivity a = open(storedList("Milk", "Bread", "Eggs"));
        DragSortListView list = list(a);
        // A long tap on Milk is cancelled. The next long tap on Bread must edit Bread, not the row
        // from the cancelled dialog.
        swipe(list, 200, 0, 200, 0, 40);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        swipe(list, 200, 1, 200, 1, 40);
        fill(ShadowDialog.getLatestDialog(), ITEM, "Rye", "1", "1");
        assertEquals("Milk,Rye,Eggs,", shown(a));

        // Flinging Milk and answering No keeps it; flinging Eggs and answering Yes must delete
        // Eggs, not Milk.
        swipe(list, 100, 0, 300, 0, 10);
        answerDelete(a, "Milk", AlertDialog.BUTTON_NEGATIVE);
        swipe(list, 100, 2, 300, 2, 10);
        answerDelete(a, "Eggs", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Milk,Rye,", shown(a));
    }

    @Test
    public void priceTypedInsideTheFieldIsCheckedAsTheFieldWouldRead() throws Exception {
        BuylistActivity a = open(0);
        click(a, R.id.button_add);
        EditText price = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_price);
        price.setText("1.25");
        // Insertion at the start is checked against the text the field would then hold. "9" before
        // "1.25" gives 91.25, which is allowed. "6" before "12345.5" would give six digits before
        // the point, so the text stays as it was.
        price.getText().insert(0, "9");
        assertEquals("a leading digit makes 91.25", "91.25", price.getText().toString());
        price.setText("12345.5");
        price.getText().insert(0, "6");
        assertEquals("a sixth digit before the point is refused", "12345.5", price.getText().toString());
    }
}
