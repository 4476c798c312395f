/*
 * Robolectric tests of HomeActivity's user-facing jobs. They cover first-launch seeding and
 * scheduling, list rows and empty texts, side-menu counts and filters, search and sort, opening
 * editors behind a password, and the long-tap quick actions. They also cover the overflow menu,
 * the quit dialog with a banner, and the rate and tell-a-friend prompts. Public static helpers add
 * rows through the content provider, start activities and tap views, then call idle(), which waits
 * for the loaders' background pool and advances the main looper. After each helper, the list has
 * reloaded before the test asserts on it. Dialogs are always reached as ShadowDialog's latest one.
 */
package com.dorlezo.notepad.ui;

import static android.content.DialogInterface.*;
import static com.dorlezo.notepad.R.id.*;
import static com.dorlezo.notepad.R.string.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.receiver.*;
import com.dorlezo.notepad.utils.*;

import java.io.File;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.*;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    public static final Uri NOTES = NotepadContract.Notes.CONTENT_URI, FOLDERS = NotepadContract.Folders.CONTENT_URI;
    static final Uri REMINDERS = NotepadContract.Reminders.CONTENT_URI;
    /**
     * X is the prefix shared by every extra key the tests read from started intents.
     */
    public static final String X = "com.dorlezo.notepad.utils.Extras.", ID = X + "EXTRA_NOTE_ID";
    /**
     * Indexed by note type minus one: type 1 opens PhotoNoteActivity, and so on up to type 6 with
     * DrawNoteActivity.
     */
    static final String[] EDITORS = {"photo.PhotoNoteActivity", "text.TextNoteActivity", "buylist.BuylistActivity",
            "audio.AudioNoteActivity", "video.VideoNoteActivity", "picture.DrawNoteActivity"};

    /** Lets the loaders' threads finish and runs what they post, 300 ms of clock a turn. */
    public static void idle() {
        // ModernAsyncTask is loaded through the test's own class loader, which under Robolectric
        // is the sandbox loader, so the pool read here is the one the app's loaders use.
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
                HomeJobsTest.class.getClassLoader(), "android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        // Spins until the pool has no active or queued work, then advances the clock 300 ms to run
        // what was posted. It repeats because that main-thread work can start new loads.
        do {
            while (pool.getActiveCount() + pool.getQueue().size() > 0) Thread.yield();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        } while (pool.getActiveCount() + pool.getQueue().size() > 0);
    }

    public static Context app() { return RuntimeEnvironment.getApplication(); }

    public static int note(int type, String title, String pwd, long created) {
        // Returns the new row's id; descriptions becomes "<title> text", and a null pwd stays null
        // through insert.
        return Integer.parseInt(insert(NOTES, "type", type, "title", title, "descriptions", title + " text", "password", pwd,
                "creation_date", created, "folder", 0, "is_deleted", 0, "bg_color", 0, "text_color", 0).getLastPathSegment());
    }

    public static void set(int id, String col, Object val) {
        ContentValues v = new ContentValues();
        // Every value is written as its string form to the one row with this _id.
        v.put(col, "" + val);
        app().getContentResolver().update(NOTES, v, "_id=?", new String[]{"" + id});
    }

    static Uri insert(Uri uri, Object... kv) {
        ContentValues v = new ContentValues();
        // A null value stays SQL null instead of turning into the text "null".
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], kv[i + 1] == null ? null : "" + kv[i + 1]);
        return app().getContentResolver().insert(uri, v);
    }

    public static String col(Uri uri, String col) {
        // Ordering by _id returns values in insertion order, as a list string such as "[pw,
        // null]".
        Cursor c = app().getContentResolver().query(uri, new String[]{col}, null, null, "_id");
        List<String> r = new ArrayList<>();
        while (c.moveToNext()) r.add(c.getString(0));
        c.close();
        return r.toString();
    }

    public static <T extends Activity> T start(Class<T> k, Intent i) {
        // With no intent given, a plain one for the class is used; idle() lets the first loads
        // finish before the activity is returned.
        T a = Robolectric.buildActivity(k, i == null ? new Intent(app(), k) : i).setup().get();
        idle();
        return a;
    }

    public static HomeActivity home() { return start(HomeActivity.class, null); }
    public static ListView list(Activity a) { return (ListView) a.findViewById(android.R.id.list); }
    /**
     * A null convertView makes the adapter build a fresh row, so the row reflects the adapter's
     * data rather than a recycled view.
     */
    public static View row(Activity a, int i) { return list(a).getAdapter().getView(i, null, list(a)); }
    static View row(View dialog) { ListView l = dialog.findViewById(android.R.id.list); return l.getAdapter().getView(0, null, l); }
    public static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }
    static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    public static String titles(Activity a) {
        List<String> r = new ArrayList<>();
        // Reads every adapter position's title into a list string in row order.
        for (int i = 0; i < list(a).getAdapter().getCount(); i++) r.add(text(row(a, i), text_title));
        return r.toString();
    }

    public static Dialog dlg() { return ShadowDialog.getLatestDialog(); }
    public static void click(View v) { v.performClick(); idle(); }
    public static void click(Dialog d, int id) { click(d.findViewById(id)); }
    public static void button(int which) { click(((AlertDialog) dlg()).getButton(which)); }
    public static void type(int id, String s) { ((EditText) dlg().findViewById(id)).setText(s); }
    public static void toasted(int res) { assertEquals(s(res), ShadowToast.getTextOfLatestToast()); }
    public static Intent started(Activity a) { return shadowOf(a).getNextStartedActivity(); }
    public static String cls(Intent i) { return i.getComponent().getClassName(); }
    static Intent chosen(Activity a) { return started(a).getParcelableExtra(Intent.EXTRA_INTENT); }
    static void opens(String activity, Intent i) { assertTrue(cls(i), cls(i).endsWith("." + activity)); }
    public static String s(int res) { return app().getString(res); }
    static String title(Dialog d) { return "" + shadowOf((AlertDialog) d).getTitle(); }
    static int icons(View row) { return ((ViewGroup) row.findViewById(layout_icons)).getChildCount(); }
    static int bg(View row, int id) { return ((ColorDrawable) row.findViewById(id).getBackground()).getColor(); }
    static boolean flag(int key) { return Prefs.getBooleanProperty(app(), key); }
    static void runs(int n) { Prefs.setIntProperty(app(), pref_run_number, n); }

    static View find(View v, Predicate<View> p) {
        // Depth-first search that checks the root too, returns the first match and returns null
        // when nothing matches.
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    static View withText(View root, String s) {
        // Matches a TextView whose whole text equals s, ignoring case.
        return find(root, x -> x instanceof TextView && s.equalsIgnoreCase(((TextView) x).getText().toString()));
    }

    /**
     * Taps the item in the latest popup window whose text is the given string resource.
     */
    static void popup(int res) { click(withText(shadowOf((Application) app()).getLatestPopupWindow().getContentView(), s(res))); }

    static void longTap(Activity a, int i, int action) {
        row(a, i).performLongClick();
        idle();
        ListView l = (ListView) dlg().findViewById(list_actions);
        int p = 0;
        while (withText(l.getAdapter().getView(p, null, l), s(action)) == null) p++;
        pick(l, p);
    }

    static void pick(ListView l, int p) {
        // The clicked view is null; position and id are both p.
        l.performItemClick(null, p, p);
        idle();
    }

    static List<Long> alarmsTo(Class<?> receiver) {
        List<Long> r = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Keeps the trigger times of scheduled alarms whose PendingIntent targets the given
            // receiver class, in AlarmManager's order.
            if (receiver.getName().equals(cls(shadowOf(a.operation).getSavedIntent()))) r.add(a.getTriggerAtMs());
        }
        return r;
    }

    /** The menu fragment's own view, which takes the taps. */
    public static View menuItem(HomeActivity h, int i) {
        // Index i counts menu entries from the top; job3 reads eight of them.
        return ((ViewGroup) ((ViewGroup) h.findViewById(layout_contents)).getChildAt(i)).getChildAt(0);
    }

    static void search(HomeActivity h, String s) {
        View bar = h.getSupportActionBar().getCustomView();
        // The first tap opens the search field and the second, after the text is set, runs the
        // search.
        click(bar.findViewById(button_search));
        ((EditText) bar.findViewById(edit_search)).setText(s);
        click(bar.findViewById(button_search));
    }

    public static void ok(int field, String s) {
        // Types into a field of the latest dialog, then taps that dialog's OK button.
        type(field, s);
        click(dlg(), button_ok);
    }

    @Test
    public void job1FirstLaunchSeedsAndSchedulesLaterLaunchesCountAndPrompt() throws Exception {
        // A leftover file in the app's media folder must be deleted on first launch while the
        // folder itself stays.
        File dir = new File(Environment.getExternalStorageDirectory(), "Notepad_2.0");
        File stale = new File(dir, "7.png");
        dir.mkdirs();
        stale.createNewFile();
        home();
        // The six content types are seeded in this order, so their ids follow note types 1 to 6.
        assertEquals("[Photos, Notes, Shopping lists, Audio, Video, Drawings]", col(NotepadContract.ContentTypes.CONTENT_URI, "name"));
        assertTrue(dir.isDirectory() && !stale.exists());
        Calendar c = Calendar.getInstance();
        // Each pair is a receiver and the local hour of its first alarm: backup at 23, the
        // make-a-note reminder at 19.
        for (Object[] k : new Object[][]{{BackupReceiver.class, 23}, {MakeNoteRemindReceiver.class, 19}}) {
            c.setTimeInMillis(alarmsTo((Class<?>) k[0]).get(0));
            assertEquals(k[1], c.get(Calendar.HOUR_OF_DAY));
        }
        assertTrue(flag(key_first_run) && flag(pref_show_rate_dialog) && flag(pref_show_recommend_dialog));
        assertEquals(1, Prefs.getIntProperty(app(), pref_run_number));

        home();
        assertEquals(2, Prefs.getIntProperty(app(), pref_run_number));
        // With the stored launch count at 4, the next launch shows the rate prompt; at 13, the
        // tell-a-friend prompt.
        runs(4);
        home();
        assertEquals(s(text_rate_app), title(dlg()));
        runs(13);
        home();
        assertEquals(s(text_do_you_have_friends), title(dlg()));
    }

    @Test
    public void job2NotesListRowsCountAndEmptyTexts() {
        HomeActivity h = home();
        assertEquals(s(text_no_notes_yet), text(h, android.R.id.empty));
        note(2, "Old", null, 1000);
        int b = note(1, "New one", "pw", System.currentTimeMillis());
        set(note(2, "Gone", null, 3000), "is_deleted", 1);
        set(b, "bg_color", 0xFFB0FF97);
        set(b, "has_notification", 1);
        insert(REMINDERS, "note_id", b, "time", 4102444800000L);

        h = home();
        // The newest creation date comes first, and the deleted note is left out.
        assertEquals("[New one, Old]", titles(h));
        assertEquals("2 ", text(h, text_notes_count));
        View top = row(h, 0), old = row(h, 1);
        // A password-protected note's description is masked.
        assertEquals("*** *** ****", text(top, text_description));
        // The row background is the note colour with alpha 0x32 (0xFFB0FF97 becomes 0x32B0FF97),
        // while the bookmark keeps the full colour.
        assertEquals(0x32B0FF97, bg(top, layout_background));
        assertEquals(0xFFB0FF97, bg(top, view_bookmark));
        assertEquals(5, icons(top)); // type, lock, reminder icon and time, pin
        // A note with no extras shows its date, its description and one icon, for its type.
        assertEquals("01.01.1970 Old text 1", text(old, text_creation_date) + " " + text(old, text_description) + " " + icons(old));

        h.getSlidingMenu().toggle();
        // This menu entry's type has no notes, so the type-specific empty text shows.
        click(menuItem(h, 4));
        assertEquals("[]", titles(h));
        assertEquals(s(text_no_notes_of_this_type), text(h, android.R.id.empty));
        h.onBackPressed();
        // Back clears the filter first; a search with no match then shows its own empty text.
        search(h, "zzz");
        assertEquals(s(text_no_search_results), text(h, android.R.id.empty));
    }

    @Test
    public void job3MenuCountsFiltersNewNotesAndBackSteps() {
        note(2, "T1", null, 1);
        note(2, "T2", null, 2);
        note(1, "P", null, 3);
        set(note(2, "Del", null, 4), "is_deleted", 1);
        DbUtils.insertFolderToDb("X");
        HomeActivity h = home();
        String counts = "";
        // Each of the eight menu entries contributes one digit, so the three live notes and the
        // folder give "12000011".
        for (int i = 0; i < 8; i++) counts += text(menuItem(h, i), text_count);
        assertEquals("12000011", counts);

        h.getSlidingMenu().toggle();
        click(menuItem(h, 1));
        assertEquals("[T2, T1]", titles(h));

        // The new-note buttons are the second child of the menu contents' parent; in order they
        // create types 2, 1, 3, 4, 5 and 6.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) h.findViewById(layout_contents).getParent()).getChildAt(1);
        int[] types = {2, 1, 3, 4, 5, 6};
        for (int i = 0; i < 6; i++) {
            h.getSlidingMenu().toggle();
            click(buttons.getChildAt(i));
            opens(EDITORS[types[i] - 1], started(h));
        }

        search(h, "T1");
        assertEquals("[T1]", titles(h));
        // Each Back undoes one step, first the search and then the type filter; the next Back
        // opens the quit dialog.
        for (String after : new String[]{"[T2, T1]", "[P, T2, T1]"}) {
            h.onBackPressed();
            idle();
            assertEquals(after, titles(h));
        }
        h.onBackPressed();
        assertTrue(dlg().isShowing() && dlg().findViewById(button_quit) != null);
    }

    @Test
    public void job4SearchByTitleAndSortKeptInPrefs() {
        note(2, "Milk", null, 1);
        note(2, "Bread", null, 2);
        note(1, "almond milk", null, 3);
        HomeActivity h = home();
        search(h, "milk");
        // Search is case-insensitive on the title and keeps newest-first order.
        assertEquals("[almond milk, Milk]", titles(h));
        View bar = h.getSupportActionBar().getCustomView();
        EditText edit = (EditText) bar.findViewById(edit_search);
        h.onBackPressed();
        click(bar.findViewById(button_search));
        edit.setText("Bread");
        // The keyboard's send action also runs the search.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        assertEquals("[Bread]", titles(h));
        h.onBackPressed();

        // The sort control is the third child of the count's parent.
        View sort = ((ViewGroup) h.findViewById(text_notes_count).getParent()).getChildAt(2);
        // Each case gives a popup item, the order string it stores in prefs, and the start of the
        // list it yields. Type order puts the photo note first; name order places capitals before
        // lowercase.
        Object[][] cases = {{text_sort_by_type, "notes.type", "[almond milk, "},
                {text_sort_by_date, "creation_date DESC", "[almond milk, Bread, Milk]"},
                {text_sort_by_name, "notes.title", "[Bread, Milk, almond milk]"}};
        for (Object[] c : cases) {
            click(sort);
            popup((Integer) c[0]);
            assertEquals(c[1], Prefs.getStringProperty(app(), key_sort_type));
            assertTrue(titles(h).startsWith((String) c[2]));
        }
        // A fresh launch keeps the last sort.
        assertEquals("[Bread, Milk, almond milk]", titles(home()));
    }

    @Test
    public void job5TapOpensTheEditorOfItsTypeAndAPasswordGuardsIt() {
        int[] ids = new int[7];
        // Creation dates of 10 - t put type t at row t - 1; only type 1 ("a") and type 6 ("pw")
        // have passwords.
        for (int t = 1; t <= 6; t++) ids[t] = note(t, "N" + t, t == 1 ? "a" : t == 6 ? "pw" : null, 10 - t);
        HomeActivity h = home();
        for (int t = 2; t <= 5; t++) {
            click(row(h, t - 1));
            Intent i = started(h);
            opens(EDITORS[t - 1], i);
            assertEquals(ids[t], i.getIntExtra(ID, -1));
            // A note opened from the list carries folder 0 and reminder time 0.
            assertEquals("0 0", i.getIntExtra(X + "FOLDER_ID", -1) + " " + i.getLongExtra(X + "REMINDER_TIMESTAMP", -1));
            assertNotNull(i.getParcelableExtra(X + "NOTE_INFO"));
        }
        // a password dialog left with Back must not keep its note
        click(row(h, 0));
        dlg().onBackPressed();
        // The first try uses the right password; the next two, empty and a case change, are
        // refused with the wrong-password toast.
        for (String pw : new String[]{"pw", "", "PW"}) {
            click(row(h, 5));
            ok(edit_password, pw);
        }
        toasted(error_wrong_password);
        // The one editor started must be for the type-6 note, not the note whose dialog was backed
        // out of.
        Intent i = started(h);
        opens(EDITORS[5], i);
        assertEquals(ids[6], i.getIntExtra(ID, -1));
        // Only one editor was started across the three tries.
        assertNull(started(h));
        click(row(h, 0));
        ok(edit_password, "a");
        opens(EDITORS[0], started(h));
    }

    @Test
    public void job6ShareEachKind() throws Exception {
        // Both arrays are indexed by note type; shopping lists (type 3) are not shared.
        String[] types = {null, "image/*", "text/plain", null, "audio/*", "video/*", "image/png"};
        String[] ext = {null, null, null, null, ".3gp", ".mp4", ".png"};
        File dir = new File(Environment.getExternalStorageDirectory(), "Notepad_2.0");
        home();
        int[] ids = new int[7];
        for (int t : new int[]{1, 2, 4, 5, 6}) {
            ids[t] = note(t, "S" + t, null, t);
            // Media files are named by row id plus extension, which is what the shared stream must
            // point to.
            if (ext[t] != null) new File(dir, ids[t] + ext[t]).createNewFile();
        }
        // Two attachments make the photo note share a list of streams.
        insert(NotepadContract.Attachments.CONTENT_URI, "note_id", ids[1], "uri", "/a.jpg");
        insert(NotepadContract.Attachments.CONTENT_URI, "note_id", ids[1], "uri", "/b.jpg");
        HomeActivity h = home();
        int row = 5;
        for (int t : new int[]{1, 2, 4, 5, 6}) {
            // Creation dates 1 to 6 put the newest at row 0, so counting down from row 4 follows
            // types 1, 2, 4, 5, 6 in turn.
            longTap(h, --row, text_qa_share);
            Intent send = chosen(h);
            assertEquals(types[t], send.getType());
            Object stream = t == 1 ? send.getParcelableArrayListExtra(Intent.EXTRA_STREAM) : send.getParcelableExtra(Intent.EXTRA_STREAM);
            // A photo note yields both attachment URIs, a text note has no stream, and the others
            // get their media file's URI.
            assertEquals(t == 1 ? "[file:///a.jpg, file:///b.jpg]" : t == 2 ? "null" : "file://" + dir + "/" + ids[t] + ext[t], "" + stream);
        }
    }

    @Test
    public void job6EditColourAndRemind() {
        note(2, "R", null, 1);
        note(2, "S", null, 2);
        HomeActivity h = home();
        int r = 0;
        while (!text(row(h, r), text_title).equals("R")) r++;
        longTap(h, r, text_qa_edit);
        opens(EDITORS[1], started(h));

        longTap(h, r, text_qa_bg_color);
        // Colour position 1 maps to bg_b0ff97, and only note R's row changes, since S is still 0
        // in _id order.
        pick((ListView) dlg().findViewById(list_colors), 1);
        int green = h.getResources().getColor(R.color.bg_b0ff97);
        assertEquals("[" + green + ", 0]", col(NOTES, "bg_color"));
        assertEquals(green, bg(row(h, r), view_bookmark));

        // The first four remind items schedule now plus 5, 15, 25 and 60 minutes, checked to
        // within one second.
        long[] minutes = {5, 15, 25, 60};
        for (int i = 0; i < 4; i++) {
            longTap(h, r, text_qa_remind);
            long now = System.currentTimeMillis();
            pick(((AlertDialog) dlg()).getListView(), i);
            assertEquals(now + minutes[i] * 60000, alarmsTo(NotificationReceiver.class).get(0), 1000);
        }
        longTap(h, r, text_qa_remind);
        // Item 4 opens the date and time picker.
        pick(((AlertDialog) dlg()).getListView(), 4);
        View v = dlg().getWindow().getDecorView();
        ((DatePicker) find(v, DatePicker.class::isInstance)).updateDate(2031, 0, 2);
        TimePicker time = (TimePicker) find(v, TimePicker.class::isInstance);
        time.setCurrentHour(10);
        time.setCurrentMinute(37);
        click(withText(v, "OK"));
        Calendar c = Calendar.getInstance();
        // The test expects the picked 10:37 to be stored as 10:30; c keeps the current
        // milliseconds, hence the 999 ms tolerance.
        c.set(2031, 0, 2, 10, 30, 0);
        long at = alarmsTo(NotificationReceiver.class).get(0);
        // The reminder row holds exactly the scheduled alarm's time.
        assertEquals("[" + at + "]", col(REMINDERS, "time"));
        assertEquals(c.getTimeInMillis(), at, 999);

        // a second note with no reminder: the picker opens at now, not at the first note's time
        int second = 0;
        while (!text(row(h, second), text_title).equals("S")) second++;
        longTap(h, second, text_qa_remind);
        pick(((AlertDialog) dlg()).getListView(), 4);
        v = dlg().getWindow().getDecorView();
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), ((DatePicker) find(v, DatePicker.class::isInstance)).getYear());
    }

    @Test
    public void job6PasswordPinAndDelete() {
        note(2, "A", null, 1);
        int b = note(2, "B", null, 2);
        HomeActivity h = home();
        // Each try is a password, its confirmation and the expected toast: empty fields, then a
        // mismatch, then a match that is saved.
        Object[][] tries = {{"", "x", error_empty_fields}, {"x", "y", error_password_not_match}, {"pw", "pw", null}};
        for (Object[] t : tries) {
            // Row 1 is A, because B is newer.
            longTap(h, 1, text_qa_set_password);
            type(edit_password_confirm, (String) t[1]);
            ok(edit_password, (String) t[0]);
            if (t[2] != null) toasted((Integer) t[2]);
        }
        // In _id order, A got the password and B none.
        assertEquals("[pw, null]", col(NOTES, "password"));

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        longTap(h, 0, text_qa_make_notification);
        // Notifications are keyed by note id.
        assertNotNull(shadowOf(nm).getNotification(b));
        longTap(h, 0, text_qa_remove_notification);
        assertNull(shadowOf(nm).getNotification(b));
        longTap(h, 0, text_qa_make_notification);

        longTap(h, 0, text_qa_delete);
        button(BUTTON_POSITIVE);
        // Deleting the note also cancels its notification.
        assertNull(shadowOf(nm).getNotification(b));
        longTap(h, 0, text_qa_delete);
        // Deleting a protected note first asks for its password.
        ok(edit_password, "pw");
        // Deletion only sets is_deleted, and the list hides both notes.
        assertEquals("[1, 1]", col(NOTES, "is_deleted"));
        assertEquals("[]", titles(h));
    }

    @Test
    public void job6FolderShortcutRecommend() {
        int id = note(2, "F", null, 1);
        HomeActivity h = home();
        longTap(h, 0, text_qa_move_to_folder);
        click(dlg(), button_add_folder);
        // An empty name is refused with a toast.
        ok(edit_folder_name, "");
        toasted(text_input_folder_name);
        ok(edit_folder_name, "Work");
        // The folder list shows names in capitals, while 787 shows the name stored as typed.
        assertEquals("WORK", text(row(dlg().getWindow().getDecorView()), text_name));
        click(dlg(), button_add_folder);
        // A second folder with the same name is refused.
        ok(edit_folder_name, "Work");
        toasted(text_folder_exists);
        click(dlg(), button_cancel);
        assertEquals("[Work]", col(FOLDERS, "name"));
        longTap(h, 0, text_qa_move_to_folder);
        click(row(dlg().getWindow().getDecorView()));
        // Picking the folder moves the note into it.
        assertEquals(col(FOLDERS, "_id"), col(NOTES, "folder"));
        // a row recycled between folders shows only the note's own folder in red
        DbUtils.insertFolderToDb("Home");
        idle();
        dlg().dismiss(); // the folders' reload shows the list again
        longTap(h, 0, text_qa_move_to_folder);
        ListView l = dlg().findViewById(android.R.id.list);
        for (int i = 0; i < 2; i++) {
            // Each row is built on the view made for the other position, so a recycled view must
            // drop its old colour: red only for the note's folder, black otherwise.
            TextView name = l.getAdapter().getView(i, l.getAdapter().getView(1 - i, null, l), l).findViewById(text_name);
            assertEquals(name.getText().equals("WORK") ? 0xFFD32F2F : 0xFF000000, name.getCurrentTextColor());
        }
        dlg().dismiss();

        longTap(h, 0, text_qa_make_shortcut);
        List<Intent> sent = shadowOf((Application) app()).getBroadcastIntents();
        // The last broadcast is the launcher's install-shortcut intent, wrapping the intent that
        // opens the note's editor.
        Intent install = sent.get(sent.size() - 1), open = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        opens(EDITORS[1], open);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT F " + id, install.getAction() + " "
                + install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + " " + open.getIntExtra(ID, -1));

        longTap(h, 0, text_qa_recommend);
        Intent send = chosen(h);
        // Recommend shares the fixed description text.
        assertEquals(s(text_share_description), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void job9And10OverflowSettingsTellAFriendQuitDialogWithBannerAndPromptAnswers() {
        HomeActivity h = home();
        View overflow = h.getSupportActionBar().getCustomView().findViewById(button_owerflov);
        click(overflow);
        popup(text_quickaction_home_settings);
        opens("settings.ChooseSettingsActivity", started(h));
        click(overflow);
        popup(text_quickaction_home_share);
        Intent send = chosen(h);
        // Tell-a-friend shares plain text with the share header as subject.
        assertEquals("text/plain " + s(text_share_header), send.getType() + " " + send.getStringExtra(Intent.EXTRA_SUBJECT));

        BannerHelper b = BannerHelper.getInstance();
        // A banner is set on the shared singleton, so the quit dialog shows it.
        b.setBanner(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
        b.setBannerTextColor("FF0000");
        b.setBannerText("Ad");
        b.setBannerUrl("http://example.com/ad");
        h.onBackPressed();
        Dialog quit = dlg();
        assertEquals("Ad", text(quit.getWindow().getDecorView(), text_banner));
        click(quit, img_banner);
        // Tapping the banner image opens its URL.
        assertEquals("http://example.com/ad", started(h).getDataString());
        click(quit, button_cancel);
        // Cancel closes the dialog and leaves the activity running.
        assertFalse(quit.isShowing() || h.isFinishing());
        h.onBackPressed();
        click(quit, button_quit);
        assertTrue(h.isFinishing());
        // Clears the singleton's banner for the rest of the run.
        b.setBanner(null);

        // launch 70 asks both; Later keeps a prompt, Never ends it
        runs(69);
        home();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The second-to-last dialog is the rate prompt, answered Later; the latest, tell-a-friend,
        // is answered Never.
        click(((AlertDialog) shown.get(shown.size() - 2)).getButton(BUTTON_NEUTRAL));
        button(BUTTON_NEGATIVE);
        assertTrue(flag(pref_show_rate_dialog) && !flag(pref_show_recommend_dialog));
        runs(69);
        home();
        // The next launch at this count shows only the rate prompt, which Never then turns off.
        assertEquals(s(text_rate_app), title(dlg()));
        button(BUTTON_NEGATIVE);
        assertFalse(flag(pref_show_rate_dialog));
    }
}
