/*
 * Static display helpers. They map a content type to its list image, format a timestamp as an
 * "HH:MM" time or a "DD.MM.YYYY" date through a zero-padding helper, and look up a content URI's
 * file path in the media store. They also provide an input filter that blocks edits to a decimal
 * field that would exceed the set digit counts. The static helpers share no state; only the filter
 * keeps its two limits.
 */
package com.dorlezo.notepad.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;

import com.dorlezo.notepad.NotepadApp;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.Consts;

import java.util.Date;
import java.util.regex.Pattern;

public class UiUtils {

    /**
     * Returns 0 when the id matches none of the six content types.
     */
    public static int getContentTypeImageId(int id) {
        int imageId = 0;
        switch (id) {
            case Consts.CONTENT_TYPE_INDEX_TEXT: {
                imageId = R.drawable.image_text;
                break;
            }
            case Consts.CONTENT_TYPE_INDEX_BUYLIST: {
                imageId = R.drawable.image_buylist;
                break;
            }
            case Consts.CONTENT_TYPE_INDEX_PHOTO: {
                imageId = R.drawable.image_photo;
                break;
            }
            case Consts.CONTENT_TYPE_INDEX_AUDIO: {
                imageId = R.drawable.image_audio;
                break;
            }
            case Consts.CONTENT_TYPE_INDEX_VIDEO: {
                imageId = R.drawable.image_video;
                break;
            }
            case Consts.CONTENT_TYPE_INDEX_PAINT: {
                imageId = R.drawable.image_paint;
                break;
            }
        }
        return imageId;
    }

    /**
     * Date's getters read the fields in the device's default time zone. For example, 9:07 formats
     * as "09:07".
     */
    public static String getCreationTimeStr(long creationTime) {
        StringBuffer buffer = new StringBuffer();
        Date date = new Date(creationTime);
        String hours = getStringWithZero(date.getHours());
        String minutes = getStringWithZero(date.getMinutes());
        buffer.append(hours).append(":").append(minutes);

        return buffer.toString();
    }

    public static String getCreationDateStr(long creationTime) {
        StringBuffer buffer = new StringBuffer();
        Date date = new Date(creationTime);
        String day = getStringWithZero(date.getDate());
        // Date months are zero-based and years count from 1900, hence the +1 and +1900. For
        // example, 3 March 2021 gives "03.03.2021".
        String month = getStringWithZero(date.getMonth()+1);
        buffer.append(day).append(".").append(month).append(".").append(date.getYear()+1900);

        return buffer.toString();
    }

    /**
     * Pads only values from 0 to 9, so 7 gives "07" and 12 stays "12".
     */
    private static String getStringWithZero(int i) {
        return i > 9 ? String.valueOf(i) : "0".concat(String.valueOf(i));
    }

    /**
     * Keeps the colour's hue, saturation and value and replaces only its alpha with the given
     * opacity (0 to 255).
     */
    private int getReducedOpacityColor(int aColor, int opacity) {
        float[] hsv = new float[3];
        Color.colorToHSV(aColor, hsv);

        return Color.HSVToColor(opacity, hsv);
    }

    /**
     * Judges each edit by the whole text the field would hold afterwards, not by the inserted
     * characters alone, so pasting or deleting in the middle is checked too.
     */
    public static class DecimalDigitsInputFilter implements InputFilter {
        int digitsBeforeZero;
        int digitsAfterZero;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            this.digitsBeforeZero = digitsBeforeZero;
            this.digitsAfterZero = digitsAfterZero;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String regex = getPattern(digitsBeforeZero, digitsAfterZero);
            // The candidate text is the field's current text with dstart..dend replaced by the new
            // input, as the field would hold it.
            String checkedText = new StringBuilder(dest.toString()).replace(dstart, dend,
                    source.subSequence(start, end).toString()).toString();
            // Under the InputFilter contract, returning "" discards the proposed change and
            // returning null accepts it unchanged.
            if (!Pattern.matches(regex, checkedText))
                return "";
            return null;
        }

        // Limits the count of digits before and after the decimal point
        private String getPattern(int digitsBeforeZero, int digitsAfterZero) {
            // Three alternatives: up to N digits (possessive) with an optional point and up to M
            // digits, an empty string, or a lone point. With (3, 2), "123.45", "." and "" match,
            // but "1234" and "12.345" do not.
            return "[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?";
        }

    }

    /**
     * Reads the DATA column of the first row the query returns, or null without one.
     */
    public static String getFilePathFromUri(Uri contentUri) {
        // Asks only for the DATA column, which holds the stored file path.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        ContentResolver contentResolver = NotepadApp.getAppContext().getContentResolver();
        Cursor cursor = contentResolver.query(contentUri, filePathColumn, null, null, null);
        // The finally block closes the cursor on each return path, including the early null
        // returns.
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // getColumnIndex gives -1 when the provider lacks the column, and that case yields
            // null.
            return columnIndex < 0 ? null : cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
