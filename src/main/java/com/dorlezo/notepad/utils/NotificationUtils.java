/*
 * Posts and schedules note reminders through the system notification and alarm services.
 * setReminder registers a wake-up alarm that broadcasts the NotificationItem to
 * NotificationReceiver at its show time. The display methods build a notification whose tap opens
 * the activity named by the item's class name, and getClassNameByItemTypeId supplies those names
 * from content type ids. The note id serves as alarm request code, PendingIntent request code and
 * notification id, so each note has at most one pending alarm and one visible notification, and
 * removeNotification clears it by that id.
 */
package com.dorlezo.notepad.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorlezo.notepad.NotepadApp;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.Consts;
import com.dorlezo.notepad.model.NotificationItem;
import com.dorlezo.notepad.receiver.NotificationReceiver;
import com.dorlezo.notepad.ui.notes.audio.AudioNoteActivity;
import com.dorlezo.notepad.ui.notes.buylist.BuylistActivity;
import com.dorlezo.notepad.ui.notes.photo.PhotoNoteActivity;
import com.dorlezo.notepad.ui.notes.picture.DrawNoteActivity;
import com.dorlezo.notepad.ui.notes.text.TextNoteActivity;
import com.dorlezo.notepad.ui.notes.video.VideoNoteActivity;

public class NotificationUtils {
    /**
     * Durations in milliseconds: 300,000, 900,000, 1,500,000 and 3,600,000.
     */
    private static long REMINDER_TIME_5_MINUTES = 1000 * 60 * 5;
    private static long REMINDER_TIME_15_MINUTES = 1000 * 60 * 15;
    private static long REMINDER_TIME_25_MINUTES = 1000 * 60 * 25;
    private static long REMINDER_TIME_60_MINUTES = 1000 * 60 * 60;
    /**
     * A -1 marker rather than a duration.
     */
    private static long REMINDER_TIME_CHOOSE = -1;

    /**
     * The four durations ascend, and the -1 marker sits last at index 4.
     */
    public static long[] REMINDER_INTERVALS = new long[]{ REMINDER_TIME_5_MINUTES,
        REMINDER_TIME_15_MINUTES, REMINDER_TIME_25_MINUTES, REMINDER_TIME_60_MINUTES,
        REMINDER_TIME_CHOOSE };

    /**
     * Application context read once when the class loads and shared by every method here.
     */
    private static Context sContext = NotepadApp.getAppContext();

    /**
     * Posts an alerting notification for a note and deletes that note's stored reminder, so the
     * reminder is consumed once shown.
     */
    public static void displayNotification(NotificationItem  notificationItem) {
        NotificationManager notificationManager = (NotificationManager) sContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_launcher, 
                notificationItem.getTitle(), notificationItem.getShowTime());
        
