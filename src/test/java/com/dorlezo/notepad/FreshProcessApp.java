package com.dorlezo.notepad;

import com.dorlezo.notepad.service.DropboxSyncService;
import com.dorlezo.notepad.utils.BackupUtils;
import com.dorlezo.notepad.utils.BannerHelper;
import com.dorlezo.notepad.utils.DbxAccountManager;
import com.dorlezo.notepad.utils.MakeNoteRemindUtils;
import com.dorlezo.notepad.utils.NotificationUtils;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as a new process starts it. Robolectric keeps classes loaded from one test to the next,
 * so the statics that hold the first test's context or state are set afresh here.
 */
public class FreshProcessApp extends NotepadApp {
    @Override
    public void onCreate() {
        super.onCreate();
        for (Class<?> c : new Class<?>[]{BackupUtils.class, MakeNoteRemindUtils.class, NotificationUtils.class}) {
            ReflectionHelpers.setStaticField(c, "sContext", getAppContext());
        }
        ReflectionHelpers.setStaticField(DbxAccountManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BannerHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DropboxSyncService.class, "IS_RUNNING", false);
    }
}
