package com.dorlezo.notepad.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorlezo.notepad.NotepadApp;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.Consts;
import com.dorlezo.notepad.receiver.BackupReceiver;
import com.dorlezo.notepad.service.BackupService;

import java.util.Calendar;

/**
 * Schedules the next backup alarm for each enabled destination, based on stored preferences.
 */
public class BackupUtils {

    /**
     * Captured once, when the class loads, from the application context.
     */
    private static Context sContext = NotepadApp.getAppContext();

    /**
     * Calling this again replaces any pending alarm, because AlarmManager.set with an equal
     * PendingIntent overrides it; a destination that is off has its alarm cancelled. The two
     * request codes (100500, 100501) keep the sdcard and Dropbox alarms separate: extras do not
     * count toward PendingIntent equality.
     */
    public static void prepareNextBackup() {
        boolean useBackup = Prefs.getBooleanProperty(sContext, R.string.key_use_backup, false);
        boolean storeToSdcard = Prefs.getBooleanProperty(sContext, R.string.pref_backup_sdcard);
        boolean storeToDropbox = Prefs.getBooleanProperty(sContext, R.string.pref_backup_dropbox);
        AlarmManager alarmManager = (AlarmManager)
                sContext.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(sContext, BackupReceiver.class);
        intent.putExtra(Extras.BACKUP_SERVICE_TYPE, 1);
        intent.putExtra(Extras.BACKUP_ACTION, BackupService.ACTION_EXPORT);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(sContext,
                100500, intent, 0);
        if (useBackup && storeToSdcard) {
            // RTC does not wake the device, so the alarm is delivered at the next wake after
            // the target time.
            alarmManager.set(AlarmManager.RTC, getNextBackupTime(), pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }

        intent = new Intent(sContext, BackupReceiver.class);
        intent.putExtra(Extras.BACKUP_SERVICE_TYPE, 2);
        pendingIntent = PendingIntent.getBroadcast(sContext,
                100501, intent, 0);
        if (useBackup && storeToDropbox) {
            alarmManager.set(AlarmManager.RTC, getNextBackupTime(), pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Returns the next time that matches the stored hour and minute, daily (frequency 1) or weekly
     * (frequency 2). Any other frequency returns the current moment.
     */
    private static long getNextBackupTime() {
        int backupFrequency = Prefs.getIntProperty(sContext, R.string.key_backup_frequency);
        int backupDayOfWeek = Prefs.getIntProperty(sContext, R.string.key_backup_day_of_week);
        // Days are numbered from Monday as 1 to Sunday as 7; an unset day of 0 is treated as
        // Monday.
        if (backupDayOfWeek == 0) {
            backupDayOfWeek = 1;
        }
        long backupTime = Prefs.getLongProperty(sContext, R.string.key_backup_time);
        // A stored time of 0 means unset, so the hour and minute of now are used.
        if (backupTime == 0) {
            backupTime = Calendar.getInstance().getTimeInMillis();
        }

        Calendar c = Calendar.getInstance();
        // The stored days are Monday-based, so the week set below starts on Monday too.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        Calendar time = Calendar.getInstance();

        int curHour = c.get(Calendar.HOUR_OF_DAY);
        int curMinute = c.get(Calendar.MINUTE);

        time.setTimeInMillis(backupTime);
        int backupHour = time.get(Calendar.HOUR_OF_DAY);
        int backupMinute = time.get(Calendar.MINUTE);

        // Weekly backup
        if (backupFrequency == Consts.FREQUENCY_WEEKLY) {
            // Convert to a Monday-based day number (1..7)
            int curDayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            if (curDayOfWeek == Calendar.SUNDAY) {
                curDayOfWeek = 7;
            } else {
                curDayOfWeek--;
            }

            // Moves to the next week when the target day has passed, or when it is today and the
            // time has passed. The current minute counts as passed, since seconds are zeroed.
            if ((curDayOfWeek > backupDayOfWeek)
                    || ((curDayOfWeek) == backupDayOfWeek &&
                    (curHour > backupHour || (curHour == backupHour && curMinute >= backupMinute)))) {
               c.add(Calendar.WEEK_OF_YEAR, 1);
            }
            // Converts back to Calendar numbering: Monday-based 1..6 maps to MONDAY..SATURDAY
            // (2..7), and 7 maps to SUNDAY (1). Example: 3 (Wednesday) becomes 4,
            // Calendar.WEDNESDAY.
            c.set(Calendar.DAY_OF_WEEK, (backupDayOfWeek == 7) ? Calendar.SUNDAY : backupDayOfWeek + 1);
            c.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        // Daily backup
        } else if (backupFrequency == Consts.FREQUENCY_DAILY) {
            if (curHour > backupHour || (curHour == backupHour && curMinute >= backupMinute)) {
                // A lenient Calendar rolls an out-of-range day into the next year, e.g. day 365 +
                // 1 in a non-leap year.
                c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1);
            }
            c.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }

        return c.getTimeInMillis();
    }
}
