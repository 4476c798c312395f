/*
 * Asks the home screen launcher to add a shortcut that opens one note. The note's type id drives
 * two parallel lookups: one picks the activity class that opens that kind of note, and the other
 * picks the shortcut's drawable icon. Both lookups switch over the same six content type
 * constants. The note's id, folder id and reminder time travel as extras on the inner intent,
 * which the outer install intent wraps together with the title and icon.
 */
package com.dorlezo.notepad.utils;

import android.content.Context;
import android.content.Intent;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.Consts;
import com.dorlezo.notepad.model.NoteBaseInfo;
import com.dorlezo.notepad.ui.notes.audio.AudioNoteActivity;
import com.dorlezo.notepad.ui.notes.buylist.BuylistActivity;
import com.dorlezo.notepad.ui.notes.photo.PhotoNoteActivity;
import com.dorlezo.notepad.ui.notes.picture.DrawNoteActivity;
import com.dorlezo.notepad.ui.notes.text.TextNoteActivity;
import com.dorlezo.notepad.ui.notes.video.VideoNoteActivity;

public class ShortcutHelper {

    // Asks the launcher to place a home screen shortcut that opens the given note
    public static void installShortcut(Context context, NoteBaseInfo noteBaseInfo) {
        // The application context is used to build the component, resolve the icon resource and
        // send the broadcast, so all three refer to the app's own package.
        Context appContext = context.getApplicationContext();
        // An id outside the six known types makes the lookup return a null class here.
        Intent shortcutIntent = new Intent(appContext, getNoteClassByTypeId(noteBaseInfo.getTypeId()));
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.putExtra(Extras.EXTRA_NOTE_ID, noteBaseInfo.getNoteId());
        shortcutIntent.putExtra(Extras.FOLDER_ID, noteBaseInfo.getFolderId());
        // Every shortcut sets this flag to true, so the note activity gets the same flag a
        // notification would set.
        shortcutIntent.putExtra(Extras.IS_OPENED_FROM_NOTIFICATION, true);
        shortcutIntent.putExtra(Extras.REMINDER_TIMESTAMP, noteBaseInfo.getReminderTime());
        // The outer intent is the install request itself. It carries the inner launch intent, the
        // note title as the shortcut label, and the icon resource.
        Intent shortcutInstallIntent = new Intent();
        shortcutInstallIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        shortcutInstallIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, noteBaseInfo.getTitle());
        shortcutInstallIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(appContext, getIconIdByTypeId(noteBaseInfo.getTypeId())));
        // The request goes out as a plain broadcast with this launcher action rather than a direct
        // call, so whether a shortcut appears depends on the launcher that receives it.
        shortcutInstallIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        appContext.sendBroadcast(shortcutInstallIntent);
    }

    /**
     * Maps a content type constant to the activity for that note kind. It returns null for any id
     * not matched by one of the six cases.
     */
    private static Class getNoteClassByTypeId(int id) {
        Class clazz = null;
        switch (id) {
            case Consts.CONTENT_TYPE_INDEX_PHOTO:
                clazz = PhotoNoteActivity.class;
                break;
            case Consts.CONTENT_TYPE_INDEX_TEXT:
                clazz = TextNoteActivity.class;
                break;
            case Consts.CONTENT_TYPE_INDEX_BUYLIST:
                clazz = BuylistActivity.class;
                break;
            case Consts.CONTENT_TYPE_INDEX_AUDIO:
                clazz = AudioNoteActivity.class;
                break;
            case Consts.CONTENT_TYPE_INDEX_VIDEO:
                clazz = VideoNoteActivity.class;
                break;
            case Consts.CONTENT_TYPE_INDEX_PAINT:
                clazz = DrawNoteActivity.class;
                break;
        }
        return clazz;
    }

    /**
     * Uses the same six type constants as the class lookup but returns shortcut drawables. It
     * returns 0 for any other id.
     */
    private static int getIconIdByTypeId(int id) {
        int iconId = 0;
        switch (id) {
            case Consts.CONTENT_TYPE_INDEX_PHOTO:
                iconId = R.drawable.image_shortcut_photo;
                break;
            case Consts.CONTENT_TYPE_INDEX_TEXT:
                iconId = R.drawable.image_shortcut_text;
                break;
            case Consts.CONTENT_TYPE_INDEX_BUYLIST:
                iconId = R.drawable.image_shortcut_buylist;
                break;
            case Consts.CONTENT_TYPE_INDEX_AUDIO:
                iconId = R.drawable.image_shortcut_audio;
                break;
            case Consts.CONTENT_TYPE_INDEX_VIDEO:
                iconId = R.drawable.image_shortcut_video;
                break;
            case Consts.CONTENT_TYPE_INDEX_PAINT:
                iconId = R.drawable.image_shortcut_paint;
                break;
        }
        return iconId;
    }
}
