/*
 * Robolectric tests for the audio note screen. They cover recording, playback and saving,
 * recording on a stored note opened in view mode, a recorder whose prepare fails, the older audio
 * screen's reminder menu, and audio received through ACTION_SEND. The microphone is imitated by
 * writing fixed bytes to the temp file the recording lands in, and ShadowMediaPlayer is given a
 * duration for that file so playback can end. Saving is checked by reading the single type 4
 * note's id from the provider and comparing the bytes of "<id>.3gp" in the Notepad_2.0 folder.
 * FreshProcessApp.settle() runs after each start and save, before anything is asserted.
 */
package com.dorlezo.notepad.ui.notes.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;

import com.dorlezo.notepad.FreshProcessApp;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.ui.HomeJobsTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.Util;

@RunWith(RobolectricTestRunner.class)
// One Activity shadow for the whole run: Robolectric fails when test classes bring different ones.
public class AudioJobsTest {

    /**
     * External-storage folder where the tests expect temp recordings and saved audio files to
     * live.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Notepad_2.0");
    /**
     * The bytes only need to survive saving unchanged; they are compared exactly, never played.
     */
    private static final byte[] SOUND = "#!AMR\n0123456789".getBytes();

    private static AudioNoteActivity start(Intent intent) throws Exception {
        // setClass keeps the caller's action, type and extras while pointing the intent at this
        // activity.
        AudioNoteActivity a = Robolectric.buildActivity(AudioNoteActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), AudioNoteActivity.class)).setup().get();
        FreshProcessApp.settle();
        return a;
    }

    private static void click(AudioNoteActivity a, int id) {
        a.getSupportActionBar().getCustomView().findViewById(id).performClick();
    }

    private static File write(File f, byte[] bytes) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
        return f;
    }

    /** Saves with Complete and returns the file the saved audio note owns. */
    private File complete(AudioNoteActivity a) throws Exception {
        click(a, R.id.button_complete);
        FreshProcessApp.settle();
        // Exactly one note of type 4 must exist, and its _id names the saved file: id 1 gives
        // 1.3gp.
        Cursor c = a.getContentResolver().query(NotepadContract.Notes.CONTENT_URI, new String[] {"_id"},
                "type=4", null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        File saved = new File(dir, c.getInt(0) + ".3gp");
        c.close();
        assertTrue(a.isFinishing());
        return saved;
    }

    @Test
    public void recordStopPlayAndSaveAs3gp() throws Exception {
        AudioNoteActivity a = start(new Intent());
        click(a, R.id.button_audio_play);
        assertEquals(a.getString(R.string.text_no_audio), ShadowToast.getTextOfLatestToast());

        click(a, R.id.button_audio_record);
        Dialog recording = ShadowDialog.getLatestDialog();
        assertTrue(recording.isShowing());
        // the microphone: sound lands where the recorder writes (the first note's temp file)
        File temp = write(new File(dir, "1_temp.3gp"), SOUND);
        ((AlertDialog) recording).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog's dismissal run before checking that it closed.
        ShadowLooper.idleMainLooper();
        assertFalse(recording.isShowing());

        // Registers the temp file's file URI with a 1000 ms duration and no preparation delay, so
        // playback has a length and can run to its end during settle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + temp), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(a, R.id.button_audio_play);
        Dialog playing = ShadowDialog.getLatestDialog();
        // Play must open a dialog of its own, not leave the recording one up.
        assertTrue(playing != recording && playing.isShowing());
        FreshProcessApp.settle();
        assertFalse("closes when playback ends", playing.isShowing());

        File saved = complete(a);
        assertArrayEquals(SOUND, Files.readAllBytes(saved.toPath()));
        // The saved file holds the recorded bytes and the temp file is gone, so the recording was
        // moved into the note's file.
        assertFalse(temp.exists());
    }

    // Record on a stored note in view mode switches to edit mode with its fields unlocked.
    @Test
    public void recordOnStoredNoteUnlocksFields() throws Exception {
        // A stored type 4 note is passed by id under HomeJobsTest.ID; the disabled title field
        // shows it opened in view mode.
        AudioNoteActivity a = start(new Intent().putExtra(HomeJobsTest.ID, HomeJobsTest.note(4, "Memo", "", 1)));
        assertFalse(a.findViewById(R.id.edit_title).isEnabled());
        click(a, R.id.button_audio_record);
        assertTrue(a.findViewById(R.id.edit_title).isEnabled());
        click(a, R.id.button_complete);
        FreshProcessApp.settle();
        assertEquals("saved, it keeps its creation date", "[1]", HomeJobsTest.col(HomeJobsTest.NOTES, "creation_date"));
    }

    /** A microphone another app holds. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        /**
         * sneakyThrow raises the checked IOException from a method whose signature here declares
         * none. The test expects the record-error toast and no recording dialog.
         */
        @Implementation @Override protected void prepare() { throw Util.sneakyThrow(new IOException("busy")); }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void recordWithBusyMicrophoneSaysSo() throws Exception {
        AudioNoteActivity a = start(new Intent());
        click(a, R.id.button_audio_record);
        assertEquals(a.getString(R.string.text_audio_record_error), ShadowToast.getTextOfLatestToast());
        assertNull("no recording dialog", ShadowDialog.getLatestDialog());
    }

    // The older audio screen opens, and its reminder button shows the reminder menu.
    @Test
    public void olderAudioScreenOpensItsReminderMenu() throws Exception {
        // Fully qualified because this package has its own AudioNoteActivity class.
        com.dorlezo.notepad.ui.notes.AudioNoteActivity a = Robolectric.buildActivity(
                com.dorlezo.notepad.ui.notes.AudioNoteActivity.class).setup().get();
        FreshProcessApp.settle();
        a.getSupportActionBar().getCustomView().findViewById(R.id.button_reminder).performClick();
        assertEquals(a.getString(R.string.text_remind), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void receivesSharedAudio() throws Exception {
        // The shared file sits outside the app folder, in Download, and arrives as a file URI in
        // EXTRA_STREAM with the audio/3gpp type.
        File shared = write(new File(Environment.getExternalStorageDirectory(), "Download/voice.3gp"), SOUND);
        AudioNoteActivity a = start(new Intent(Intent.ACTION_SEND).setType("audio/3gpp")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)));
        // Shared audio opens in edit mode, and Complete must copy its bytes into the note's own
        // file.
        assertTrue(a.findViewById(R.id.edit_title).isEnabled());
        assertArrayEquals(SOUND, Files.readAllBytes(complete(a).toPath()));
    }
}
