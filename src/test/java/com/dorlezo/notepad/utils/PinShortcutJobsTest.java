/*
 * Checks the two ways a note is reached from outside the app: a pinned notification and a
 * home-screen shortcut. setUp inserts one type-2 note titled Milk through the content provider.
 * Each test builds the outside entry through NotificationUtils or ShortcutHelper and takes out the
 * intent it holds. assertOpensNote then starts TextNoteActivity from that intent and waits for its
 * loaders before checking the title.
 */
package com.dorlezo.notepad.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.NoteBaseInfo;
import com.dorlezo.notepad.model.NotificationItem;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.ui.notes.text.TextNoteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Jobs 4 and 8 from the calls HomeActivity's long-tap actions make (the long-tap itself is driven
 * in HomeJobsTest), on to the note opened from the pinned notification and the shortcut.
 */
@RunWith(RobolectricTestRunner.class)
public class PinShortcutJobsTest {

    private Application app;
    /**
     * Row id of the inserted note. Both the notification id and the note-id extra of every opening
     * intent must equal it.
     */
    private int noteId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ContentValues v = new ContentValues();
        v.put("title", "Milk");
        v.put("type", 2);
        v.put("folder", 0);
        v.put("is_deleted", 0);
        // The URI returned by insert ends in the new row id, so a last segment of 5 gives noteId
        // 5.
        noteId = Integer.parseInt(app.getContentResolver().insert(NotepadContract.Notes.CONTENT_URI, v).getLastPathSegment());
    }

    /** Lets the loaders' worker threads finish and runs what they post. */
    private void idle() {
        // The support library's static pool that ModernAsyncTask runs loader work on, read by
        // reflection because the test has no other handle on it.
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
                getClass().getClassLoader(), "android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        // At most 20 rounds. Each round spins until the pool is drained, then runs 300 ms of
        // main-looper time so posted results are delivered. It returns early once pool and looper
        // are both idle, since a delivered result can start more pool work.
        for (int n = 0; n < 20; n++) {
            while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.yield();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) return;
        }
    }

    private void assertOpensNote(Intent open) {
        assertEquals(TextNoteActivity.class.getName(), open.getComponent().getClassName());
        // A missing extra gives -1 and fails against the row id.
        assertEquals(noteId, open.getIntExtra("com.dorlezo.notepad.utils.Extras.EXTRA_NOTE_ID", -1));
        TextNoteActivity editor = Robolectric.buildActivity(TextNoteActivity.class, open).setup().get();
        // The title is checked only after idle(), because the editor fills it through a loader.
        idle();
        assertEquals("Milk", ((EditText) editor.findViewById(R.id.edit_title)).getText().toString());
    }

    @Test
    public void job4PinnedNoteNotification() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The class name comes from the item type 2 the note was inserted with. The last argument,
        // the note id, is also the id the notification is posted under, as the lookup below shows.
        NotificationUtils.displayStaticNotification(new NotificationItem(0, "Milk",
                NotificationUtils.getClassNameByItemTypeId(2), noteId));
        Notification pinned = shadowOf(nm).getNotification(noteId);
        assertEquals("Milk", String.valueOf(pinned.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all, which
        // is what pins it.
        assertTrue((pinned.flags & Notification.FLAG_NO_CLEAR) != 0);
        // Under Robolectric, sending the content PendingIntent records the activity start on the
        // application.
        pinned.contentIntent.send();
        assertOpensNote(shadowOf(app).getNextStartedActivity());

        NotificationUtils.removeNotification(noteId);
        // Removal is by the same note id the notification was posted under.
        assertNull(shadowOf(nm).getNotification(noteId));
    }

    @Test
    public void job8AddToHomeScreen() {
        ShortcutHelper.installShortcut(app, new NoteBaseInfo(noteId, 2, 0, 0, null, "Milk", null, 0, 0));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The install request is the last broadcast sent.
        Intent install = sent.get(sent.size() - 1);
        // This is the launcher's INSTALL_SHORTCUT broadcast: name, icon resource and launch intent
        // travel as extras.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Milk", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // Compared by resource name because ShortcutIconResource holds a package-qualified name
        // and not a resource id.
        assertEquals(app.getResources().getResourceName(R.drawable.image_shortcut_text), icon.resourceName);
        assertOpensNote(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
    }
}
