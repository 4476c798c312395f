/*
 * Drives the text note editor through Robolectric: saving new and existing notes, the
 * unsaved-changes prompt on Back, reminders, passwords, deletion, colours, creation dates,
 * folders, the symbol counter, and sharing out and in. Fixture notes are inserted straight into
 * the provider by insert(). Most tests then open a note by tapping its row in Home, so the editor
 * gets the intent Home builds. Actions go through the custom action bar (bar), the overflow popup
 * (quick) and dialogs, and the stored rows are checked with row() and idOf(). Each interaction is
 * followed by idle(), which waits for the loader threads and runs the main looper, so loaded data
 * is on screen before the next step.
 */
package com.dorlezo.notepad.ui.notes.text;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.receiver.NotificationReceiver;
import com.dorlezo.notepad.ui.HomeActivity;
import com.dorlezo.notepad.ui.HomeJobsTest;
import com.dorlezo.notepad.ui.notes.BaseNoteActivity;
import com.dorlezo.notepad.utils.DbUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs common to every editor and to the text-like ones, run through the text editor. */
@RunWith(RobolectricTestRunner.class)
public class TextNoteJobsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = ctx.getContentResolver();

    /** Lets the loaders' worker threads finish and runs what they post on the main looper. */
    private static void idle() {
        // Reads, by reflection, the thread pool of the support library's ModernAsyncTask. That
        // pool runs the loaders' background work.
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
                TextNoteJobsTest.class.getClassLoader(), "android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        // Up to 20 rounds are needed because work run on the main looper can start new loads. The
        // method returns once the pool and the looper are both idle. After 20 rounds it returns
        // without failing.
        for (int n = 0; n < 20; n++) {
            while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.yield();
            // Advances the main looper 300 ms of fake time, so delayed posts run as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) return;
        }
    }

    private TextNoteActivity start(Intent intent) {
        TextNoteActivity a = Robolectric.buildActivity(TextNoteActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /** A new note, started as Home's menu starts it (no extras). */
    private TextNoteActivity newNote() {
        // An explicit intent with no extras, which the editor treats as a new note.
        return start(new Intent(ctx, TextNoteActivity.class));
    }

    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /** Taps the note's row in Home (giving the password when Home asks) and starts what Home starts. */
    private TextNoteActivity open(String title, String password) {
        // Goes through Home so the editor receives exactly the intent Home's tap builds, including
        // any password step.
        HomeActivity home = home();
        ListView list = (ListView) home.findViewById(android.R.id.list);
        listRow(list, title).performClick();
        idle();
        // For a note with a password, Home shows a dialog first. The password is typed and OK
        // tapped before Home starts the editor.
        if (password != null) {
            ((EditText) dialog().findViewById(R.id.edit_password)).setText(password);
            dialog().findViewById(R.id.button_ok).performClick();
        }
        return start(shadowOf(home).getNextStartedActivity());
    }

    private TextNoteActivity open(String title) {
        return open(title, null);
    }

    /** A row as the editor writes it. */
    private int insert(String title, String description, Object folder) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("descriptions", description);
        v.put("type", 2);
        v.put("folder", String.valueOf(folder));
        v.put("is_deleted", 0);
        v.put("password", "");
        v.put("bg_color", ctx.getResources().getColor(R.color.color_home_bg));
        v.put("text_color", Color.BLACK);
        return Integer.parseInt(cr.insert(NotepadContract.Notes.CONTENT_URI, v).getLastPathSegment());
    }

    /**
     * Reads every requested column as a string, so type comes back as "2". Fails when no row has
     * the id.
     */
    private String[] row(Object id, String... columns) {
        Cursor c = cr.query(NotepadContract.Notes.CONTENT_URI, columns, "_id=?", new String[]{"" + id}, null);
        assertTrue(c.moveToFirst());
        String[] r = new String[columns.length];
        for (int i = 0; i < r.length; i++) r[i] = c.getString(i);
        c.close();
        return r;
    }

    /**
     * Returns the _id of the first row whose column equals the value, as a string. Uses the value
     * as the failure message when there is none.
     */
    private String idOf(Uri table, String column, String value) {
        Cursor c = cr.query(table, new String[]{"_id"}, column + "=?", new String[]{value}, null);
        assertTrue(value, c.moveToFirst());
        String id = c.getString(0);
        c.close();
        return id;
    }

    private static Predicate<View> hasText(String s) {
        return v -> v instanceof TextView && ((TextView) v).getText().toString().equals(s);
    }

    /** The first view under v, depth first, that passes p. */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    /** The list's row holding the text (case ignored), bound as the list binds it. */
    private static View listRow(ListView list, String text) {
        // Each row is built fresh through getView with no view to reuse, so it is bound just as
        // the list would bind it. Throws AssertionError when no row holds the text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, v -> v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)) != null) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void click(View v) {
        // Fails with a clear assertion on a missing view instead of a NullPointerException, and
        // idles after each tap so its effects are loaded.
        assertNotNull(v);
        v.performClick();
        idle();
    }

    private static void bar(BaseNoteActivity a, int id) {
        click(a.getCustomActionBarView().findViewById(id));
    }

    private static EditText edit(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void button(int which) {
        // which is one of AlertDialog's BUTTON_ constants on the latest dialog.
        click(((AlertDialog) dialog()).getButton(which));
    }

    /** Taps an item of the overflow QuickAction popup. */
    private static void quick(TextNoteActivity a, int title) {
        bar(a, R.id.button_owerflov);
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The overflow tap must have opened the popup. The item is then found by its exact title
        // text.
        assertTrue(p.isShowing());
        click(find(p.getContentView(), hasText(a.getString(title))));
    }

    private static void pick(ListView list, int position) {
        // Clicks a freshly bound view for the position and passes the position as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void typeAndOk(Dialog d, int field, String text) {
        ((EditText) d.findViewById(field)).setText(text);
        click(d.findViewById(R.id.button_ok));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // Job 1: a new note from Home's menu opens in edit mode and, saved with no title, gets the
    // default title.
    @Test
    public void newNoteFromHomeIsSavedWithDefaultTitle() {
        HomeActivity home = home();
        // Opens the sliding menu, then looks up the new text note entry by content description,
        // not by visible text.
        home.getSlidingMenu().toggle();
        ArrayList<View> found = new ArrayList<>();
        home.getSlidingMenu().findViewsWithText(found, home.getString(R.string.label_type_text), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        click(found.get(0));
        // Starts the intent Home started for a new text note.
        TextNoteActivity a = start(shadowOf(home).getNextStartedActivity());
        assertTrue(edit(a, R.id.edit_title).isEnabled());
        edit(a, R.id.edit_description).setText("milk");
        bar(a, R.id.button_complete);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String id = idOf(NotepadContract.Notes.CONTENT_URI, "descriptions", "milk");
        // The empty title becomes "Notes 1". The note is stored as type 2, in no folder (0) and
        // not deleted.
        assertArrayEquals(new String[]{"Notes 1", "2", "0", "0"}, row(id, "title", "type", "folder", "is_deleted"));
    }

    // Job 1: an existing note opens read-only in its folder; Edit, change, Complete updates its row.
    @Test
    public void existingNoteIsEditedAndSaved() {
        DbUtils.insertFolderToDb("Work");
        String folder = idOf(NotepadContract.Folders.CONTENT_URI, "name", "Work");
        int id = insert("Old", "text", folder);
        TextNoteActivity a = open("Old");
        assertEquals("text", edit(a, R.id.edit_description).getText().toString());
        // An existing note opens read-only.
        assertFalse(edit(a, R.id.edit_title).isEnabled());
        assertEquals("Work", ((TextView) a.findViewById(R.id.text_folder_name)).getText().toString());
        bar(a, R.id.button_edit);
        assertTrue(edit(a, R.id.edit_title).isEnabled());
        edit(a, R.id.edit_title).setText("New");
        bar(a, R.id.button_complete);
        assertTrue(a.isFinishing());
        assertArrayEquals(new String[]{"New", "text", folder}, row(id, "title", "descriptions", "folder"));
        // Only one row exists, so Complete updated the note rather than adding a new one.
        assertEquals(1, cr.query(NotepadContract.Notes.CONTENT_URI, null, null, null, null).getCount());
    }

    // Job 1: Back with unsaved changes asks; Cancel stays, Yes saves, No discards; no change leaves.
    @Test
    public void backWithChangesAsksYesNoCancel() {
        int id = insert("Keep", "", 0);
        TextNoteActivity a = open("Keep");
        // With no changes, Back closes at once without a dialog.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        a = open("Keep");
        bar(a, R.id.button_edit);
        edit(a, R.id.edit_title).setText("Yes");
        a.onBackPressed();
        // The negative button is Cancel: the editor stays open and nothing is stored.
        button(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        // The positive button is Yes: the new title is saved and the editor closes.
        button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals("Yes", row(id, "title")[0]);

        a = open("Yes");
        bar(a, R.id.button_edit);
        edit(a, R.id.edit_description).setText("lost");
        a.onBackPressed();
        // The neutral button is No: the changed description is dropped and the stored text stays
        // empty.
        button(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(a.isFinishing());
        assertArrayEquals(new String[]{"Yes", ""}, row(id, "title", "descriptions"));
    }

    // Job 1: each interval of the reminder menu, and a chosen date and time (rounded down to the
    // quarter hour), is stored and armed on Complete, to reach NotificationReceiver.
    @Test
    public void reminderIsStoredAndArmedOnComplete() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        // Minutes for each menu position 0 to 4. The -1 marks the last item, which opens a date
        // and time picker instead of an interval.
        long[] minutes = {5, 15, 25, 60, -1};
        for (int i = 0; i < minutes.length; i++) {
            TextNoteActivity a = newNote();
            edit(a, R.id.edit_title).setText("R" + i);
            bar(a, R.id.button_reminder);
            // The clock is read before and after the pick, so the stored time must fall between
            // now plus the interval at those two moments.
            long expected = System.currentTimeMillis() + minutes[i] * 60000;
            pick(((AlertDialog) dialog()).getListView(), i);
            long latest = System.currentTimeMillis() + minutes[i] * 60000;
            if (minutes[i] < 0) {
                View slider = dialog().getWindow().getDecorView();
                ((DatePicker) find(slider, v -> v instanceof DatePicker)).updateDate(2031, 4, 6);
                TimePicker time = (TimePicker) find(slider, v -> v instanceof TimePicker);
                time.setHour(10);
                time.setMinute(44);
                click(find(slider, hasText(a.getString(android.R.string.ok))));
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(2031, 4, 6, 10, 30, 0);
                expected = c.getTimeInMillis();
                latest = expected + 999; // seconds are zeroed; the milliseconds are left as they were
            }
            bar(a, R.id.button_complete);
            String id = idOf(NotepadContract.Notes.CONTENT_URI, "title", "R" + i);
            Cursor c = cr.query(NotepadContract.Reminders.CONTENT_URI, new String[]{"time"}, "note_id=?", new String[]{id}, null);
            assertTrue(c.moveToFirst());
            long stored = c.getLong(0);
            assertTrue(stored + " vs " + expected, stored >= expected && stored <= latest);
            ShadowAlarmManager.ScheduledAlarm alarm = null;
            // Finds the alarm by its trigger time. If none matches, alarm stays null and the next
            // line fails the test.
            for (ShadowAlarmManager.ScheduledAlarm al : alarms.getScheduledAlarms()) {
                if (al.getTriggerAtMs() == stored) alarm = al;
            }
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(NotificationReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    // Job 1: a password set through its dialog (empty or mismatched entries refused) is stored on
    // Complete; Home then asks for it, and the same item, now "Remove password", clears it.
    @Test
    public void passwordIsSetAndRemoved() {
        int id = insert("Secret", "", 0);
        TextNoteActivity a = open("Secret");
        quick(a, R.string.text_quickaction_note_txt_password);
        Dialog d = dialog();
        // An empty password is refused with error_empty_fields.
        typeAndOk(d, R.id.edit_password, "");
        assertEquals(a.getString(R.string.error_empty_fields), toast());
        ((EditText) d.findViewById(R.id.edit_password_confirm)).setText("ba");
        // A confirmation of "ba" against "ab" is refused, and the dialog stays open.
        typeAndOk(d, R.id.edit_password, "ab");
        assertEquals(a.getString(R.string.error_password_not_match), toast());
        assertTrue(d.isShowing());
        // Matching entries set the password and close the dialog. The value reaches the row only
        // on Complete.
        typeAndOk(d, R.id.edit_password_confirm, "ab");
        assertEquals(a.getString(R.string.text_password_was_set), toast());
        assertFalse(d.isShowing());
        bar(a, R.id.button_complete);
        assertEquals("ab", row(id, "password")[0]);

        a = open("Secret", "ab");
        // With a password set, the same overflow item becomes Remove password. It clears the
        // password, which is stored as an empty string on Complete.
        quick(a, R.string.text_quickaction_note_txt_remove_password);
        assertEquals(a.getString(R.string.text_password_was_removed), toast());
        bar(a, R.id.button_complete);
        assertEquals("", row(id, "password")[0]);
    }

    // Job 1: Delete note asks, moves the note to the trash and clears its notification; an
    // unsaved new note just closes.
    @Test
    public void deleteMovesNoteToTrash() {
        DbUtils.insertFolderToDb("Work");
        int id = insert("Bin", "", idOf(NotepadContract.Folders.CONTENT_URI, "name", "Work"));
        ContentValues flag = new ContentValues();
        // Marks the note as having a notification and posts one under the note's id, so the delete
        // has something to clear.
        flag.put("has_notification", 1);
        cr.update(NotepadContract.Notes.CONTENT_URI, flag, "_id=" + id, null);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, new Notification());
        TextNoteActivity a = open("Bin");
        quick(a, R.string.text_quickaction_note_txt_remove);
        button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The note is flagged deleted, taken out of its folder and unflagged. Its notification is
        // cancelled.
        assertArrayEquals(new String[]{"1", "0", "0"}, row(id, "is_deleted", "folder", "has_notification"));
        assertNull(shadowOf(nm).getNotification(id));

        a = newNote();
        quick(a, R.string.text_quickaction_note_txt_remove);
        button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        // Deleting a new, unsaved note only closes the editor. The row count stays at 1, the Bin
        // note alone.
        assertEquals(1, cr.query(NotepadContract.Notes.CONTENT_URI, null, null, null, null).getCount());
    }

    // Job 2: text and background colours from the palettes (the current one checked) switch to
    // edit mode and are stored.
    @Test
    public void textAndBackgroundColoursAreStored() {
        int id = insert("Paint", "", 0);
        TextNoteActivity a = open("Paint");
        quick(a, R.string.text_quickaction_note_txt_color_text);
        // Position 3 of the text palette. The assertion below shows it is bg_ffb5b3.
        pick((ListView) dialog().findViewById(R.id.list_colors), 3);
        // A colour picked in view mode unlocks the fields.
        assertTrue(edit(a, R.id.edit_title).isEnabled());
        int text = a.getResources().getColor(R.color.bg_ffb5b3);
        assertEquals(text, edit(a, R.id.edit_description).getCurrentTextColor());
        // the same colour picked again still differs from the stored one: Back asks
        quick(a, R.string.text_quickaction_note_txt_color_text);
        // Picking the same colour again still counts as a change, so Back asks, and Cancel keeps
        // the editor open.
        pick((ListView) dialog().findViewById(R.id.list_colors), 3);
        a.onBackPressed();
        button(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        quick(a, R.string.text_quickaction_note_txt_color_bg);
        ListView bg = (ListView) dialog().findViewById(R.id.list_colors);
        // The first background row is checked, as the note's stored background is color_home_bg.
        assertEquals(View.VISIBLE, bg.getAdapter().getView(0, null, bg).findViewById(R.id.img_check).getVisibility());
        pick(bg, 6);
        bar(a, R.id.button_complete);
        // Position 6 of the background palette stores bg_93acff. The text colour picked earlier is
        // stored alongside it.
        assertArrayEquals(new String[]{"" + a.getResources().getColor(R.color.bg_93acff), "" + text},
                row(id, "bg_color", "text_color"));
    }

    // Job 1: a saved edit keeps the note's creation date, in this editor and the older text screen.
    @Test
    public void editKeepsCreationDate() {
        int id = insert("Dated", "", 0);
        // Sets the creation date to 1, so any rewrite of it on save would show.
        HomeJobsTest.set(id, "creation_date", 1);
        for (Class<? extends BaseNoteActivity> k : Arrays.asList(TextNoteActivity.class,
                com.dorlezo.notepad.ui.notes.TextNoteActivity.class)) {
            // Both editor classes are started directly with the note id extra, then run Edit and
            // Complete once each.
            BaseNoteActivity a = Robolectric.buildActivity(k, new Intent(ctx, k).putExtra(HomeJobsTest.ID, id)).setup().get();
            idle();
            bar(a, R.id.button_edit);
            bar(a, R.id.button_complete);
            assertTrue(a.isFinishing());
            assertEquals("1", row(id, "creation_date")[0]);
        }
    }

    // Job 2: the folder row lists the folders; picking one moves the note there, picking it again
    // goes back to none; + makes a folder (empty and taken names refused) that is then picked, and
    // Complete stores it.
    @Test
    public void moveToFolderAndMakeOne() {
        DbUtils.insertFolderToDb("Home");
        int id = insert("Mover", "", 0);
        TextNoteActivity a = open("Mover");
        TextView label = (TextView) a.findViewById(R.id.text_folder_name);
        assertEquals(a.getString(R.string.text_default_folder), label.getText().toString());
        // The first pick of Home moves the note there. The second pick of Home returns it to the
        // default folder.
        for (String expected : new String[]{"Home", a.getString(R.string.text_default_folder)}) {
            click((View) label.getParent());
            click(listRow((ListView) dialog().findViewById(android.R.id.list), "Home"));
            assertEquals(expected, label.getText().toString());
            assertTrue("a folder picked in view mode unlocks the fields", edit(a, R.id.edit_title).isEnabled());
        }
        click((View) label.getParent());
        click(dialog().findViewById(R.id.button_add_folder));
        Dialog create = dialog();
        // An empty name is refused with text_input_folder_name.
        typeAndOk(create, R.id.edit_folder_name, "");
        assertEquals(a.getString(R.string.text_input_folder_name), toast());
        // An existing name is refused with text_folder_exists, and the dialog stays open for
        // another try.
        typeAndOk(create, R.id.edit_folder_name, "Home");
        assertEquals(a.getString(R.string.text_folder_exists), toast());
        typeAndOk(create, R.id.edit_folder_name, "Trip");
        // Android tells observers of descendant uris (folders/notes) of a change to folders;
        // Robolectric's resolver does not, so the test passes that notification on.
        cr.notifyChange(NotepadContract.Folders.buildFoldersNotesUri(), null);
        idle();
        // After Trip is created, the folder list is still showing and now holds the new folder,
        // which is then picked.
        assertTrue(dialog().isShowing());
        click(listRow((ListView) dialog().findViewById(android.R.id.list), "Trip"));
        assertEquals("Trip", label.getText().toString());
        bar(a, R.id.button_complete);
        // The note's folder column holds the id of the new Trip folder.
        assertEquals(idOf(NotepadContract.Folders.CONTENT_URI, "name", "Trip"), row(id, "folder")[0]);
    }

    // Job 2: the counter shows title plus description length.
    @Test
    public void symbolCountFollowsTyping() {
        TextNoteActivity a = newNote();
        edit(a, R.id.edit_title).setText("Hi");
        edit(a, R.id.edit_description).setText("abc");
        // 2 title characters plus 3 description characters give 5. The label adds a trailing
        // space.
        assertEquals("5 ", ((TextView) a.findViewById(R.id.text_symbols_count)).getText().toString());
    }

    // Job 2: share sends the title and the text with the footer as text/plain through a chooser.
    @Test
    public void shareSendsTitleAndText() {
        insert("Trip", "bags", 0);
        TextNoteActivity a = open("Trip");
        bar(a, R.id.button_social);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(a.getString(R.string.text_share_via), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Trip", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The subject is the title. The text is the description with share_footer appended.
        assertEquals("bags" + a.getString(R.string.share_footer), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Job 2: text shared by another app reaches the text editor (as Android resolves it), fills a
    // new note and is saved.
    @Test
    public void receivedTextShareBecomesNote() {
        // setPackage limits resolution to this app, so the check below shows the manifest sends
        // plain text shares to the text editor.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(ctx.getPackageName())
                .putExtra(Intent.EXTRA_SUBJECT, "Link").putExtra(Intent.EXTRA_TEXT, "http://x");
        ResolveInfo r = ctx.getPackageManager().resolveActivity(send, 0);
        assertEquals(TextNoteActivity.class.getName(), r.activityInfo.name);
        TextNoteActivity a = start(send.setClassName(ctx, r.activityInfo.name));
        // The shared text fills the description, and the subject becomes the title that is checked
        // after Complete.
        assertEquals("http://x", edit(a, R.id.edit_description).getText().toString());
        assertTrue("Complete is shown, so the fields are unlocked", edit(a, R.id.edit_description).isEnabled());
        bar(a, R.id.button_complete);
        assertArrayEquals(new String[]{"Link", "http://x"},
                row(idOf(NotepadContract.Notes.CONTENT_URI, "descriptions", "http://x"), "title", "descriptions"));
    }
}
