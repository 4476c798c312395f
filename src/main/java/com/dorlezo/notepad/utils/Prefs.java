package com.dorlezo.notepad.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * One shared preferences store for the whole app. The int overloads take a string resource id
 * whose text is the key; the String overloads take the key itself. Writes are committed at once.
 */
public class Prefs {

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBooleanProperty(Context context, int keyResId) {
        return getBooleanProperty(context, keyResId, false);
    }

    public static boolean getBooleanProperty(Context context, int keyResId, boolean defValue) {
        return getPrefs(context).getBoolean(context.getString(keyResId), defValue);
    }

    public static void setBooleanProperty(Context context, int keyResId, boolean value) {
        getPrefs(context).edit().putBoolean(context.getString(keyResId), value).commit();
    }

    /**
     * 0 when unset; callers read 0 as "not set yet".
     */
    public static int getIntProperty(Context context, int keyResId) {
        return getPrefs(context).getInt(context.getString(keyResId), 0);
    }

    public static void setIntProperty(Context context, int keyResId, int value) {
        getPrefs(context).edit().putInt(context.getString(keyResId), value).commit();
    }

    public static long getLongProperty(Context context, int keyResId) {
        return getPrefs(context).getLong(context.getString(keyResId), 0);
    }

    public static void setLongProperty(Context context, int keyResId, long value) {
        getPrefs(context).edit().putLong(context.getString(keyResId), value).commit();
    }

    /**
     * "" when unset, because some callers use the value without a null check.
     */
    public static String getStringProperty(Context context, int keyResId) {
        return getPrefs(context).getString(context.getString(keyResId), "");
    }

    public static void setStringProperty(Context context, int keyResId, String value) {
        getPrefs(context).edit().putString(context.getString(keyResId), value).commit();
    }

    /**
     * null when unset; the Dropbox keys rely on that to mean "not linked".
     */
    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }
}
