/*
 * Exercises the settings screens under Robolectric by clicking real views and reading what they
 * leave in Prefs, the AlarmManager shadow and the Dropbox account manager. Tests reach screens
 * through the home overflow menu and ChooseSettingsActivity, or build SettingsActivity and
 * DropboxSettingsActivity directly. Some tests replay a pause-to-resume lifecycle to represent
 * returning from sign-in. The private helpers find views by predicate or by visible text, so each
 * step reads like a user's tap. check flips a box only when it is in the wrong state.
 */
package com.dorlezo.notepad.ui.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.receiver.BackupReceiver;
import com.dorlezo.notepad.ui.HomeActivity;
import com.dorlezo.notepad.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.Calendar;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The application context that tests read preferences and system services through.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new process: the statics Robolectric keeps between tests are set afresh. */

    @Test
    public void homeSettingsEntryOpensChooserAndBothSettingsScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The overflow button opens a popup, and its entries are matched by label inside the
        // latest popup window.
        home.getSupportActionBar().getCustomView().findViewById(R.id.button_owerflov).performClick();
        click(shadowOf(app).getLatestPopupWindow().getContentView(), app.getString(R.string.text_quickaction_home_settings));
        Intent chooserIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChooseSettingsActivity.class.getName(), chooserIntent.getComponent().getClassName());

        // Built from the exact intent home sent, then expected to show the home settings label in
        // its header.
        ChooseSettingsActivity chooser = Robolectric.buildActivity(ChooseSettingsActivity.class, chooserIntent).setup().get();
        TextView header = (TextView) chooser.getSupportActionBar().getCustomView().findViewById(R.id.text_header);
        assertEquals(app.getString(R.string.text_quickaction_home_settings), header.getText().toString());
        click(content(chooser), app.getString(R.string.label_general_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        click(content(chooser), app.getString(R.string.label_dropbox_settings));
        assertEquals(DropboxSettingsActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void generalSettingsSaveStoresChoicesAndSchedulesBackup() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // check clicks rather than setting the state, so each box's listeners run as they would
        // for a user's tap.
        check(s, R.id.check_use_backups, true);
        ((RadioGroup) s.findViewById(R.id.rg_backup_frequency)).check(R.id.radio_weekly);
        ((Spinner) s.findViewById(R.id.spinner_day_of_week)).setSelection(2);
        check(s, R.id.check_backup_sdcard, true);
        check(s, R.id.check_auto_sync, true);
        check(s, R.id.check_only_wifi, true);

        // Opens a time dialog; the picker is found by type in the latest dialog's window and
        // confirmed through its OK button.
        click(content(s), app.getString(R.string.label_change_time));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TimePicker time = (TimePicker) find(picker, v -> v instanceof TimePicker);
        time.setHour(21);
        time.setMinute(30);
        click(picker, app.getString(android.R.string.ok));

        check(s, R.id.check_synchronize_all, true); // checks every type...
        check(s, R.id.check_synchronize_videos, false); // ...and unchecking one unchecks "all"
        click(content(s), app.getString(R.string.label_save));

        assertEquals(app.getString(R.string.text_settings_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(Prefs.getBooleanProperty(app, R.string.key_use_backup));
        // Choosing radio_weekly is stored as frequency 2.
        assertEquals(2, Prefs.getIntProperty(app, R.string.key_backup_frequency));
        assertEquals(3, Prefs.getIntProperty(app, R.string.key_backup_day_of_week));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(Prefs.getLongProperty(app, R.string.key_backup_time));
        // Compared as minutes of the day, 21 * 60 + 30 = 1290, so the date part of the stored time
        // does not matter.
        assertEquals(21 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        // Stored as the text of a list; it lacks 5, the type VideoJobsTest queries video notes by,
        // because videos were unchecked.
        assertEquals("[1, 2, 4, 3, 6]", Prefs.getStringProperty(app, R.string.pref_sync_note_types));
        assertFalse(Prefs.getBooleanProperty(app, R.string.pref_synchronize_all));
        assertTrue(Prefs.getBooleanProperty(app, R.string.pref_backup_sdcard));
        assertTrue(Prefs.getBooleanProperty(app, R.string.pref_auto_sync));
        assertTrue(Prefs.getBooleanProperty(app, R.string.pref_sync_wifi_only));

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Exactly one alarm is armed after saving.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The alarm's PendingIntent must target BackupReceiver and carry backup type 1 under the
        // full extra key; the default of 0 would reveal a missing extra.
        Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(BackupReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(1, fired.getIntExtra("com.dorlezo.notepad.utils.Extras.BACKUP_SERVICE_TYPE", 0));

        check(s, R.id.check_use_backups, false);
        click(content(s), app.getString(R.string.label_save));
        assertTrue("switched off, the armed backup is cancelled", alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void dropboxSettingsConnectLinksAndBackStoresChoices() {
        // Kept as a controller so the test can replay lifecycle steps later.
        ActivityController<DropboxSettingsActivity> c = Robolectric.buildActivity(DropboxSettingsActivity.class).setup();
        TextView status = (TextView) c.get().findViewById(R.id.text_connection_status);
        View connect = c.get().findViewById(R.id.button_connect);
        assertEquals(app.getString(R.string.text_connection_not_established), status.getText().toString());
        assertEquals(View.VISIBLE, connect.getVisibility());

        // Connecting leaves for sign-in; replaying pause through resume then leaves the status
        // reading established, the button hidden and an access key stored.
        connect.performClick();
        c.pause().stop().restart().start().resume(); // back from the sign-in screen
        assertEquals(app.getString(R.string.text_connection_established), status.getText().toString());
        assertEquals(View.GONE, connect.getVisibility());
        assertNotNull(Prefs.getString(app, "ACCESS_KEY"));

        check(c.get(), R.id.check_auto_sync, true);
        check(c.get(), R.id.check_only_wifi, true);
        // On this screen, choices are stored on back press rather than through a save button.
        c.get().onBackPressed();
        assertTrue(Prefs.getBooleanProperty(app, R.string.pref_auto_sync));
        assertTrue(Prefs.getBooleanProperty(app, R.string.pref_sync_wifi_only));
    }

    @Test
    public void checkingDropboxTargetLinksAndStaysChecked() {
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        // After the lifecycle replay, the box is still checked and the account manager reports a
        // connection.
        check(c.get(), R.id.check_backup_dropbox, true);
        c.pause().stop().restart().start().resume();
        assertTrue(((CheckBox) c.get().findViewById(R.id.check_backup_dropbox)).isChecked());
        assertTrue(DbxAccountManager.getInstance(app).isConnected());
        assertNotNull(Prefs.getString(app, "ACCESS_KEY"));
    }

    private static View content(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    private static void check(Activity a, int id, boolean checked) {
        CheckBox box = (CheckBox) a.findViewById(id);
        // Clicks only when the state differs, so calling it with the current state does nothing
        // and a click toggles the box into the wanted state.
        if (box.isChecked() != checked) {
            box.performClick();
        }
    }

    private static void click(View root, String text) {
        // Matches any TextView, buttons included, by text ignoring case; the label doubles as the
        // failure message, and a view with no click listener makes performClick return false,
        // which also fails.
        View v = find(root, x -> x instanceof TextView && text.equalsIgnoreCase(((TextView) x).getText().toString()));
        assertTrue(text, v != null && v.performClick());
    }

    private static View find(View v, Predicate<View> p) {
        // Depth first with the parent before its children: the loop stops at once when v matches,
        // and otherwise returns the first match found in a child's subtree, in child order.
        for (int i = 0; !p.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) {
                return found;
            }
        }
        // Reached when v itself matches or when no child subtree does; null means nothing in the
        // tree matched.
        return p.test(v) ? v : null;
    }
}
