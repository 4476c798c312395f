/*
 * Checks when the make-note reminder and the backup arm their next alarm. setUp switches on both
 * backup preferences before each test. arm writes a schedule into Prefs, calls the matching
 * prepare method and reads the single pending alarm. expected works out the first matching moment
 * after now independently of the app. The tests cover the settings screen saving on BACK, a
 * schedule set to the current minute, and a weekly schedule for each weekday.
 */
package com.dorlezo.notepad.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.receiver.MakeNoteRemindReceiver;
import com.dorlezo.notepad.ui.settings.MakeNoteRemindSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    private Application app;
    /**
     * Records alarms set through AlarmManager so their type, time and operation can be read back.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Prefs.setBooleanProperty(app, R.string.key_use_backup, true);
        Prefs.setBooleanProperty(app, R.string.pref_backup_sdcard, true);
    }

    /** Stores the schedule for the make-note reminder (backup false) or the backup, arms it, returns the alarm time. */
    private long arm(boolean backup, int frequency, int day, long time) {
        // Frequency, weekday and time live under separate keys for the reminder and for the
        // backup.
        Prefs.setIntProperty(app, backup ? R.string.key_backup_frequency : R.string.key_make_note_remind_frequency, frequency);
        Prefs.setIntProperty(app, backup ? R.string.key_backup_day_of_week : R.string.key_make_note_remind_day_of_week, day);
        Prefs.setLongProperty(app, backup ? R.string.key_backup_time : R.string.key_make_note_remind_time, time);
        // The reminder is switched on only in a reminder run.
        Prefs.setBooleanProperty(app, R.string.key_use_make_note_remind, !backup);
        if (backup) {
            BackupUtils.prepareNextBackup();
        } else {
            MakeNoteRemindUtils.prepareNextRemind();
        }
        // Exactly one alarm must be pending after each call, also on later rounds of the tests'
        // loops.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // getNextScheduledAlarm also removes the alarm from the shadow's list, so the next arm
        // starts from none.
        return alarms.getNextScheduledAlarm().triggerAtTime;
    }

    /** The first moment after now on weekday day (1 = Monday) at the hour and minute of time. */
    private static long expected(long now, int day, long time) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDateTime n = LocalDateTime.ofInstant(Instant.ofEpochMilli(now), zone);
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(time), zone);
        // Starts today at the chosen hour and minute with seconds cleared. The date part of time
        // is dropped.
        LocalDateTime c = n.withHour(t.getHour()).withMinute(t.getMinute()).withSecond(0).withNano(0);
        // Steps a day at a time until the moment is after now and falls on the weekday. day must
        // be 1 to 7, or no date matches and the loop never ends. For example, with now Wednesday
        // 10:00, time 07:30 and day 3, Wednesday 07:30 is not after now, Thursday to Tuesday are
        // the wrong days, and the result is next Wednesday 07:30.
        while (!c.isAfter(n) || c.getDayOfWeek().getValue() != day) {
            c = c.plusDays(1);
        }
        return c.atZone(zone).toInstant().toEpochMilli();
    }

    @Test
    public void job5SettingsScreenArmsTheNextWeeklyReminder() {
        MakeNoteRemindSettingsActivity screen = Robolectric.buildActivity(MakeNoteRemindSettingsActivity.class).setup().get();
        // Left untouched and closed with BACK, the screen saves the reminder as off and arms
        // nothing.
        screen.onBackPressed();
        // The read uses a default of true, so a false result shows that false was actually stored.
        assertFalse(Prefs.getBooleanProperty(app, R.string.key_use_make_note_remind, true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Switched on, weekly, spinner position 2, and 07:30. The check against expected with day
        // 3 shows that spinner position 2 is weekday 3, Wednesday with 1 = Monday.
        screen = Robolectric.buildActivity(MakeNoteRemindSettingsActivity.class).setup().get();
        ((CheckBox) screen.findViewById(R.id.check_use_make_note_remind)).setChecked(true);
        ((RadioGroup) screen.findViewById(R.id.rg_make_note_remind_frequency)).check(R.id.radio_weekly);
        ((Spinner) screen.findViewById(R.id.spinner_day_of_week)).setSelection(2);
        // The time picker (a stand-in here) hands the picked time to the screen.
        Calendar picked = Calendar.getInstance();
        picked.set(Calendar.HOUR_OF_DAY, 7);
        picked.set(Calendar.MINUTE, 30);
        // Only the hour and minute of picked are checked later, through expected and the 07:30
        // text.
        screen.onDateSet(null, picked);
        // now is taken before BACK, since the alarm is armed during onBackPressed and must come
        // after it.
        long now = System.currentTimeMillis();
        screen.onBackPressed();

        // peek leaves the alarm in the list, so the later isEmpty check shows that switching the
        // reminder off cancels it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(MakeNoteRemindReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // expected ignores the stored time's date, so only its hour and minute must agree with the
        // alarm.
        assertEquals(expected(now, 3, Prefs.getLongProperty(app, R.string.key_make_note_remind_time)), alarm.triggerAtTime);
        assertEquals("07:30", LocalDateTime.ofInstant(Instant.ofEpochMilli(alarm.triggerAtTime), ZoneId.systemDefault()).toLocalTime().toString());

        screen = Robolectric.buildActivity(MakeNoteRemindSettingsActivity.class).setup().get();
        ((CheckBox) screen.findViewById(R.id.check_use_make_note_remind)).setChecked(false);
        screen.onBackPressed();
        assertTrue("switched off, the armed reminder is cancelled", alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void armedAtItsOwnMinuteGoesToTheNextDay() {
        for (boolean backup : new boolean[]{false, true}) {
            long now = System.currentTimeMillis();
            // Frequency 1 with time set to now: the current minute has already begun, so the alarm
            // must land after the present and within one day (86400000 ms) of now.
            long at = arm(backup, 1, 0, now);
            assertTrue("backup " + backup, at > System.currentTimeMillis() && at <= now + 86400000L);
        }
    }

    @Test
    public void weeklyLandsOnTheNextSuchWeekday() {
        for (boolean backup : new boolean[]{false, true}) {
            for (int day = 1; day <= 7; day++) {
                long now = System.currentTimeMillis();
                // Two hours ahead. If that crosses midnight, the hour is already past today. For
                // example, now Monday 23:00 gives 01:00, so day 1 lands on next Monday 01:00 and
                // day 2 on Tuesday 01:00.
                long time = now + 2 * 3600000L;
                assertEquals("backup " + backup + " day " + day, expected(now, day, time), arm(backup, 2, day, time));
            }
        }
    }
}
