package com.dorlezo.notepad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlezo.notepad.service.BackupService;
import com.dorlezo.notepad.service.DropboxSyncService;
import com.dorlezo.notepad.utils.BackupUtils;
import com.dorlezo.notepad.utils.Extras;

/**
 * Target of the scheduled backup alarms set by BackupUtils. Type 1 runs the sdcard export, type 2
 * a Dropbox sync; neither reports to any UI. The alarms fire once, so the next one is set here.
 */
public class BackupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra(Extras.BACKUP_SERVICE_TYPE, 0);
        switch (type) {
            case 1: {
                Intent i = new Intent(context, BackupService.class);
                i.putExtra(Extras.BACKUP_ACTION, BackupService.ACTION_EXPORT);
                context.startService(i);
                break;
            }
            case 2: {
                Intent i = new Intent(context, DropboxSyncService.class);
                i.putExtra(Extras.DROPBOX_SERVICE_TASK, DropboxSyncService.TASK_SYNC);
                context.startService(i);
                break;
            }
        }

        BackupUtils.prepareNextBackup();
    }
}
