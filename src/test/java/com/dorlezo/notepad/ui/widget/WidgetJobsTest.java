/*
 * Checks the app's two home-screen widgets under Robolectric. Each of the big widget's six buttons
 * starts its screen with no extras. A small widget opens a type chooser until a type is picked for
 * it, and after that it opens that note screen while other small widgets stay unassigned. Widgets
 * are created through ShadowAppWidgetManager and brought up with an APPWIDGET_UPDATE broadcast.
 * They are clicked on the views the shadow keeps, and each click returns the next activity the
 * application was asked to start.
 */
package com.dorlezo.notepad.ui.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.ui.HomeActivity;
import com.dorlezo.notepad.ui.notes.audio.AudioNoteActivity;
import com.dorlezo.notepad.ui.notes.buylist.BuylistActivity;
import com.dorlezo.notepad.ui.notes.photo.PhotoNoteActivity;
import com.dorlezo.notepad.ui.notes.text.TextNoteActivity;
import com.dorlezo.notepad.ui.notes.video.VideoNoteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    private Application app;
    /**
     * Shadow of the app's AppWidgetManager; it creates widgets and holds each widget's inflated
     * view for clicks and text reads.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** The host sends APPWIDGET_UPDATE for the new widgets, as Android does after placing them. */
    private void update(int... ids) {
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        // Broadcasts are delivered on the main looper, so idling it lets the widget provider apply
        // its update before the test reads the views.
        ShadowLooper.idleMainLooper();
    }

    private Intent click(int widgetId, int viewId) {
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        // The click's pending intent is delivered on the main looper. getNextStartedActivity then
        // removes and returns the oldest recorded start, or null if there is none, which fails the
        // caller's next dereference.
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    private String caption(int widgetId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.text_caption)).getText().toString();
    }

    @Test
    public void job6BigWidgetButtonsOpenTheirScreens() {
        // createWidget also inflates the given layout as the widget's view, which update then
        // fills.
        int id = widgets.createWidget(NotepadWidget.class, R.layout.widget);
        update(id);
        int[] buttons = {R.id.button_home, R.id.button_text, R.id.button_photo, R.id.button_video, R.id.button_audio, R.id.button_buylist};
        Class<?>[] screens = {HomeActivity.class, TextNoteActivity.class, PhotoNoteActivity.class,
                VideoNoteActivity.class, AudioNoteActivity.class, BuylistActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Intent started = click(id, buttons[i]);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The buttons carry no extras at all, so each screen is opened with nothing to load.
            assertNull(started.getExtras());
        }
    }

    @Test
    public void job7SmallWidgetKeepsTheTypeChosenForIt() {
        // Two small widgets, so the second can show that choosing a type for one leaves the other
        // untouched.
        int[] ids = widgets.createWidgets(NotepadWidgetSmall.class, R.layout.widget_small, 2);
        update(ids);
        // An unassigned small widget shows the app name as its caption.
        assertEquals(app.getString(R.string.app_name), caption(ids[0]));

        Intent chooser = click(ids[0], R.id.image_note);
        assertEquals(WidgetTypeChooserActivity.class.getName(), chooser.getComponent().getClassName());
        // Built from the very intent the widget sent, so the chooser receives whatever that intent
        // carries about which widget asked.
        WidgetTypeChooserActivity activity = Robolectric.buildActivity(WidgetTypeChooserActivity.class, chooser).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_content_types);
        // Six content types are offered, and position 2 is the buy-list type, which is then
        // clicked with position and id 2.
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(app.getString(R.string.content_type_buyings), ((TextView) row.findViewById(R.id.text_content_name)).getText().toString());
        list.performItemClick(row, 2, 2);
        ShadowLooper.idleMainLooper();
        // Picking a type finishes the chooser.
        assertTrue(activity.isFinishing());

        // The widget now shows the chosen type as its caption and opens BuylistActivity directly
        // instead of the chooser.
        assertEquals(app.getString(R.string.content_type_buyings), caption(ids[0]));
        Intent open = click(ids[0], R.id.image_note);
        assertEquals(BuylistActivity.class.getName(), open.getComponent().getClassName());
        // The other widget is still unassigned.
        assertEquals(app.getString(R.string.app_name), caption(ids[1]));
        assertEquals(WidgetTypeChooserActivity.class.getName(), click(ids[1], R.id.image_note).getComponent().getClassName());
    }
}
