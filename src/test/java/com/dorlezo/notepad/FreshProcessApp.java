package com.dorlezo.notepad;

import com.dorlezo.notepad.service.DropboxSyncService;
import com.dorlezo.notepad.utils.BackupUtils;
import com.dorlezo.notepad.utils.BannerHelper;
import com.dorlezo.notepad.utils.DbxAccountManager;
import com.dorlezo.notepad.utils.MakeNoteRemindUtils;
import com.dorlezo.notepad.utils.NotificationUtils;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as a new process starts it. Robolectric keeps classes loaded from one test to the next,
 * so the statics that hold the first test's context or state are set afresh here, and a test ends
 * only when the loaders' threads are done: one still querying then would open the next test's
 * provider on this test's database.
 */
public class FreshProcessApp extends NotepadApp implements TestLifecycleApplication {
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

    @Override public void beforeTest(Method method) { }
    @Override public void prepareTest(Object test) { }

    @Override
    public void afterTest(Method method) {
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
                getClassLoader(), "android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        while (pool.getActiveCount() + pool.getQueue().size() > 0) Thread.yield();
    }

    /** Lets the main looper and the loaders' threads run until an editor has loaded and saved. */
    public static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
