package com.dorlezo.notepad.ui.notes.photo;

import com.dorlezo.notepad.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorlezo.notepad.FreshProcessApp;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.NoteBaseInfo;
import com.dorlezo.notepad.provider.NotepadContract;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Fixture photos are written here, and the save assertions require every stored attachment
     * path to begin with this folder's path.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Notepad_2.0");

    @Before
    public void setUp() {
        // Runs before each test, so a gallery or share test can register a content uri in
        // MediaStoreProvider.DATA before the activity tries to resolve it.
        MediaStoreProvider.install();
    }

    /**
     * Writes a real, decodable 40x30 JPEG, so length and decode checks have content. The parent
     * folders are made first because camera output paths and the Notepad_2.0 folder may not exist
     * yet.
     */
    private static File jpeg(File f) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        // setClass rewrites the intent's target, so callers can pass a bare new Intent() or a
        // share intent. setup() runs the activity through create, start and resume before the
        // settle.
        T a = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        FreshProcessApp.settle();
        return a;
    }

    /** As HomeActivity.openNote starts an existing note. */
    private static Intent opening(int id) {
        // The extras use literal key strings. The id goes in both NoteBaseInfo and EXTRA_NOTE_ID,
        // and type 1 matches the note rows that photoNote inserts.
        return new Intent(RuntimeEnvironment.getApplication(), PhotoNoteActivity.class)
                .putExtra("com.dorlezo.notepad.utils.Extras.NOTE_INFO", new NoteBaseInfo(id, 1, 0, 0, "", "Trip", "", 0, 0))
                .putExtra("com.dorlezo.notepad.utils.Extras.EXTRA_NOTE_ID", id)
                .putExtra("com.dorlezo.notepad.utils.Extras.FOLDER_ID", 0)
                .putExtra("com.dorlezo.notepad.utils.Extras.REMINDER_TIMESTAMP", 0L);
    }

    private PhotoNoteActivity open(int id) throws Exception {
        return start(PhotoNoteActivity.class, opening(id));
    }

    /**
     * Takes alternating column and value arguments, storing each value as a string: insert(uri,
     * "note_id", 7) puts "7". The new row's id is parsed from the last path segment of the
     * returned uri. An odd number of arguments fails on the missing value.
     */
    private int insert(Uri uri, Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            v.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return Integer.parseInt(resolver.insert(uri, v).getLastPathSegment());
    }

    private int photoNote(String title, int photos) throws Exception {
        // Inserts a type 1 note, then one attachment per photo, each pointing at a fresh JPEG
        // named title plus index: "Trip0.jpg", "Trip1.jpg" for photoNote("Trip", 2).
        int id = insert(NotepadContract.Notes.CONTENT_URI, "title", title, "type", 1, "folder", 0, "is_deleted", 0, "descriptions", "", "password", "");
        for (int i = 0; i < photos; i++) {
            insert(NotepadContract.Attachments.CONTENT_URI, "note_id", id, "uri", jpeg(new File(dir, title + i + ".jpg")).getPath());
        }
        return id;
    }

    private List<String> photos(int noteId) {
        // Ordered by _id, so the list follows insertion order and two lists can be compared with
        // equals.
        Cursor c = resolver.query(NotepadContract.Attachments.CONTENT_URI, new String[] {"uri"}, "note_id=?",
                new String[] {String.valueOf(noteId)}, "_id");
        List<String> l = new ArrayList<String>();
        while (c.moveToNext()) {
            l.add(c.getString(0));
        }
        c.close();
        return l;
    }

    private int savedNoteId(int type) {
        // Sorting by _id descending makes the first row the note of this type inserted last, which
        // is the one the editor just saved. moveToFirst is unchecked, so when no row matches,
        // getInt throws.
        Cursor c = resolver.query(NotepadContract.Notes.CONTENT_URI, new String[] {"_id"}, "type=?",
                new String[] {String.valueOf(type)}, "_id DESC");
        c.moveToFirst();
        int id = c.getInt(0);
        c.close();
        return id;
    }

    private static void click(Activity a, int id) {
        ((PhotoNoteActivity) a).getSupportActionBar().getCustomView().findViewById(id).performClick();
    }

    private static int stripCount(PhotoNoteActivity a) {
        // The pager adapter's page count is used as the number of photos the note shows.
        return ((ViewPager) a.findViewById(R.id.pager_photos)).getAdapter().getCount();
    }

    /** Plays the camera: writes a photo where the intent asks and answers OK. */
    private static void takePhoto(PhotoNoteActivity a) throws Exception {
        click(a, R.id.button_photo);
        // The camera is never launched. The test takes the request the activity made and then
        // plays the camera's part.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the shot to the EXTRA_OUTPUT path, as a camera would. The result then carries
        // null data, because the activity finds the photo through that output uri.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        FreshProcessApp.settle();
    }

    @Test
    public void takePhotoAndPickFromGalleryThenSave() throws Exception {
        // An intent without extras starts a new, empty note.
        PhotoNoteActivity a = start(PhotoNoteActivity.class, new Intent());
        takePhoto(a);
        assertEquals(1, stripCount(a));

        // A photo owned by the gallery, registered under a media content uri. After the pick it
        // must still exist, so the editor copies it rather than moving it.
        File own = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/mine.jpg"));
        Uri picked = Uri.parse("content://media/external/images/media/5");
        MediaStoreProvider.DATA.put(picked, own.getPath());
        click(a, R.id.button_gallery);
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        FreshProcessApp.settle();
        assertEquals(2, stripCount(a));
        assertTrue("the gallery's own photo is kept", own.exists());

        click(a, R.id.button_complete);
        FreshProcessApp.settle();
        // Both saved paths must lie under the note folder with non-empty files, so the gallery
        // photo was copied into it.
        List<String> saved = photos(savedNoteId(1));
        assertEquals(2, saved.size());
        for (String path : saved) {
            assertTrue(path, path.startsWith(dir.getPath()) && new File(path).length() > 0);
        }
        assertTrue(a.isFinishing());
    }

    /** Taps a thumbnail, deletes that photo in the preview, goes back to the note; returns the photo's index. */
    private static int deleteInPreview(PhotoNoteActivity a, int count) throws Exception {
        ((ViewPager) a.findViewById(R.id.pager_photos)).getChildAt(0).findViewById(R.id.img_photo).performClick();
        // The thumbnail tap only records a request for a result. The test starts the preview
        // itself from that recorded intent.
        ShadowActivity.IntentForResult preview = shadowOf(a).getNextStartedActivityForResult();
        PhotoPreviewActivity p = start(PhotoPreviewActivity.class, preview.intent);
        TextView caption = (TextView) p.getSupportActionBar().getCustomView().findViewById(R.id.text_actionbar_caption);
        // POSITION is zero-based and the caption is one-based: position 0 with two photos gives "1
        // of 2".
        int n = preview.intent.getIntExtra("com.dorlezo.notepad.utils.Extras.POSITION", -1) + 1;
        assertEquals(n + " of " + count, caption.getText().toString());

        p.getSupportActionBar().getCustomView().findViewById(R.id.button_delete).performClick();
        FreshProcessApp.settle();
        // After a delete, the total in the caption drops by one.
        assertTrue(caption.getText().toString().endsWith(" of " + (count - 1)));
        p.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // The preview's result intent is handed back to the note screen under the request it was
        // started with, as Android would on return.
        shadowOf(a).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        // Returns the zero-based index of the deleted photo, so the caller can remove the same
        // entry from its own list.
        return n - 1;
    }

    @Test
    public void previewShowsPositionAndDeletesPhotoOnSave() throws Exception {
        int id = photoNote("Trip", 2);
        List<String> before = photos(id);
        PhotoNoteActivity a = open(id);
        assertEquals(2, stripCount(a));

        // The remaining list must match the stored one after Complete, and the deleted photo's
        // file must be gone from disk.
        String deleted = before.remove(deleteInPreview(a, 2));
        click(a, R.id.button_complete);
        FreshProcessApp.settle();
        assertEquals(before, photos(id));
        assertFalse(new File(deleted).exists());
    }

    // A tap on delete before the photos have loaded does nothing.
    @Test
    public void previewDeleteBeforePhotosLoadIsIgnored() throws Exception {
        int id = photoNote("Trip", 2);
        // Only create() runs, so the delete tap lands before the preview's loader can deliver any
        // photos. The rest of the lifecycle runs after the tap.
        ActivityController<PhotoPreviewActivity> c = Robolectric.buildActivity(PhotoPreviewActivity.class, new Intent()
                .putExtra("com.dorlezo.notepad.utils.Extras.EXTRA_NOTE_ID", id)).create();
        View bar = c.get().getSupportActionBar().getCustomView();
        bar.findViewById(R.id.button_delete).performClick();
        c.start().postCreate(null).resume().visible();
        FreshProcessApp.settle();
        // Both photos are still listed and still stored, so the early tap removed nothing.
        assertEquals("1 of 2", ((TextView) bar.findViewById(R.id.text_actionbar_caption)).getText().toString());
        assertEquals(2, photos(id).size());
    }

    // The note's process ends while the camera is in front; the note comes back from its saved
    // state: its thumbnails open the preview from the new screen, and the photo taken is added.
    @Test
    public void restoredWhileCameraShowsKeepsPreviewAndPhoto() throws Exception {
        int id = photoNote("Trip", 2);
        ActivityController<PhotoNoteActivity> c = Robolectric.buildActivity(PhotoNoteActivity.class, opening(id)).setup();
        FreshProcessApp.settle();
        click(c.get(), R.id.button_photo);
        Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        // The shot is written before the process ends, as a camera would while it is in front.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        Bundle state = new Bundle();
        // Saves the state into a bundle and destroys the first instance, then builds a new
        // instance from that bundle.
        c.pause().saveInstanceState(state).stop().destroy();
        PhotoNoteActivity a = Robolectric.buildActivity(PhotoNoteActivity.class, opening(id)).setup(state).get();
        FreshProcessApp.settle();
        deleteInPreview(a, 2);
        // The camera result reaches the new instance under the original request. Two stored
        // photos, minus one deleted, plus the new shot, leaves 2.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        FreshProcessApp.settle();
        assertEquals(2, stripCount(a));
        click(a, R.id.button_complete);
        FreshProcessApp.settle();
        assertEquals(2, photos(id).size());
    }

    @Test
    public void discardOnExistingNoteLeavesPhotosAsTheyWere() throws Exception {
        int id = photoNote("Trip", 2);
        // A second note whose photos must be untouched by the discard below.
        int other = photoNote("Other", 2);
        List<String> mine = photos(id);
        PhotoNoteActivity a = open(id);
        // An existing note opens in view mode with its fields locked.
        assertFalse(a.findViewById(R.id.edit_title).isEnabled());
        takePhoto(a);
        assertEquals(3, stripCount(a));
        assertTrue("a new photo unlocks the fields with edit mode", a.findViewById(R.id.edit_title).isEnabled());
        // loader 0 is still the note's own loader
        assertEquals(NotepadContract.Notes.buildNoteUri(String.valueOf(id)),
                ((CursorLoader) (Object) a.getSupportLoaderManager().getLoader(0)).getUri());
        deleteInPreview(a, 3);

        a.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        FreshProcessApp.settle();
        assertEquals(mine, photos(id));
        assertEquals(2, photos(other).size());
        assertTrue(a.isFinishing());
    }

    @Test
    public void receivesSharedImageAndImages() throws Exception {
        File one = jpeg(new File(Environment.getExternalStorageDirectory(), "Download/one.jpg"));
        Uri shared = Uri.parse("content://media/external/images/media/9");
        // The shared image is reachable only through this media uri, which MediaStoreProvider
        // resolves to the file in Download.
        MediaStoreProvider.DATA.put(shared, one.getPath());
        PhotoNoteActivity a = start(PhotoNoteActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared));
        assertEquals(1, stripCount(a));
        assertTrue(a.findViewById(R.id.edit_title).isEnabled());
        click(a, R.id.button_complete);
        FreshProcessApp.settle();
        List<String> got = photos(savedNoteId(1));
        assertEquals(1, got.size());
        assertTrue(new File(got.get(0)).length() > 0);

        // Several images shared as file uris, which need no media uri lookup.
        ArrayList<Uri> many = new ArrayList<Uri>();
        for (String n : new String[] {"a", "b"}) {
            many.add(Uri.fromFile(jpeg(new File(Environment.getExternalStorageDirectory(), "Download/" + n + ".jpg"))));
        }
        PhotoNoteActivity b = start(PhotoNoteActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, many));
        assertEquals(2, stripCount(b));
        assertTrue(b.findViewById(R.id.edit_title).isEnabled());
        click(b, R.id.button_complete);
        FreshProcessApp.settle();
        // savedNoteId picks the latest type 1 note, which is the one saved from the second share.
        got = photos(savedNoteId(1));
        assertEquals(2, got.size());
        for (String path : got) {
            assertTrue(path, new File(path).length() > 0);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Android's decoder, which reads no such file
    public void photoThatDoesNotDecodeIsKeptAsTaken() throws Exception {
        PhotoNoteActivity a = start(PhotoNoteActivity.class, new Intent());
        click(a, R.id.button_photo);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(shot);
        // Bytes that are no image format, so the decode fails.
        out.write("a format the decoder does not know".getBytes());
        out.close();
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        FreshProcessApp.settle();
        // The undecodable shot still takes a place in the strip.
        assertEquals(1, stripCount(a));
    }
}