        try {
            // A class name that cannot be resolved, such as the empty one getClassNameByItemTypeId
            // returns for an unknown type, lands in the catch and nothing is posted.
            Class<?> intentClass = Class.forName(notificationItem.getClassName());
            Intent intent = new Intent(sContext, intentClass);
            // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity forward and
            // delivers these extras through onNewIntent instead of stacking a new instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(Extras.EXTRA_NOTE_ID, notificationItem.getNoteId());
            intent.putExtra(Extras.IS_OPENED_FROM_NOTIFICATION , true);
            // Using the note id as request code keeps each note's PendingIntent distinct; with
            // flags 0, a matching one created earlier keeps its old extras.
            PendingIntent contentIntent = PendingIntent.getActivity(sContext,
                    notificationItem.getNoteId(), intent, 0);
            notification.setLatestEventInfo(sContext, notificationItem.getTitle(),
                    notificationItem.getDescription(), contentIntent);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.when             = notificationItem.getShowTime();
            notification.defaults         = Notification.DEFAULT_SOUND
                    | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
            
            DbUtils.deleteReminder(notificationItem.getNoteId());
            notificationManager.cancel(notificationItem.getNoteId());
            notificationManager.notify(notificationItem.getNoteId() , notification);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a persistent, silent entry: FLAG_NO_CLEAR keeps it through a clear-all, no sound,
     * vibration or light defaults are set, and the stored reminder is left in place.
     * removeNotification with the same note id takes it down.
     */
    public static void displayStaticNotification(NotificationItem  notificationItem) {
        NotificationManager notificationManager = (NotificationManager) sContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_launcher, 
                notificationItem.getTitle(), notificationItem.getShowTime());
        
        try {
            Class<?> intentClass = Class.forName(notificationItem.getClassName());
            Intent intent = new Intent(sContext, intentClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(Extras.EXTRA_NOTE_ID, notificationItem.getNoteId());
            intent.putExtra(Extras.IS_OPENED_FROM_NOTIFICATION , true);
            PendingIntent contentIntent = PendingIntent.getActivity(sContext,
                    notificationItem.getNoteId(), intent, 0);
            notification.setLatestEventInfo(sContext, notificationItem.getTitle(),
                    notificationItem.getDescription(), contentIntent);
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.when             = notificationItem.getShowTime();
            
            notificationManager.cancel(notificationItem.getNoteId());
            notificationManager.notify(notificationItem.getNoteId() , notification);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the target activity in a new task with no note extras; the item's note id still serves
     * as request code and notification id, and names the reminder that gets deleted.
     */
    public static void displayMakeNoteRemindNotification(NotificationItem  
            notificationItem) {
        NotificationManager notificationManager = (NotificationManager) sContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_launcher, 
                notificationItem.getTitle(), notificationItem.getShowTime());
        
        try {
            Class<?> intentClass = Class.forName(notificationItem.getClassName());
            Intent intent = new Intent(sContext, intentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(sContext,
                    notificationItem.getNoteId(), intent, 0);
            notification.setLatestEventInfo(sContext, notificationItem.getTitle(),
                    notificationItem.getDescription(), contentIntent);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.when             = notificationItem.getShowTime();
            notification.defaults         = Notification.DEFAULT_SOUND
                    | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
            
            DbUtils.deleteReminder(notificationItem.getNoteId());
            notificationManager.cancel(notificationItem.getNoteId());
            notificationManager.notify(notificationItem.getNoteId() , notification);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels whatever notification the display methods posted under this note id; an id with
     * nothing posted is ignored by the system.
     */
    public static void removeNotification(int noteId) {
        NotificationManager nm = (NotificationManager) sContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(noteId);
    }

    /**
     * Schedules a one-shot wake-up alarm at the item's show time; with the note id as request code
     * and FLAG_UPDATE_CURRENT, a later call for the same note replaces the earlier alarm and its
     * extras, so rescheduling moves the reminder rather than adding one.
     */
    public static void setReminder(NotificationItem notificationItem) {
        Intent intent = new Intent(sContext, NotificationReceiver.class);
        // The item travels as an extra, so the receiver gets it back when the alarm fires.
        intent.putExtra(Extras.EXTRA_NOTIFICATION_ITEM, notificationItem);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(sContext,
                notificationItem.getNoteId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) sContext.getSystemService(
                Context.ALARM_SERVICE);
        // RTC_WAKEUP reads the show time as wall-clock milliseconds since the epoch and wakes the
        // device for it.
        alarmManager.set(AlarmManager.RTC_WAKEUP, notificationItem.getShowTime(),
                pendingIntent);
    }

    /**
     * Maps a content type id to the canonical name of the activity that shows that note type; any
     * other id yields an empty string. For top-level classes the canonical name is the same name
     * Class.forName resolves in the display methods.
     */
    public static String getClassNameByItemTypeId(int typeId) {
        String className = "";
        switch (typeId) {
        case Consts.CONTENT_TYPE_INDEX_PHOTO:
            className = PhotoNoteActivity.class.getCanonicalName();
            break;
        case Consts.CONTENT_TYPE_INDEX_TEXT:
            className = TextNoteActivity.class.getCanonicalName();
            break;
        case Consts.CONTENT_TYPE_INDEX_BUYLIST:
            className = BuylistActivity.class.getCanonicalName();
            break;
        case Consts.CONTENT_TYPE_INDEX_AUDIO:
            className = AudioNoteActivity.class.getCanonicalName();
            break;
        case Consts.CONTENT_TYPE_INDEX_VIDEO:
            className = VideoNoteActivity.class.getCanonicalName();
            break;
        case Consts.CONTENT_TYPE_INDEX_PAINT:
            className = DrawNoteActivity.class.getCanonicalName();
            break;
        default:
            break;
        }
        return className;
    }
}
