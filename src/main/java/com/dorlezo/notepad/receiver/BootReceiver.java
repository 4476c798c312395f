/*
 * Starts UpdateNotificationsService on every broadcast it receives, because onReceive does not
 * check the intent's action.
 */
package com.dorlezo.notepad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlezo.notepad.service.UpdateNotificationsService;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, UpdateNotificationsService.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(i);
    }
}
