/*
 * On each broadcast, shows a notification asking the user to write a note, opens
 * MakeNoteReminderDialogActivity, and then has MakeNoteRemindUtils prepare the next reminder.
 */
package com.dorlezo.notepad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.NotificationItem;
import com.dorlezo.notepad.ui.dialogs.MakeNoteReminderDialogActivity;
import com.dorlezo.notepad.utils.MakeNoteRemindUtils;
import com.dorlezo.notepad.utils.NotificationUtils;

public class MakeNoteRemindReceiver extends BroadcastReceiver {
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        NotificationItem notItem = new NotificationItem(0L, mContext.getString(R.string.text_remind_to_make_note),
                MakeNoteReminderDialogActivity.class.getCanonicalName(), -1);
        NotificationUtils.displayMakeNoteRemindNotification(notItem);

        Intent reminderIntent = new Intent(mContext, MakeNoteReminderDialogActivity.class);
        // An activity started from a receiver's context has no task of its own, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        reminderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(reminderIntent);
        // Scheduling the next reminder from inside each firing keeps the reminders chained one
        // after another.
        MakeNoteRemindUtils.prepareNextRemind();
    }
}
