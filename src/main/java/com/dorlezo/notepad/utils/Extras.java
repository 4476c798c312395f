/*
 * Holds string constants. Each value is this class's fully qualified name followed by a suffix, so
 * every value carries the same package and class prefix.
 */
package com.dorlezo.notepad.utils;

public class Extras {
    public static final String SMALL_WIDGET_ID = "com.dorlezo.notepad.utils.Extras.SMALL_WIDGET_ID";
    public static final String COLOR_TYPE = "com.dorlezo.notepad.utils.Extras.COLOR_TYPE";
    public static final String CONTENT_TYPE_ID = "com.dorlezo.notepad.utils.Extras.CONTENT_TYPE_ID";
    public static final String NOTE_INFO = "com.dorlezo.notepad.utils.Extras.NOTE_INFO";
    /**
     * The value ends in NOTE_NAME, not NOTE_TITLE, so code that matches this key by its literal
     * string must use the NOTE_NAME suffix.
     */
    public static final String NOTE_TITLE = "com.dorlezo.notepad.utils.Extras.NOTE_NAME";
    /**
     * Unlike most constants here, the EXTRA_ prefix is part of both the name and the value's
     * suffix.
     */
    public static final String EXTRA_NOTE_ID = "com.dorlezo.notepad.utils.Extras.EXTRA_NOTE_ID";
    public static final String IMPORT_FROM = "com.dorlezo.notepad.utils.Extras.IMPORT_FROM";
    public static final String BUYLIST_ITEM = "com.dorlezo.notepad.utils.Extras.BUYLIST_ITEM";
    public static final String VIDEO_URL = "com.dorlezo.notepad.utils.Extras.VIDEO_URL";
    public static final String PHOTO_URL = "com.dorlezo.notepad.utils.Extras.PHOTO_URL";
    public static final String ACTION_ITEMS = "com.dorlezo.notepad.utils.Extras.ACTION_ITEMS";
    public static final String DELETING_NOTE = "com.dorlezo.notepad.utils.Extras.DELETING_NOTE";
    public static final String POSITION = "com.dorlezo.notepad.utils.Extras.POSITION";
    public static final String LIST_POSITION = "com.dorlezo.notepad.utils.Extras.LIST_POSITION";
    public static final String NOTIFICATION_ITEM = "com.dorlezo.notepad.utils.Extras.NOTIFICATION_ITEM";
    public static final String IS_OPENED_FROM_NOTIFICATION = "com.dorlezo.notepad.utils.Extras.IS_OPENED_FROM_NOTIFICATION";
    /**
     * This value differs from NOTIFICATION_ITEM, so something stored under one key cannot be read
     * back under the other.
     */
    public static final String EXTRA_NOTIFICATION_ITEM = "com.dorlezo.notepad.utils.Extras.EXTRA_NOTIFICATION_ITEM";
    public static final String IS_OPENED_FROM_MAKE_NOTE_REMIND = "com.dorlezo.notepad.utils.Extras.IS_OPENED_FROM_MAKE_NOTE_REMIND";
    public static final String FOLDER_NAME = "com.dorlezo.notepad.utils.Extras.FOLDER_NAME";
    public static final String FOLDER_ID = "com.dorlezo.notepad.utils.Extras.FOLDER_ID";
    public static final String DROPBOX_SERVICE_TASK = "com.dorlezo.notepad.utils.Extras.DROPBOX_SERVICE_TASK";
    public static final String DELETED_PHOTOS_URIS = "com.dorlezo.notepad.utils.Extras.DELETED_PHOTOS_URIS";
    public static final String DELETED_PHOTOS_IDS = "com.dorlezo.notepad.utils.Extras.DELETED_PHOTOS_IDS";
    public static final String SEARCH_STRING = "com.dorlezo.notepad.utils.Extras.SEARCH_STRING";
    public static final String REMINDER_TIMESTAMP = "com.dorlezo.notepad.utils.Extras.REMINDER_TIMESTAMP";
    public static final String BACKUP_SERVICE_TYPE = "com.dorlezo.notepad.utils.Extras.BACKUP_SERVICE_TYPE";
    public static final String BACKUP_ACTION = "com.dorlezo.notepad.utils.Extras.BACKUP_ACTION";

}
