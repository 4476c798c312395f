package com.dorlezo.notepad.ui.notes.picture;

import com.dorlezo.notepad.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.dorlezo.notepad.NotepadApp;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.NoteBaseInfo;
import com.dorlezo.notepad.provider.NotepadContract;

import java.io.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.reflector.*;

/** Native graphics, so a saved drawing holds real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DrawJobsTest.RealGetBitmap.class)
public class DrawJobsTest {

    /** Robolectric's MediaStore getBitmap gives a blank 100x100 bitmap; run Android's, which decodes the Uri. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealGetBitmap {
        @ForType(MediaStore.Images.Media.class)
        interface Real {
            @Static @Direct Bitmap getBitmap(ContentResolver cr, Uri url);
        }
        @Implementation protected static Bitmap getBitmap(ContentResolver cr, Uri url) {
            return reflector(Real.class).getBitmap(cr, url);
        }
    }

    private static File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /** Idles the main looper until ready, giving the loaders' and tasks' threads time to finish. */
    private static void settle(BooleanSupplier ready) throws Exception {
        for (int i = 0; i < 100 && !ready.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /**
     * Opens a drawing as HomeActivity does: no extras for a new one, openNote's extras for a stored
     * one. On a device the window is attached (onAttachedToWindow) before the note loader's first
     * result can arrive, as the traversal's sync barrier holds it back; Robolectric attaches only
     * at visible(), after idling, so visible() comes first here.
     */
    private static DrawNoteActivity open(Intent intent, int noteId) throws Exception {
        intent.setClass(NotepadApp.getAppContext(), DrawNoteActivity.class);
        if (noteId > 0) {
            intent.putExtra("com.dorlezo.notepad.utils.Extras.NOTE_INFO", new NoteBaseInfo(noteId, 6, 0, 0, "", "Cat", null, 0, 0))
                    .putExtra("com.dorlezo.notepad.utils.Extras.EXTRA_NOTE_ID", noteId)
                    .putExtra("com.dorlezo.notepad.utils.Extras.FOLDER_ID", 0)
                    .putExtra("com.dorlezo.notepad.utils.Extras.REMINDER_TIMESTAMP", 0L);
        }
        MediaStoreProvider.install();
        DrawNoteActivity a = Robolectric.buildActivity(DrawNoteActivity.class, intent)
                .create().visible().start().postCreate(null).resume().get();
        settle(() -> a.findViewById(888888) != null); // the drawing's own layout is built
        return a;
    }

    /** A stored drawing "Cat": its note row and a white <id>.png. */
    private static int storedDrawing() throws Exception {
        ContentValues v = new ContentValues();
        v.put("type", 6); v.put("title", "Cat"); v.put("folder", 0); v.put("is_deleted", 0); v.put("password", "");
        int id = Integer.parseInt(NotepadApp.getAppContext().getContentResolver()
                .insert(NotepadContract.Notes.CONTENT_URI, v).getLastPathSegment());
        image("Notepad_2.0/" + id + ".png", Color.WHITE);
        return id;
    }

    /** A 200x150 picture of one colour, as a camera or another app leaves it. */
    private static File image(String name, int colour) throws Exception {
        File f = file(name);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    private static ViewGroup top(DrawNoteActivity a) {
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The bottom bar: 0 pencil/eraser, 1 colour, 2 stroke, 3 opacity, 4 undo. */
    private static void bar(DrawNoteActivity a, int i) {
        ((ViewGroup) top(a).getChildAt(top(a).getChildCount() - 1)).getChildAt(i).performClick();
    }

    private static void click(DrawNoteActivity a, int id) {
        a.getSupportActionBar().getCustomView().findViewById(id).performClick();
    }

    private static View drawView(DrawNoteActivity a) {
        View v = null;
        for (int i = 0; i < top(a).getChildCount(); i++) {
            v = top(a).getChildAt(i) instanceof DrawNoteActivity.DrawView ? top(a).getChildAt(i) : v;
        }
        return v;
    }

    /** The drawing's place on screen: below the ad row and full size, as onCreate lays it out. */
    private static String place(DrawNoteActivity a) {
        View v = drawView(a);
        return v.getTop() + " " + v.getWidth() + "x" + v.getHeight();
    }

    /** A horizontal line drawn by touch at height y. */
    private static void line(DrawNoteActivity a, float y) {
        View v = drawView(a);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 40; x <= 300; x += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 300, y, 0));
    }

    private static List<SeekBar> seekBars(View v, List<SeekBar> out) {
        if (v instanceof SeekBar) {
            out.add((SeekBar) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            seekBars(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** Sets the open dialog's seek bars (one for stroke or opacity, r, g, b for a colour) and taps OK. */
    private static void answer(int... values) throws Exception {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        List<SeekBar> bars = seekBars(d.getWindow().getDecorView(), new ArrayList<SeekBar>());
        assertEquals(values.length, bars.size());
        for (int i = 0; i < values.length; i++) {
            bars.get(i).setProgress(values[i]);
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> true);
    }

    private static void menu(DrawNoteActivity a, int textId) {
        click(a, R.id.button_owerflov);
        ViewGroup rows = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof TextView && ((TextView) row).getText().toString().equals(a.getString(textId))) {
                row.performClick();
            }
        }
    }

    /** Answers the camera (request 1) or the gallery (request 0) the drawing started. */
    private static void answerPicker(DrawNoteActivity a, int request, Intent data) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(request, started.requestCode);
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data);
        settle(() -> true);
    }

    /** Taps Complete and returns the saved drawing of the only note, after checking its row. */
    private static Bitmap complete(DrawNoteActivity a, String title) throws Exception {
        click(a, R.id.button_complete);
        assertTrue(a.isFinishing());
        Cursor c = a.getContentResolver().query(NotepadContract.Notes.CONTENT_URI, new String[]{"_id", "title", "type"},
                null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(title + ":6", c.getString(1) + ":" + c.getInt(2));
        FileInputStream in = new FileInputStream(file("Notepad_2.0/" + c.getInt(0) + ".png"));
        c.close();
        Bitmap png = BitmapFactory.decodeStream(in);
        in.close();
        return png;
    }

    private static String untitled(DrawNoteActivity a) {
        return a.getString(R.string.content_type_paints) + " 1";
    }

    /** The saved drawing's colour at (160, y) is near #rrggbb (JPEG round trips shift it a little). */
    private static void assertColour(int rgb, Bitmap png, int y) {
        int p = png.getPixel(160, y);
        assertTrue(String.format("#%06x at y=%d, not #%06x", p & 0xffffff, y, rgb),
                Math.abs(Color.red(p) - Color.red(rgb)) < 8 && Math.abs(Color.green(p) - Color.green(rgb)) < 8
                        && Math.abs(Color.blue(p) - Color.blue(rgb)) < 8);
    }

    @Test
    public void drawingJob() throws Exception {
        DrawNoteActivity a = open(new Intent(), 0);
        String place = place(a);
        assertTrue(place, drawView(a).getTop() > 0);
        menu(a, R.string.text_quickaction_note_txt_color_bg);
        answer(255, 255, 0); // background: yellow
        assertEquals(place, place(a));
        bar(a, 1);
        answer(0, 0, 255); // colour: blue
        bar(a, 2);
        answer(30); // stroke width
        line(a, 60);
        line(a, 120);
        bar(a, 4); // undo the line at 120
        line(a, 240);
        bar(a, 0); // eraser
        line(a, 240);
        bar(a, 0); // pencil
        bar(a, 3);
        answer(25); // opacity: alpha 50
        line(a, 180);
        menu(a, R.string.text_quickaction_note_txt_title);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.edit_name)).setText("Sketch");
        name.findViewById(R.id.button_ok).performClick();

        Bitmap png = complete(a, "Sketch");
        assertColour(0x3737c8, png, 60); // blue at alpha 200 on yellow
        assertColour(0x3737c8, png, 73); // 30 wide
        assertColour(0xffff00, png, 120);
        assertTrue(Color.red(png.getPixel(160, 240)) > 200);
        assertColour(0xcdcd32, png, 180); // still blue after the eraser, at alpha 50
        assertColour(0xffff00, png, 300);
    }

    // The drawing's file can't be written: the editor says so, saves no note and stays; once it can, Complete saves.
    @Test
    public void drawingThatCannotBeWrittenIsNotSaved() throws Exception {
        DrawNoteActivity a = open(new Intent(), 0);
        line(a, 100);
        File png = file("Notepad_2.0/1.png");
        assertTrue(png.mkdirs()); // the place is taken, as on a full or missing card
        click(a, R.id.button_complete);
        assertEquals(a.getString(R.string.error_file_not_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing() && a.getSupportActionBar().getCustomView().findViewById(R.id.button_complete).isShown());
        Cursor c = a.getContentResolver().query(NotepadContract.Notes.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
        assertTrue(png.delete());
        assertColour(0xff0000, complete(a, untitled(a)), 100);
    }

    @Test
    public void storedDrawingDrawsAfterEditAndSharesItsFile() throws Exception {
        int id = storedDrawing();
        DrawNoteActivity a = open(new Intent(), id);
        line(a, 100);
        assertEquals(a.getString(R.string.text_goto_edit_mode), ShadowToast.getTextOfLatestToast());
        click(a, R.id.button_edit);
        line(a, 100);
        assertColour(0xff0000, complete(a, "Cat"), 100);

        click(a, R.id.button_social);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals(Uri.fromFile(file("Notepad_2.0/" + id + ".png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void cameraPhotoBecomesTheBackground() throws Exception {
        DrawNoteActivity a = open(new Intent(), 0);
        String place = place(a);
        click(a, R.id.button_photo);
        Intent camera = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image(out.getPath().substring(file("").getPath().length()), Color.GREEN);
        answerPicker(a, 1, new Intent());
        assertEquals(place, place(a));
        assertColour(0x00ff00, complete(a, untitled(a)), 100);
    }

    @Test
    public void galleryPhotoOnAStoredDrawingCanBeDrawnOn() throws Exception {
        String cat = image("DCIM/cat.png", Color.YELLOW).getPath();
        DrawNoteActivity a = open(new Intent(), storedDrawing());
        click(a, R.id.button_gallery);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        MediaStoreProvider.DATA.put(picked, cat);
        answerPicker(a, 0, new Intent().setData(picked));
        line(a, 100);
        Bitmap png = complete(a, "Cat");
        assertColour(0xff0000, png, 100);
        assertColour(0xffff00, png, 200);
    }

    @Test
    public void sharedImageBecomesTheBackground() throws Exception {
        File shared = image("Download/shared.png", Color.MAGENTA);
        DrawNoteActivity a = open(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)), 0);
        settle(() -> !ShadowDialog.getLatestDialog().isShowing()); // copied and compressed
        assertColour(0xff00ff, complete(a, untitled(a)), 100);
    }
}
