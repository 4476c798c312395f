/*
 * Robolectric test that the package's launch intent resolves to HomeActivity. It then builds
 * HomeActivity from that same intent and checks the screen: the list has an adapter, the action
 * bar's custom view holds the main button, and the sliding menu has eight rows. Their flattened
 * text must contain every content type, the all-folders text and the trash text, and toggling the
 * menu must show it.
 */
package com.dorlezo.notepad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlezo.notepad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsHomeWithListActionBarAndMenu() throws Exception {
        // The intent comes from the package manager, so the check follows the manifest's launcher
        // entry instead of naming an activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dorlezo.notepad");
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        assertEquals(HomeActivity.class, launcher);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // Runs the work posted during setup so the adapter and menu rows exist before they are
        // inspected.
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) home.findViewById(android.R.id.list);
        assertNotNull(list.getAdapter());
        assertNotNull(home.getSupportActionBar().getCustomView().findViewById(R.id.layout_main_button));

        LinearLayout menu = (LinearLayout) home.findViewById(R.id.layout_contents);
        assertEquals(8, menu.getChildCount());
        String[] types = home.getResources().getStringArray(R.array.content_types);
        // Each row's text is followed by "|", and the joined string is also the failure message at
        // 47, so a missing type prints what the menu did hold.
        String menuText = "";
        for (int i = 0; i < menu.getChildCount(); i++) {
            menuText += collectText(menu.getChildAt(i)) + "|";
        }
        // Only containment is checked, so row order does not matter, while 40 still pins the row
        // count at eight.
        for (String type : types) {
            assertTrue(menuText, menuText.contains(type));
        }
        assertTrue(menuText.contains(home.getString(R.string.text_all_folders)));
        assertTrue(menuText.contains(home.getString(R.string.text_trash)));
        home.getSlidingMenu().toggle();
        assertTrue(home.getSlidingMenu().isBehindShowing());
    }

    /**
     * Depth-first collection of TextView text, each piece followed by a space. A TextView's
     * children are not visited, and a view that is neither a TextView nor a ViewGroup yields "".
     * For example, a row holding an icon and a TextView "Trash" gives "Trash ".
     */
    private static String collectText(android.view.View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString() + " ";
        }
        String s = "";
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                s += collectText(g.getChildAt(i));
            }
        }
        return s;
    }
}
