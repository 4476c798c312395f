/*
 * Handles a reminder broadcast by reading the NotificationItem from the intent extras and checking
 * through the content provider that a reminder row for its note still exists. Only then does it
 * show the notification and open ReminderDialogActivity with the same item. A reminder whose row
 * was removed after it was scheduled is dropped without any notice.
 */
package com.dorlezo.notepad.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.dorlezo.notepad.model.NotificationItem;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.ui.dialogs.ReminderDialogActivity;
import com.dorlezo.notepad.utils.Extras;
import com.dorlezo.notepad.utils.NotificationUtils;

public class NotificationReceiver extends BroadcastReceiver {
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Bundle extras = intent.getExtras();
        // Broadcasts that carry no extras are ignored.
        if (extras != null) {
            NotificationItem notItem = extras.getParcelable(Extras.EXTRA_NOTIFICATION_ITEM);
            if (isReminderStillPresent(notItem.getNoteId())) {
                NotificationUtils.displayNotification(notItem);

                Intent reminderIntent = new Intent(mContext, ReminderDialogActivity.class);
                reminderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Passes the same item on, so the dialog deals with the note that the notification
                // names.
                reminderIntent.putExtra(Extras.NOTIFICATION_ITEM, notItem);
                mContext.startActivity(reminderIntent);
            }
        }
    }

    /**
     * Queries the reminders URI for rows with this note_id and reports true when at least one
     * comes back. A null cursor counts as no reminder, and the cursor is closed before the result
     * is returned.
     */
    private boolean isReminderStillPresent(int noteId) {
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(NotepadContract.Reminders.CONTENT_URI,
                new String[]{"note_id"},
                "note_id=?",
                new String[]{String.valueOf(noteId)}, null);
        if (cursor == null) {
            return false;
        }

        boolean present = cursor.getCount() > 0;
        cursor.close();
        return present;
    }
}
