/*
 * Drives VideoNoteActivity under Robolectric through its action-bar buttons and checks which video
 * file a note ends up owning. Each test starts the activity from an intent, clicks record, play or
 * complete, and supplies a capture result or a shared stream built by clip. clip writes fixed
 * bytes to a file and registers a content URI for it in MediaStoreProvider. complete saves, finds
 * the single stored note of type 5, and returns the file named after that note's id, so tests can
 * compare its bytes with the clip.
 */
package com.dorlezo.notepad.ui.notes.video;

import com.dorlezo.notepad.MediaStoreProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dorlezo.notepad.FreshProcessApp;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.ui.HomeJobsTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    /**
     * Folder the activity writes videos into; both the temporary copy and the saved file are
     * looked up here.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Notepad_2.0");
    /**
     * Fixed content every test clip holds, so a byte-for-byte match shows a file came from the
     * clip.
     */
    private static final byte[] CLIP = "....ftypmp42 0123456789".getBytes();

    @Before
    public void setUp() {
        // Installed before each test, ahead of any clip call that adds entries to its DATA map.
        MediaStoreProvider.install();
    }

    private static VideoNoteActivity start(Intent intent) throws Exception {
        // setClass keeps the caller's action, type and extras but points the intent at
        // VideoNoteActivity; setup takes the activity through create, start and resume.
        VideoNoteActivity a = Robolectric.buildActivity(VideoNoteActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), VideoNoteActivity.class)).setup().get();
        // Called after setup, as complete also does after saving, before any test reads the
        // activity's state.
        FreshProcessApp.settle();
        return a;
    }

    private static void click(VideoNoteActivity a, int id) {
        // The buttons live in the action bar's custom view, not the content view, so they are
        // looked up there.
        a.getSupportActionBar().getCustomView().findViewById(id).performClick();
    }

    /** A clip the capture app (or a sharing app) made, known to the media store. */
    private static Uri clip(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(CLIP);
        out.close();
        // The id segment is the name's hashCode, so every call with "take.mp4" yields the same URI
        // and different names almost always yield different ones.
        Uri uri = Uri.parse("content://media/external/video/media/" + name.hashCode());
        // Maps the URI to the written file's path in MediaStoreProvider's table.
        MediaStoreProvider.DATA.put(uri, f.getPath());
        return uri;
    }

    /** Saves with Complete and returns the file the saved video note owns. */
    private File complete(VideoNoteActivity a) throws Exception {
        click(a, R.id.button_complete);
        FreshProcessApp.settle();
        // Counts notes of type 5, the type this save is expected to create; exactly one must
        // exist, so each test can save only once.
        Cursor c = a.getContentResolver().query(NotepadContract.Notes.CONTENT_URI, new String[] {"_id"},
                "type=5", null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The saved video is named by the note id, e.g. note 1 gives 1.mp4 inside dir.
        File saved = new File(dir, c.getInt(0) + ".mp4");
        c.close();
        // A finishing activity shows that Complete both saved and closed the screen.
        assertTrue(a.isFinishing());
        return saved;
    }

    @Test
    public void recordPlayAndSaveAsMp4() throws Exception {
        VideoNoteActivity a = start(new Intent());
        // Play with nothing recorded only shows a toast and starts no viewer.
        click(a, R.id.button_video_play);
        assertEquals(a.getString(R.string.text_no_video), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        click(a, R.id.button_video_record);
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // Hands back a capture result whose data is a registered clip, as a camera app would.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(clip("take.mp4")));

        click(a, R.id.button_video_play);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // Before any save, play opens a temporary copy, 1_temp.mp4, holding the clip's bytes.
        File temp = new File(dir, "1_temp.mp4");
        assertEquals(Uri.fromFile(temp), play.getData());
        assertArrayEquals(CLIP, Files.readAllBytes(temp.toPath()));

        assertArrayEquals(CLIP, Files.readAllBytes(complete(a).toPath()));
        // Once saved, the note's own file holds the bytes and the temporary copy no longer exists.
        assertFalse(temp.exists());
    }

    // Record on a stored note in view mode switches to edit mode with its fields unlocked.
    @Test
    public void recordOnStoredNoteUnlocksFields() throws Exception {
        // Opens an existing note through the id extra from HomeJobsTest's helper, so the title
        // starts out disabled.
        VideoNoteActivity a = start(new Intent().putExtra(HomeJobsTest.ID, HomeJobsTest.note(5, "Memo", "", 1)));
        assertFalse(a.findViewById(R.id.edit_title).isEnabled());
        click(a, R.id.button_video_record);
        assertTrue(a.findViewById(R.id.edit_title).isEnabled());
    }

    @Test
    public void receivesSharedVideo() throws Exception {
        // A send intent with a video stream opens straight into edit mode and saves the shared
        // clip without any record step.
        VideoNoteActivity a = start(new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, clip("shared.mp4")));
        assertTrue(a.findViewById(R.id.edit_title).isEnabled());
        assertArrayEquals(CLIP, Files.readAllBytes(complete(a).toPath()));
    }
}
