/*
 * Accepts any non-empty folder name; a null or empty name shows a long toast asking for a name and
 * returns false.
 */
package com.dorlezo.notepad.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.dorlezo.notepad.NotepadApp;
import com.dorlezo.notepad.R;

public class ValidationUtils {
    public static boolean isFolderNameValid(String name) {
        boolean isValid = true;
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(NotepadApp.getAppContext(), R.string.text_input_folder_name, Toast.LENGTH_LONG).show();
            isValid = false;
        }
        return isValid;
    }
}
