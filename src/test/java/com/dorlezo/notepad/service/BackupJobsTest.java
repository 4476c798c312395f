/*
 * Exercises backup export and import through the settings screen. Each test clicks the screen's
 * buttons by their label text, runs the BackupService the click started and joins the threads that
 * service starts. It then inspects the zips on external storage, the rows read back through the
 * content resolver and the latest toast. The setup step seeds every table a backup holds, plus one
 * photo file in the app folder, so export must write both Backup.zip and Attachments.zip under
 * backup/Notepad_2.0, and import must restore both the tables and that folder.
 */
package com.dorlezo.notepad.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.WatchedProvider;
import com.dorlezo.notepad.provider.NotepadContract.*;
import com.dorlezo.notepad.receiver.*;
import com.dorlezo.notepad.ui.settings.SettingsActivity;
import com.dorlezo.notepad.utils.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

    /**
     * JUnit builds a new instance for each test, so these fields are read afresh per test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File sd = Environment.getExternalStorageDirectory();
    /**
     * One day ahead, so the reminder is still in the future when an import rearms it.
     */
    private final long remindAt = System.currentTimeMillis() + 86400000L;
    private int textNote;

    @Before
    public void freshProcessWithNotes() throws Exception {
        // the first note is a shopping list, whose description is NULL
        int list = insert(Notes.CONTENT_URI, "type", 3, "title", "Milk list", "creation_date", 1);
        // insert passes every value as its String form, so 2 and 1.5 go in as text.
        insert(BuylistItems.CONTENT_URI, "note_id", list, "title", "Milk", "count", 2, "price", 1.5, "is_bought", 0, "order_num", 0);
        // The id is kept so the import test can delete this note and check that it comes back with
        // its reminder.
        textNote = insert(Notes.CONTENT_URI, "type", 2, "title", "Plan", "descriptions", "Buy a boat", "creation_date", 2);
        insert(Reminders.CONTENT_URI, "note_id", textNote, "time", remindAt);
        insert(Folders.CONTENT_URI, "name", "Work", "creation_date", 3);
        int photo = insert(Notes.CONTENT_URI, "type", 1, "title", "Beach", "creation_date", 4);
        // The file sits under Notepad_2.0 on external storage, and the row holds its absolute
        // path; export must put p1.jpg into Attachments.zip.
        insert(Attachments.CONTENT_URI, "note_id", photo, "uri", write("Notepad_2.0/p1.jpg"));
    }

    @Test
    public void exportWritesTablesToBackupZipAndAppFolderToAttachmentsZip() throws Exception {
        export(settings());
        assertEquals(app.getString(R.string.text_backup_export_finished), ShadowToast.getTextOfLatestToast());

        ZipFile zip = new ZipFile(new File(sd, "backup/Notepad_2.0/Backup.zip"));
        // Backup.txt holds one JSON object with an array per table; the \A delimiter makes Scanner
        // read the whole entry as a single token.
        JSONObject backup = new JSONObject(new Scanner(zip.getInputStream(zip.getEntry("Backup.txt"))).useDelimiter("\\A").next());
        assertEquals(3, backup.getJSONArray("notes").length());
        // The notes keep insertion order, so index 1 is the text note, the only one with a
        // description.
        assertEquals("Buy a boat", backup.getJSONArray("notes").getJSONObject(1).getString("descriptions"));
        assertEquals(remindAt, backup.getJSONArray("reminders").getJSONObject(0).getLong("time"));
        assertEquals("Work", backup.getJSONArray("folders").getJSONObject(0).getString("name"));
        assertEquals("Milk", backup.getJSONArray("buylist_items").getJSONObject(0).getString("title"));
        assertNotNull(new ZipFile(new File(sd, "backup/Notepad_2.0/Attachments.zip")).getEntry("p1.jpg"));
    }

    @Test
    public void importAfterConfirmReplacesDatabaseAndAppFolderAndRearmsReminders() throws Exception {
        SettingsActivity s = settings();
        export(s);
        // After the export, a note is deleted, another added, the photo removed and a stray file
        // written, so the import has each of these changes to undo.
        app.getContentResolver().delete(Notes.CONTENT_URI, "_id=" + textNote, null);
        insert(Notes.CONTENT_URI, "type", 2, "title", "Later");
        new File(sd, "Notepad_2.0/p1.jpg").delete();
        write("Notepad_2.0/stray.jpg");

        restore(s);

        assertEquals(app.getString(R.string.text_backup_import_finished), ShadowToast.getTextOfLatestToast());
        // Later is gone and Plan is back, which shows the tables were replaced, not merged.
        assertEquals("[Beach, Milk list, Plan]", column(Notes.CONTENT_URI, "title"));
        assertEquals("[Buy a boat]", column(Notes.CONTENT_URI, "descriptions"));
        assertEquals("[Milk]", column(BuylistItems.CONTENT_URI, "title"));
        assertEquals("[Work]", column(Folders.CONTENT_URI, "name"));
        assertEquals("[" + textNote + "]", column(Reminders.CONTENT_URI, "note_id"));
        assertTrue(new File(sd, "Notepad_2.0/p1.jpg").exists());
        // The stray file is gone too, so the app folder is replaced rather than added to.
        assertFalse(new File(sd, "Notepad_2.0/stray.jpg").exists());

        // Running the service the import started rearms the reminder at remindAt, aimed at
        // NotificationReceiver.
        runStarted(UpdateNotificationsService.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(remindAt, alarm.getTriggerAtMs());
        assertEquals(NotificationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void importWithoutBackupReportsErrorAndKeepsNotes() throws Exception {
        SettingsActivity s = settings();
        restore(s);
        assertEquals(app.getString(R.string.text_backup_import_error), ShadowToast.getTextOfLatestToast());
        assertEquals("[Beach, Milk list, Plan]", column(Notes.CONTENT_URI, "title"));
        assertTrue(new File(sd, "Notepad_2.0/p1.jpg").exists());

        // Clears the first error toast, so the next assertion can only pass on a toast from the
        // second import.
        ShadowToast.reset();
        assertTrue(new File(sd, "backup/Notepad_2.0/Backup.zip").createNewFile()); // left empty by an export that failed
        restore(s);
        assertEquals(app.getString(R.string.text_backup_import_error), ShadowToast.getTextOfLatestToast());
        assertEquals("[Beach, Milk list, Plan]", column(Notes.CONTENT_URI, "title"));
        assertTrue(new File(sd, "Notepad_2.0/p1.jpg").exists());
    }

    @Test
    public void importFromDropboxAnswersWithImportErrorAndKeepsNotes() throws Exception {
        // The array lets the anonymous receiver write back a code the test reads.
        final int[] answer = {0};
        app.startService(new Intent(app, BackupService.class)
                .putExtra("com.dorlezo.notepad.utils.Extras.BACKUP_ACTION", BackupService.ACTION_IMPORT)
                .putExtra("com.dorlezo.notepad.utils.Extras.IMPORT_FROM", BackupService.IMPORT_FROM_DROPBOX)
                .putExtra(BackupService.RESULT_RECEIVER, new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        answer[0] = resultCode;
                    }
                }));
        runStarted(BackupService.class);
        assertEquals(BackupService.RESULT_CODE_IMPORT_ERROR, answer[0]);
        assertEquals("[Beach, Milk list, Plan]", column(Notes.CONTENT_URI, "title"));
    }

    @Test
    public void exportAndImportWorkOffTheMainThreadAndCloseTheirCursors() throws Exception {
        SettingsActivity s = settings();
        // Installed after the settings screen is built, so only the export and import threads and
        // cursors are recorded.
        WatchedProvider.install();
        export(s);
        restore(s);
        assertEquals(app.getString(R.string.text_backup_import_finished), ShadowToast.getTextOfLatestToast());
        assertFalse(WatchedProvider.THREADS.isEmpty());
        assertFalse(WatchedProvider.THREADS.contains(Looper.getMainLooper().getThread()));
        assertEquals(0, WatchedProvider.open().size());
    }

    @Test
    public void backupAlarmRunsBackupOfItsTypeAndArmsTheNext() throws Exception {
        SettingsActivity s = settings();
        ((CheckBox) s.findViewById(R.id.check_use_backups)).setChecked(true);
        ((CheckBox) s.findViewById(R.id.check_backup_dropbox)).setChecked(true); // links through the sign-in stand-in
        click(s, R.string.label_save);
        ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
        // The loop walks a copy, so alarms armed while firing are not fired in this pass.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(am.getScheduledAlarms())) {
            alarm.operation.send();
            ShadowLooper.idleMainLooper();
            // Type 1 runs BackupService, which must leave Backup.zip; any other type starts
            // DropboxSyncService with task 3.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("com.dorlezo.notepad.utils.Extras.BACKUP_SERVICE_TYPE", 0) == 1) {
                runStarted(BackupService.class);
                assertTrue(new File(sd, "backup/Notepad_2.0/Backup.zip").exists());
            } else {
                Intent sync = shadowOf(app).getNextStartedService();
                assertEquals(DropboxSyncService.class.getName(), sync.getComponent().getClassName());
                assertEquals(3, sync.getIntExtra("com.dorlezo.notepad.utils.Extras.DROPBOX_SERVICE_TASK", 0));
            }
        }
        assertEquals(2, am.getScheduledAlarms().size()); // the next ones are armed
    }

    /** General settings with the SD card target and every note type, saved. */
    private SettingsActivity settings() {
        // Returns the saved screen, so the later Export and Import clicks reuse the same activity.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBox) s.findViewById(R.id.check_backup_sdcard)).setChecked(true);
        ((CheckBox) s.findViewById(R.id.check_synchronize_all)).setChecked(true);
        click(s, R.string.label_save);
        return s;
    }

    private void export(SettingsActivity s) throws InterruptedException {
        // The click only starts BackupService; the work happens when runStarted builds and runs
        // it.
        click(s, R.string.label_export);
        runStarted(BackupService.class);
    }

    private void restore(SettingsActivity s) throws InterruptedException {
        click(s, R.string.label_import);
        // Import asks for confirmation first; the positive button starts the service, and idling
        // runs that click's posted work before the started service is looked up.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        runStarted(BackupService.class);
    }

    /** Runs the service last started, as Android would, and waits for the threads it starts. */
    private void runStarted(Class<? extends Service> type) throws InterruptedException {
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), i.getComponent().getClassName());
        // startCommand returns once the work is handed to threads, so those threads are found
        // among all live threads by their class being nested in the service class, and joined.
        Robolectric.buildService(type, i).create().startCommand(0, 1);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getEnclosingClass() == type) {
                t.join();
            }
        }
        ShadowLooper.idleMainLooper(); // the results they send
    }

    private String column(Uri uri, String name) {
        // Only non-null values are selected, so the shopping list's NULL description drops out and
        // descriptions gives [Buy a boat].
        Cursor c = app.getContentResolver().query(uri, new String[] {name}, name + " IS NOT NULL", null, null);
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        c.close();
        // Sorting makes the result independent of row order, e.g. [Beach, Milk list, Plan].
        Collections.sort(values);
        return values.toString();
    }

    private int insert(Uri uri, Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            v.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        // The new row's id is parsed from the last segment of the Uri the provider returns.
        return Integer.parseInt(app.getContentResolver().insert(uri, v).getLastPathSegment());
    }

    /**
     * Creates the file and its parent folders under external storage, writes its relative path as
     * the content, and returns the absolute path for storing in a row.
     */
    private String write(String path) throws IOException {
        File f = new File(sd, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), path.getBytes());
        return f.getPath();
    }

    private static void click(Activity a, int textId) {
        // Asserts that some view carries the label, so a test fails at once when no button
        // matches.
        assertTrue(click(a.findViewById(android.R.id.content), a.getString(textId)));
    }

    private static boolean click(View v, String text) {
        // Depth-first search from the content view for a TextView whose text equals the label; the
        // first one whose performClick returns true ends the search, and false means nothing
        // matched.
        boolean done = v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.performClick();
        for (int i = 0; !done && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            done = click(((ViewGroup) v).getChildAt(i), text);
        }
        return done;
    }
}
