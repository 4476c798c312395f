/*
 * Gathers app-wide constants: logging and debug switches, numeric indices for note content types,
 * sliding-menu section ids, and folder names and defaults for attachments and backups.
 */
package com.dorlezo.notepad.model;

public class Consts {
	public static final boolean LOG_ENABLED = true;
	public static final boolean DEBUGGING = true;
	
	public static final int CONTENT_TYPE_INDEX_PHOTO = 1;
	public static final int CONTENT_TYPE_INDEX_TEXT = 2;
	public static final int CONTENT_TYPE_INDEX_BUYLIST = 3;
	public static final int CONTENT_TYPE_INDEX_AUDIO = 4;
	public static final int CONTENT_TYPE_INDEX_VIDEO = 5;
	public static final int CONTENT_TYPE_INDEX_PAINT = 6;
	
	public static final int SLIDING_MENU_CONTENT_FOLDERS = 21;
	public static final int SLIDING_MENU_CONTENT_TRASH = 22;
	public static final String ATTACHMENTS_FOLDER = "Notepad_2.0";
	/**
	 * Built from ATTACHMENTS_FOLDER, so it resolves to "backup/Notepad_2.0", and the default
	 * location below resolves to "/sdcard/Notepad_2.0".
	 */
	public static final String BACKUP_FOLDER = "backup" + "/" + ATTACHMENTS_FOLDER;
	public static final String BACKUP_DEFAULT_LOCATION = "/sdcard" + "/" + ATTACHMENTS_FOLDER;
	public static final String BACKUP_DEFAULT_TIME = "12:00";
	public static final int FREQUENCY_DAILY = 1;
	public static final int FREQUENCY_WEEKLY = 2;
	public static final String DROPBOX_ALL_NOTES_FOLDER_NAME = "All notes";

}
