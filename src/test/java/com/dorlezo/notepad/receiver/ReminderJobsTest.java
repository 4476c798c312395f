/*
 * Drives the reminder flow end to end under Robolectric. Notes and reminder rows are inserted
 * through the content resolver, and alarms are armed through the app's utilities. Each test then
 * fires the shadow AlarmManager's earliest pending intent and checks the notifications, started
 * activities and rearmed alarms that follow. Notifications are looked up by note id, or by -1 for
 * the make-note reminder. Each getNextStartedActivity call pops one launch from the application
 * shadow's queue, so the order of pops must match the order of launches.
 */
package com.dorlezo.notepad.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.NotificationItem;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.service.UpdateNotificationsService;
import com.dorlezo.notepad.ui.dialogs.MakeNoteReminderDialogActivity;
import com.dorlezo.notepad.ui.dialogs.ReminderDialogActivity;
import com.dorlezo.notepad.ui.notes.audio.AudioNoteActivity;
import com.dorlezo.notepad.ui.notes.buylist.BuylistActivity;
import com.dorlezo.notepad.ui.notes.photo.PhotoNoteActivity;
import com.dorlezo.notepad.ui.notes.picture.DrawNoteActivity;
import com.dorlezo.notepad.ui.notes.text.TextNoteActivity;
import com.dorlezo.notepad.ui.notes.video.VideoNoteActivity;
import com.dorlezo.notepad.ui.settings.MakeNoteRemindSettingsActivity;
import com.dorlezo.notepad.utils.DbUtils;
import com.dorlezo.notepad.utils.MakeNoteRemindUtils;
import com.dorlezo.notepad.utils.NotificationUtils;
import com.dorlezo.notepad.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

    /**
     * Prefix of the app's intent extra keys; the tests read extras by their full string names.
     */
    private static final String X = "com.dorlezo.notepad.utils.Extras.";
    private Application app;
    /**
     * Both shadows record what the app posts, so a test can fire alarms and inspect notifications
     * without a device.
     */
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Inserts a live note in folder 0 whose description is derived from the title, e.g. Milk gets
     * "Milk text".
     */
    private int note(String title, int type) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("descriptions", title + " text");
        v.put("type", type);
        v.put("folder", 0);
        v.put("is_deleted", 0);
        v.put("creation_date", System.currentTimeMillis());
        // The provider returns the new row's Uri, and its last segment is parsed as the id, so a
        // Uri ending in /7 yields 7.
        return Integer.parseInt(app.getContentResolver().insert(NotepadContract.Notes.CONTENT_URI, v).getLastPathSegment());
    }

    /** Stores the reminder row and arms its alarm, as the editors do. */
    private NotificationItem remind(int noteId, String title, int type, long time) {
        // The row must still exist when the alarm fires: job1 shows that a note whose row was
        // removed gets no notification and no dialog.
        DbUtils.setReminder(noteId, time);
        // The editor class is chosen from the note type; a tapped notification or dialog row later
        // opens that class, e.g. type 3 opens BuylistActivity.
        NotificationItem item = new NotificationItem(time, title, NotificationUtils.getClassNameByItemTypeId(type), noteId);
        NotificationUtils.setReminder(item);
        return item;
    }

    /**
     * Acts as the alarm going off, then idles the main looper so the broadcast and what it posts
     * run. getNextScheduledAlarm also removes the alarm, so repeated calls walk the alarms in
     * trigger order.
     */
    private void fireNextAlarm() throws Exception {
        alarms.getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
    }

    /**
     * String.valueOf turns a missing title into "null" rather than throwing.
     */
    private String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void job1ReminderFiresNotificationAndDialog() throws Exception {
        // The reminders are set one minute ahead so they are still in the future when armed; Bread
        // is one second later, so Milk fires first.
        long time = System.currentTimeMillis() + 60000;
        int milk = note("Milk", 2);
        int bread = note("Bread", 3);
        remind(milk, "Milk", 2, time);
        remind(bread, "Bread", 3, time + 1000);

        fireNextAlarm();
        assertEquals("Milk", title(notifications.getNotification(milk)));
        // Firing consumes the reminder row: no row remains for Milk's note_id.
        assertEquals(0, app.getContentResolver().query(NotepadContract.Reminders.CONTENT_URI, null, "note_id=?", new String[]{"" + milk}, null).getCount());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ReminderDialogActivity.class.getName(), started.getComponent().getClassName());
        // The shadow only records the launch, so the recorded intent is replayed into a real
        // dialog activity.
        ActivityController<ReminderDialogActivity> dialog = Robolectric.buildActivity(ReminderDialogActivity.class, started).setup();
        ListView list = (ListView) dialog.get().findViewById(R.id.list_reminds);
        assertEquals(1, list.getAdapter().getCount());

        // The second reminder reaches the open (singleTop) dialog and is listed first.
        fireNextAlarm();
        // The second launch is handed to the dialog already set up instead of a new one, so the
        // same list view grows from 1 to 2 items.
        dialog.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bread", ((NotificationItem) list.getAdapter().getItem(0)).getTitle());
        assertNotNull(notifications.getNotification(bread));

        // Position 0 is Bread. Clicking it opens Bread's editor with its id in EXTRA_NOTE_ID,
        // cancels Bread's notification and finishes the dialog.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BuylistActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(bread, open.getIntExtra(X + "EXTRA_NOTE_ID", -1));
        assertNull(notifications.getNotification(bread));
        assertTrue(dialog.get().isFinishing());

        // A note whose reminder row is gone (moved to trash) gets nothing when its alarm fires.
        int gone = note("Gone", 2);
        remind(gone, "Gone", 2, time);
        // The trash move happens after the alarm is armed, so the alarm still fires at time and
        // only the missing row can suppress the result.
        DbUtils.moveNoteToTrash(gone);
        fireNextAlarm();
        assertNull(notifications.getNotification(gone));
        // null means nothing was launched since the last pop.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A fresh dialog is built from the first intent; the third child of the list's parent is
        // clicked and must finish the dialog.
        ReminderDialogActivity other = Robolectric.buildActivity(ReminderDialogActivity.class, started).setup().get();
        ((ViewGroup) other.findViewById(R.id.list_reminds).getParent()).getChildAt(2).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void job2NotificationTapOpensNoteInEditor() throws Exception {
        int id = note("Call Anna", 2);
        long time = System.currentTimeMillis() + 60000;
        // Set again (new title and time): the alarm carries the new reminder.
        remind(id, "Call Ann", 2, time);
        remind(id, "Call Anna", 2, time + 60000);
        // Two calls for one note leave a single alarm, so arming again replaces the earlier one
        // instead of adding a second.
        assertEquals(1, alarms.getScheduledAlarms().size());
        fireNextAlarm();
        // Discards the reminder dialog's launch so the next pop is the editor that the
        // notification's intent starts.
        shadowOf(app).getNextStartedActivity();
        assertEquals("Call Anna", title(notifications.getNotification(id)));

        // Sending the content intent acts as the tap; a type 2 note opens TextNoteActivity.
        notifications.getNotification(id).contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TextNoteActivity.class.getName(), open.getComponent().getClassName());
        TextNoteActivity editor = Robolectric.buildActivity(TextNoteActivity.class, open).setup().get();
        // Lets the editor's loader thread finish and runs what it posts.
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
                getClass().getClassLoader(), "android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        // Runs at most 20 rounds and stops early once the title field shows the loaded title, so a
        // loader that never delivers fails the assertion below instead of hanging.
        for (int n = 0; n < 20 && !"Call Anna".equals(((EditText) editor.findViewById(R.id.edit_title)).getText().toString()); n++) {
            while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.yield();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Call Anna", ((EditText) editor.findViewById(R.id.edit_title)).getText().toString());
    }

    @Test
    public void job3BootRearmsRemindersWithTheirEditors() throws Exception {
        // The alarms are set an hour ahead, each offset by its type in milliseconds, so the
        // triggers differ and sort in the order 1, 3, 4, 6.
        long time = System.currentTimeMillis() + 3600000;
        int[] types = {1, 3, 4, 6};
        Class<?>[] editors = {PhotoNoteActivity.class, BuylistActivity.class, AudioNoteActivity.class, DrawNoteActivity.class};
        for (int type : types) {
            // Only reminder rows are written here, so every alarm counted later was armed by the
            // boot path.
            DbUtils.setReminder(note("Note " + type, type), time + type);
        }
        // A note without a reminder must get no alarm; the count of four checks this.
        note("No reminder", 2);

        // The boot broadcast only records a service start; the test builds the service from that
        // intent and runs one start command to arm the alarms.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateNotificationsService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateNotificationsService.class, service).create().startCommand(0, 1);

        assertEquals(types.length, alarms.getScheduledAlarms().size());
        for (int i = 0; i < types.length; i++) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            // Alarms are popped in trigger order, so time + types[i] ties each alarm to its note.
            assertEquals(time + types[i], alarm.triggerAtTime);
            // The NotificationItem travels as a parcelable extra of the alarm's intent, and its
            // class name is the type's editor, e.g. type 4 gives AudioNoteActivity.
            NotificationItem item = shadowOf(alarm.operation).getSavedIntent().getParcelableExtra(X + "EXTRA_NOTIFICATION_ITEM");
            assertEquals("Note " + types[i], item.getTitle());
            assertEquals(editors[i].getName(), item.getClassName());
        }
    }

    @Test
    public void job5MakeNoteReminderFiresOpensDialogAndRearms() throws Exception {
        Prefs.setBooleanProperty(app, R.string.key_use_make_note_remind, true);
        Prefs.setIntProperty(app, R.string.key_make_note_remind_frequency, 1);
        Prefs.setLongProperty(app, R.string.key_make_note_remind_time, System.currentTimeMillis() + 3600000);
        // Arms the alarm from the three preferences just set: enabled, frequency 1 and a time an
        // hour ahead.
        MakeNoteRemindUtils.prepareNextRemind();

        fireNextAlarm();
        assertEquals(app.getString(R.string.text_remind_to_make_note), title(notifications.getNotification(-1)));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MakeNoteReminderDialogActivity.class.getName(), started.getComponent().getClassName());
        // After firing, exactly one alarm is armed again, and it lies in the future.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());

        // There are eight targets, one for each child of the dialog's root after the first; the
        // null entry means that click starts nothing.
        Class<?>[] targets = {TextNoteActivity.class, PhotoNoteActivity.class, BuylistActivity.class,
                AudioNoteActivity.class, VideoNoteActivity.class, DrawNoteActivity.class,
                MakeNoteRemindSettingsActivity.class, null};
        for (int i = 0; i < targets.length; i++) {
            // A new dialog is built for each click, since every click finishes the dialog it is
            // on.
            MakeNoteReminderDialogActivity dialog = Robolectric.buildActivity(MakeNoteReminderDialogActivity.class, started).setup().get();
            ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            root.getChildAt(i + 1).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (targets[i] == null) {
                assertNull(next);
            } else {
                assertEquals(targets[i].getName(), next.getComponent().getClassName());
                // Only the six editors, i from 0 to 5, must get the flag as true; the settings
                // screen at i = 6 gets false or no extra at all.
                assertEquals(i < 6, next.getBooleanExtra(X + "IS_OPENED_FROM_MAKE_NOTE_REMIND", false));
            }
            assertTrue(dialog.isFinishing());
        }
    }
}
