/*
 * Robolectric tests of Dropbox sync as driven from the home screen: linking, uploading notes with
 * their media, pulling in remote additions and deletions, type and Wi-Fi-only preferences, failed
 * transfers, overlapping requests, remote errors and cursor closing. The tests treat a directory
 * on emulated external storage as the remote side and write or read note files there directly. The
 * sync helper taps the home screen's Dropbox entry, takes the DropboxSyncService intent that this
 * starts, runs the service by hand and idles the main looper. That helper also checks the finished
 * toast before the test looks at results.
 */
package com.dorlezo.notepad.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.*;
import android.widget.TextView;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.WatchedProvider;
import com.dorlezo.notepad.provider.NotepadContract.*;
import com.dorlezo.notepad.ui.HomeActivity;
import com.dorlezo.notepad.utils.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DropboxJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File sd = Environment.getExternalStorageDirectory();
    /**
     * The tests expect each note in a folder named after its creation_date value, holding
     * "<id>.note" plus its media; for example, a note created at 1003 ends up in 1003/1003.3gp.
     */
    private final File remote = new File(sd, "Dropbox/All notes");
    /**
     * The controller is kept so a test can pause and resume the activity, as at 138.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void freshProcess() {
        // AsyncTasks run inline on the calling thread, so a sync completes inside startCommand;
        // one test swaps in its own executor at 239.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void dropboxEntryLinksStoresTokensAndStartsSync() {
        start();
        home.get().findViewById(R.id.text_dropbox_sync).performClick();
        // Without a stored token, the tap starts no service and only begins linking.
        assertNull(shadowOf(app).getNextStartedService());
        home.pause().stop().restart().start().resume(); // back from the sign-in screen
        assertNotNull(Prefs.getString(app, "ACCESS_KEY"));
        assertTrue(DbxAccountManager.getInstance(app).isConnected());
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(DropboxSyncService.class.getName(), sync.getComponent().getClassName());
        // 3 is the same task value that the alarm-driven tests below send for a sync.
        assertEquals(3, sync.getIntExtra("com.dorlezo.notepad.utils.Extras.DROPBOX_SERVICE_TASK", 0));
    }

    @Test
    public void syncUploadsEachNoteWithItsMediaAndShowsResult() throws Exception {
        linkedStart();
        note(2, "Plan", 1001);
        int list = note(3, "Shop", 1002);
        // Each value goes in as a string through insert; this row hangs off the list note by
        // note_id.
        insert(BuylistItems.CONTENT_URI, "note_id", list, "title", "Milk", "count", 2, "price", 1.5, "is_bought", 0, "order_num", 0);
        // The audio file is named after the note's row id; the test expects it uploaded under the
        // creation-date folder, as 1003/1003.3gp.
        write(new File(sd, "Notepad_2.0/" + note(4, "Talk", 1003) + ".3gp"), "sound");
        // write returns the path, which becomes the attachment's uri, so the photo should appear
        // remotely under its own file name.
        insert(Attachments.CONTENT_URI, "note_id", note(1, "Beach", 1004), "uri", write(new File(sd, "Notepad_2.0/ph.jpg"), "jpeg"));

        sync();

        String status = ((TextView) home.get().findViewById(R.id.text_dropbox_sync)).getText().toString();
        // The status text is passed as the failure message so a wrong status shows up in the
        // report.
        assertTrue(status, status.startsWith(app.getString(R.string.text_last_synchronization)));
        assertEquals("Plan", remote("1001").getJSONObject("base_note").getString("title"));
        assertEquals("Milk", remote("1002").getJSONArray("buylist_items").getJSONObject(0).getString("title"));
        assertEquals("sound", read(new File(remote, "1003/1003.3gp")));
        assertEquals("jpeg", read(new File(remote, "1004/ph.jpg")));
    }

    @Test
    public void syncBringsInAndRemovesRemoteChangesAndSendsLocalOnes() throws Exception {
        linkedStart();
        int edited = note(2, "Draft", 1001);
        int gone = note(2, "Gone", 1005);
        int deleted = note(2, "Old", 1006);
        sync();
        // One hour ahead keeps the remote reminder in the future, so the sync should schedule an
        // alarm for exactly this time.
        long at = System.currentTimeMillis() + 3600000L;
        // Shared start of every remote note's JSON; each note appends its own title, type,
        // dropbox_id, creation_date and time.
        String base = "{\"base_note\":{\"folder\":0,\"bg_color\":0,\"text_color\":0,\"is_deleted\":0,\"password\":\"\",";
        write(new File(remote, "2001/2001.note"), base + "\"title\":\"Remote list\",\"type\":3,\"dropbox_id\":\"2001\",\"creation_date\":2001,"
                + "\"time\":" + at + "},\"buylist_items\":[{\"title\":\"Eggs\",\"price\":2.5,\"count\":12,\"is_bought\":0,\"order_num\":0}]}");
        // A remote type-4 note with its .3gp beside it; the sync should copy the audio to a local
        // file named by the new row id.
        write(new File(remote, "2002/2002.note"), base + "\"title\":\"Talk\",\"type\":4,\"dropbox_id\":\"2002\",\"creation_date\":2002,\"time\":0}}");
        write(new File(remote, "2002/2002.3gp"), "voice");
        // File.delete removes only an empty directory, so the note file goes first and then its
        // folder.
        new File(remote, "1005/1005.note").delete();
        new File(remote, "1005").delete(); // removed on another device
        DbUtils.setBgColor(edited, 5); // edited after its upload
        app.getContentResolver().delete(Notes.CONTENT_URI, "_id=" + deleted, null); // deleted for good

        sync();

        // value() returns null when no row matches, which 191 uses to show that the local copy of
        // the removed note is gone.
        String list = value(Notes.CONTENT_URI, "dropbox_id='2001'", "_id");
        assertEquals("Remote list", value(Notes.CONTENT_URI, "_id=" + list, "title"));
        assertEquals("Eggs", value(BuylistItems.CONTENT_URI, "note_id=" + list, "title"));
        assertEquals(String.valueOf(at), value(Reminders.CONTENT_URI, "note_id=" + list, "time"));
        // The reminder brought in from the remote note is also scheduled with AlarmManager for its
        // trigger time.
        assertEquals(at, shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals("voice", read(new File(sd, "Notepad_2.0/" + value(Notes.CONTENT_URI, "dropbox_id='2002'", "_id") + ".3gp")));
        assertNull(value(Notes.CONTENT_URI, "_id=" + gone, "title"));
        // The local colour change made after the first upload must overwrite the remote copy.
        assertEquals(5, remote("1001").getJSONObject("base_note").getInt("bg_color"));
        assertFalse(new File(remote, "1006").exists());
    }

    @Test
    public void syncKeepsToSelectedTypesAndWifiOnly() throws Exception {
        linkedStart();
        // With "sync all" off and photos off, the plain note (type 2) is still uploaded but the
        // photo note (type 1) is not.
        Prefs.setBooleanProperty(app, R.string.pref_synchronize_all, false);
        Prefs.setBooleanProperty(app, R.string.pref_synchronize_photos, false);
        note(2, "Plan", 1001);
        note(1, "Beach", 1004);
        sync();
        assertTrue(new File(remote, "1001/1001.note").exists());
        assertFalse(new File(remote, "1004").exists());

        Prefs.setBooleanProperty(app, R.string.pref_sync_wifi_only, true); // the test device is on mobile data
        note(2, "Later", 1007);
        // With Wi-Fi-only on, the tap shows the no-Wi-Fi toast and starts no service.
        home.get().findViewById(R.id.text_dropbox_sync).performClick();
        assertEquals(app.getString(R.string.text_dropbox_sync_no_wifi), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        Intent byAlarm = new Intent(app, DropboxSyncService.class).putExtra("com.dorlezo.notepad.utils.Extras.DROPBOX_SERVICE_TASK", 3);
        // The alarm's path starts the service directly, bypassing the tap's check, yet the new
        // note must still not be uploaded.
        Robolectric.buildService(DropboxSyncService.class, byAlarm).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertFalse(new File(remote, "1007").exists());
    }

    @Test
    public void failedTransfersLeaveNoFileAndShowWhy() throws Exception {
        // A stale archive sits in the external cache, where a download would be written.
        File cached = new File(app.getExternalCacheDir(), "Attachments.zip");
        write(cached, "an older archive");
        String[] told = new String[1];
        linkedStart();
        // The callback gets the file name that failed; told[0] keeps it for the assertion.
        DbxAccountManager.getInstance(app).downloadFile("Attachments.zip", f -> told[0] = f); // not in Dropbox
        ShadowLooper.idleMainLooper();
        assertEquals("Attachments.zip", told[0]);
        // A failed download must also remove the older cached file rather than leave it looking
        // like a fresh download.
        assertFalse("no empty archive is left as if downloaded", cached.exists());

        // Uploading a file that does not exist must end in the export-error toast.
        DbxAccountManager.getInstance(app).uploadFile(new File(sd, "Notepad_2.0/none.zip"));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.text_backup_export_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestDuringSyncLeavesTheResultToTheFirstCaller() throws Exception {
        linkedStart();
        note(2, "Plan", 1001);
        List<Runnable> steps = new ArrayList<Runnable>();
        // From here on, sync steps are queued instead of run; the loop below runs them one at a
        // time and idles the looper after each, so posted results arrive in order.
        ShadowPausedAsyncTask.overrideExecutor(steps::add); // the sync's steps wait to be run below
        home.get().findViewById(R.id.text_dropbox_sync).performClick();
        // This first start comes from the tap and carries the caller that expects the result
        // toast.
        DropboxSyncService service = Robolectric.buildService(DropboxSyncService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        // the alarm's request, with no receiver, while the sync runs
        service.onStart(new Intent(app, DropboxSyncService.class).putExtra("com.dorlezo.notepad.utils.Extras.DROPBOX_SERVICE_TASK", 3), 2);
        while (!steps.isEmpty()) {
            steps.remove(0).run();
            ShadowLooper.idleMainLooper();
        }
        // The finished toast still appears after both requests, for the tap that started the first
        // sync.
        assertEquals(app.getString(R.string.text_dropbox_sync_finished), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(remote, "1001/1001.note").exists());
    }

    @Test
    public void syncThatMeetsADropboxErrorSaysSo() throws Exception {
        linkedStart();
        note(2, "Plan", 1001);
        // A remote folder with no .note file inside.
        assertTrue(new File(remote, "2001").mkdirs()); // a note whose file another device has not uploaded yet
        home.get().findViewById(R.id.text_dropbox_sync).performClick();
        Robolectric.buildService(DropboxSyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.text_dropbox_sync_error), ShadowToast.getTextOfLatestToast());
        // The sync stops at that error, so the local note is never uploaded.
        assertFalse(new File(remote, "1001").exists()); // the sync ends at the error
    }

    @Test
    public void syncClosesEveryCursorItOpens() throws Exception {
        // Tokens and preferences are set directly and no activity is started, so only the service
        // touches the provider.
        Prefs.putString(app, "ACCESS_KEY", "key");
        Prefs.putString(app, "ACCESS_SECRET", "secret");
        Prefs.setBooleanProperty(app, R.string.pref_synchronize_all, true);
        note(2, "Plan", 1001);
        insert(BuylistItems.CONTENT_URI, "note_id", note(3, "Shop", 1002), "title", "Milk", "count", 2, "price", 1.5, "is_bought", 0, "order_num", 0);
        insert(Attachments.CONTENT_URI, "note_id", note(1, "Beach", 1004), "uri", write(new File(sd, "Notepad_2.0/ph.jpg"), "jpeg"));
        write(new File(remote, "2001/2001.note"), "{\"base_note\":{\"folder\":0,\"bg_color\":0,\"text_color\":0,\"is_deleted\":0,\"password\":\"\","
                + "\"title\":\"Remote list\",\"type\":3,\"dropbox_id\":\"2001\",\"creation_date\":2001,\"time\":0},"
                + "\"buylist_items\":[{\"title\":\"Eggs\",\"price\":2.5,\"count\":12,\"is_bought\":0,\"order_num\":0}]}");
        // Installed after the setup inserts and before the service runs; open() must be empty at
        // the end, after the value() queries too, which close their cursors.
        WatchedProvider.install();
        Intent byAlarm = new Intent(app, DropboxSyncService.class).putExtra("com.dorlezo.notepad.utils.Extras.DROPBOX_SERVICE_TASK", 3);
        Robolectric.buildService(DropboxSyncService.class, byAlarm).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("Eggs", value(BuylistItems.CONTENT_URI, "note_id=" + value(Notes.CONTENT_URI, "dropbox_id='2001'", "_id"), "title"));
        assertEquals("Milk", remote("1002").getJSONArray("buylist_items").getJSONObject(0).getString("title"));
        assertEquals("jpeg", read(new File(remote, "1004/ph.jpg")));
        assertEquals(0, WatchedProvider.open().size());
    }

    /** The home screen; its first run syncs every note type. */
    private void start() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // setup() runs create, start and resume; clearing the started services drops whatever the
        // launch started, so getNextStartedService returns only what the test triggers.
        shadowOf(app).clearStartedServices();
    }

    /** A user who linked before: the token pair is stored. */
    private void linkedStart() {
        Prefs.putString(app, "ACCESS_KEY", "key");
        Prefs.putString(app, "ACCESS_SECRET", "secret");
        start();
    }

    /** The home screen's Dropbox entry, with the service run as Android would. */
    private void sync() {
        home.get().findViewById(R.id.text_dropbox_sync).performClick();
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(DropboxSyncService.class.getName(), i.getComponent().getClassName());
        Robolectric.buildService(DropboxSyncService.class, i).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.text_dropbox_sync_finished), ShadowToast.getTextOfLatestToast());
        // Resetting toasts keeps a later toast check from passing on this sync's leftover message.
        ShadowToast.reset();
    }

    private int note(int type, String title, long created) {
        // descriptions repeats the title, and the new row's id is returned from the inserted URI's
        // last segment.
        return insert(Notes.CONTENT_URI, "type", type, "title", title, "descriptions", title, "folder", 0,
                "is_deleted", 0, "password", "", "creation_date", created);
    }

    private JSONObject remote(String id) throws Exception {
        return new JSONObject(read(new File(remote, id + "/" + id + ".note")));
    }

    private String value(Uri uri, String selection, String column) {
        Cursor c = app.getContentResolver().query(uri, new String[] {column}, selection, null, null);
        // Returns the first matching row's value, or null when nothing matches.
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    private int insert(Uri uri, Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            // kv holds alternating column names and values; every value is stored as its
            // String.valueOf text.
            v.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return Integer.parseInt(app.getContentResolver().insert(uri, v).getLastPathSegment());
    }

    private static String write(File f, String content) throws IOException {
        // Creates missing parent folders; the returned path doubles as an attachment uri.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes());
        return f.getPath();
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()));
    }
}
