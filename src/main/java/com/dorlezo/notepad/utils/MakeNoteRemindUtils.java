package com.dorlezo.notepad.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorlezo.notepad.NotepadApp;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.Consts;
import com.dorlezo.notepad.receiver.MakeNoteRemindReceiver;

import java.util.Calendar;

public class MakeNoteRemindUtils {

    /**
     * Application context captured once, when the class loads.
     */
    private static Context sContext = NotepadApp.getAppContext();
    
    /**
     * Schedules a single wake-up alarm when the preference is on, and cancels it when it is off.
     * The fixed request code and equal intent mean each call replaces the previous alarm.
     */
    public static void prepareNextRemind() {
        boolean useMakeNoteRemind = Prefs.getBooleanProperty(sContext, R.string.
                key_use_make_note_remind, false);

        Intent intent = new Intent(sContext, MakeNoteRemindReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                sContext, 100600, intent, 0);
        AlarmManager alarmManager = (AlarmManager) sContext.getSystemService(
                Context.ALARM_SERVICE);
        if (useMakeNoteRemind) {
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    getNextMakeNoteRemindTime(), pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    private static long getNextMakeNoteRemindTime() {
        int makeNoteRemindFrequency = Prefs.getIntProperty(sContext,
                R.string.key_make_note_remind_frequency);
        int makeNoteRemindDayOfWeek = Prefs.getIntProperty(sContext,
                R.string.key_make_note_remind_day_of_week);
        // Stored day runs 1 = Monday to 7 = Sunday. An unset 0 is treated as Monday.
        if (makeNoteRemindDayOfWeek == 0)
            makeNoteRemindDayOfWeek = 1;
        long makeNoteRemindTime = Prefs.getLongProperty(sContext, R.string.
                key_make_note_remind_time);
        // With no stored time, the current hour and minute are used.
        if (makeNoteRemindTime == 0) {
            makeNoteRemindTime = Calendar.getInstance().getTimeInMillis();
        }

        Calendar c = Calendar.getInstance();
        // The stored days are Monday-based, so the week set below starts on Monday too.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        Calendar time = Calendar.getInstance();
        int curHour = c.get(Calendar.HOUR_OF_DAY);
        int curMinute = c.get(Calendar.MINUTE);

        time.setTimeInMillis(makeNoteRemindTime);
        int makeNoteRemindHour = time.get(Calendar.HOUR_OF_DAY);
        int makeNoteRemindMinute = time.get(Calendar.MINUTE);

        // frequency 2: weekly, 1: every day
        if (makeNoteRemindFrequency == Consts.FREQUENCY_WEEKLY) {
            int curDayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            // Converts Calendar's Sunday = 1 scheme to the stored one. For example, Calendar
            // MONDAY (2) becomes 1 and SUNDAY (1) becomes 7.
            if (curDayOfWeek == Calendar.SUNDAY) {
                curDayOfWeek = 7;
            } else {
                curDayOfWeek--;
            }

            // If the day is already past this week, or it is the same day and the time has passed
            // (the current minute counts as passed), the reminder moves to next week.
            if (curDayOfWeek > makeNoteRemindDayOfWeek || (curDayOfWeek ==
                makeNoteRemindDayOfWeek && (curHour > makeNoteRemindHour ||
                (curHour == makeNoteRemindHour && curMinute >= makeNoteRemindMinute)))) {
                c.add(Calendar.WEEK_OF_YEAR, 1);
            }
            // Converts back to Calendar numbering: 7 becomes SUNDAY (1), any other day adds 1.
            c.set(Calendar.DAY_OF_WEEK, (makeNoteRemindDayOfWeek == 7)? Calendar.SUNDAY : 
                makeNoteRemindDayOfWeek + 1);
            c.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        } else if (makeNoteRemindFrequency == Consts.FREQUENCY_DAILY) {
            // Daily: if today's time has passed (the current minute counts as passed), move to
            // tomorrow.
            if (curHour > makeNoteRemindHour || (curHour == makeNoteRemindHour
                    && curMinute >= makeNoteRemindMinute)) {
                c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1);
            }
            c.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }

        // For any other frequency, returns the current time.
        return c.getTimeInMillis();
    }
}
