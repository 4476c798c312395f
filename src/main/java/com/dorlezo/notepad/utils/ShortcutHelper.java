package com.dorlezo.notepad.utils;

import android.content.Context;
import android.content.Intent;

import com.dorlezo.notepad.R;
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
        Context appContext = context.getApplicationContext();
        // The application context supplies the package for both the target activity and, through
        // fromContext, the icon resource.
        Intent shortcutIntent = new Intent(appContext, getNoteClassByTypeId(noteBaseInfo.getTypeId()));
        shortcutIntent.setAction("android.intent.action.MAIN");
        // Placed shortcuts keep these extras, so the key strings and value types must stay
        // unchanged for shortcuts already on the home screen.
        shortcutIntent.putExtra("com.dorlezo.notepad.utils.Extras.EXTRA_NOTE_ID", noteBaseInfo.getNoteId());
        shortcutIntent.putExtra("com.dorlezo.notepad.utils.Extras.FOLDER_ID", noteBaseInfo.getFolderId());
        shortcutIntent.putExtra("com.dorlezo.notepad.utils.Extras.IS_OPENED_FROM_NOTIFICATION", true);
        shortcutIntent.putExtra("com.dorlezo.notepad.utils.Extras.REMINDER_TIMESTAMP", noteBaseInfo.getReminderTime());
        Intent shortcutInstallIntent = new Intent();
        shortcutInstallIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        shortcutInstallIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, noteBaseInfo.getTitle());
        shortcutInstallIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(appContext, getIconIdByTypeId(noteBaseInfo.getTypeId())));
        // Only a launcher that handles this broadcast creates the shortcut. sendBroadcast gives no
        // result, so failure goes unseen.
        shortcutInstallIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        appContext.sendBroadcast(shortcutInstallIntent);
    }

    /**
     * Type ids 1 to 6 must stay in step with getIconIdByTypeId and UiUtils.getContentTypeImageId.
     * Any other id returns null.
     */
    private static Class getNoteClassByTypeId(int id) {
        Class clazz = null;
        switch (id) {
            case 1:
                clazz = PhotoNoteActivity.class;
                break;
            case 2:
                clazz = TextNoteActivity.class;
                break;
            case 3:
                clazz = BuylistActivity.class;
                break;
            case 4:
                clazz = AudioNoteActivity.class;
                break;
            case 5:
                clazz = VideoNoteActivity.class;
                break;
            case 6:
                clazz = DrawNoteActivity.class;
                break;
        }
        return clazz;
    }

    /**
     * Uses the same type ids as getNoteClassByTypeId. Any other id returns 0.
     */
    private static int getIconIdByTypeId(int id) {
        int iconId = 0;
        switch (id) {
            case 1:
                iconId = R.drawable.image_shortcut_photo;
                break;
            case 2:
                iconId = R.drawable.image_shortcut_text;
                break;
            case 3:
                iconId = R.drawable.image_shortcut_buylist;
                break;
            case 4:
                iconId = R.drawable.image_shortcut_audio;
                break;
            case 5:
                iconId = R.drawable.image_shortcut_video;
                break;
            case 6:
                iconId = R.drawable.image_shortcut_paint;
                break;
        }
        return iconId;
    }
}
