/*
 * Exports the notes, attachments, reminders, folders and buy-list tables as JSON in a zipped text
 * file on external storage, with the attachment files zipped alongside, and imports them back.
 * onStart reads prefs and extras into fields, then starts a worker thread, and results go to an
 * optional ResultReceiver as the RESULT_CODE constants. The two table arrays are parallel: index i
 * pairs a content URI with its projection, and both export and import walk them in that order.
 * Import keeps each row's _id by inserting placeholder rows, overwriting them by id and deleting
 * the rest.
 */
package com.dorlezo.notepad.service;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorlezo.notepad.NotepadApp;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.ui.BaseNotesCursorAdapter;
import com.dorlezo.notepad.ui.folders.FoldersCursorAdapter;
import com.dorlezo.notepad.ui.notes.buylist.BuylistArrayAdapter;
import com.dorlezo.notepad.ui.notes.photo.PhotosPagerAdapter;
import com.dorlezo.notepad.utils.Compress;
import com.dorlezo.notepad.utils.DbxAccountManager;
import com.dorlezo.notepad.utils.Decompress;
import com.dorlezo.notepad.utils.DropboxDecompress;
import com.dorlezo.notepad.utils.Extras;
import com.dorlezo.notepad.utils.Prefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupService extends Service {

	/**
	 * Values read from the Extras.BACKUP_ACTION extra; any other value only shows an
	 * unsupported-operation Toast.
	 */
	public static final int ACTION_EXPORT = 1;
	public static final int ACTION_IMPORT = 2;

	/**
	 * Sent through mResultReceiver with a null Bundle, so no detail of a failure is passed on.
	 */
	public static final int RESULT_CODE_EXPORT_SUCCESS = 1;
	public static final int RESULT_CODE_IMPORT_SUCCESS = 2;
	public static final int RESULT_CODE_EXPORT_ERROR = 3;
	public static final int RESULT_CODE_IMPORT_ERROR = 4;

	/**
	 * Values of the Extras.IMPORT_FROM extra; only IMPORT_FROM_SDCARD leads startImport to restore
	 * anything.
	 */
	public static final int IMPORT_FROM_SDCARD = 1;
	public static final int IMPORT_FROM_DROPBOX = 2;

	public static final String RESULT_RECEIVER = "com.dorlezo.notepad.service.RESULT_RECEIVER";

	/**
	 * Note type ids, as strings; notes rows whose type is not listed are left out of the export.
	 */
	private ArrayList<String> mContentTypesToExport;

	/**
	 * Parallel to mBackupTablesProjections; the last path segment of each URI is that table's key
	 * in the backup JSON.
	 */
	private Uri[] mBackupTablesUris = new Uri[] {
			NotepadContract.Notes.CONTENT_URI,
			NotepadContract.Attachments.CONTENT_URI,
			NotepadContract.Reminders.CONTENT_URI,
			NotepadContract.Folders.CONTENT_URI,
			NotepadContract.BuylistItems.CONTENT_URI };

	private String[][] mBackupTablesProjections = new String[][] {
			BaseNotesCursorAdapter.AllNotesQuery.PROJECTION,
			PhotosPagerAdapter.AttachmentsQuery.PROJECTION,
			BaseNotesCursorAdapter.RemindersQuery.PROJECTION,
			FoldersCursorAdapter.FoldersQuery.PROJECTION,
			BuylistArrayAdapter.BuylistQuery.PROJECTION };

	private int mAction;

	/**
	 * Null when the caller passed none, and every send checks for that.
	 */
	private ResultReceiver mResultReceiver;

	private int mImportFrom;
	
	/**
	 * mDoSdcardSync gates each zip an export writes.
	 */
	private boolean mDoSdcardSync;
	private boolean mWifiOnly;

	private static String BACKUP_URL = "Notes.bkp";
	/**
	 * mZipUrl and mAttachmentsZipUrl are the two archives in the backup folder; export writes them
	 * and an SD card import reads them.
	 */
	private String mFileUrl;
	private String mZipUrl;
	private String mBackupFolderUrl;
	
	private String mAttachmentsFolder;
	private String mAttachmentsZipUrl;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is only started.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent == null) {
			stopSelf();
		} else {
			mDoSdcardSync = Prefs.getBooleanProperty(this,
					R.string.pref_backup_sdcard);
			mWifiOnly = Prefs.getBooleanProperty(this,
					R.string.pref_sync_wifi_only);
			// A value such as "[1, 3]" loses its brackets and spaces and splits into "1" and "3".
			String[] noteTypes = Prefs.getStringProperty(this,
					R.string.pref_sync_note_types).replace("]", "")
					.replace("[", "").replace(" ", "").split(",");
			mContentTypesToExport = new ArrayList<String>(Arrays.asList(noteTypes));
			
			mBackupFolderUrl = Environment.getExternalStorageDirectory() + "/backup/Notepad_2.0/";
			
			// Both folders are created up front so export and import can write into them.
			File backupFolder = new File(mBackupFolderUrl);
			if (!backupFolder.exists()) {
				backupFolder.mkdirs();
			}
			
			mAttachmentsFolder = Environment.getExternalStorageDirectory() +  "/Notepad_2.0/";
			
			File attachFolder = new File(mAttachmentsFolder);
			if(!attachFolder.exists()) {
				attachFolder.mkdirs();
			}
			
			mZipUrl = Environment.getExternalStorageDirectory() + "/backup/Notepad_2.0/Backup.zip";
			mAttachmentsZipUrl = Environment.getExternalStorageDirectory() + "/backup/Notepad_2.0/Attachments.zip";
			Bundle extras = intent.getExtras();
			// A missing int extra reads as 0, which matches no action and no import source.
			mAction = extras.getInt(Extras.BACKUP_ACTION);
			mResultReceiver = extras.getParcelable(RESULT_RECEIVER);
			mImportFrom = extras.getInt(Extras.IMPORT_FROM);
			super.onStart(intent, startId);

			// The work runs on a thread of its own, off the main thread. The Toasts are shown here, on
			// the main thread, whose looper serves them.
			switch (mAction) {
			case ACTION_EXPORT:
				Toast.makeText(this, R.string.text_backup_export_started,
						Toast.LENGTH_LONG).show();
				new ExportThread().start();
				break;
			case ACTION_IMPORT:
				new ImportThread().start();
				break;
			default:
				Toast.makeText(this, "Unsupported backup operation",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	/**
	 * The worker threads read the service's fields, so they use whatever the latest onStart set.
	 */
	private class ExportThread extends Thread {
		@Override
		public void run() {
			startExport();
		}
	}

	private class ImportThread extends Thread {
		@Override
		public void run() {
			startImport();
		}
	}

	private void startExport() {
		// One key per table, each holding an array of row objects, is built before any file is
		// written.
		JSONObject backup = new JSONObject();

		for (int i = 0; i < mBackupTablesUris.length; i++) {
			Cursor cursor = getContentResolver().query(mBackupTablesUris[i],
					mBackupTablesProjections[i], null, null, null);
			appendBackup(backup, cursor,
					getTableName(mBackupTablesUris[i].toString()),
					mBackupTablesProjections[i]);
			cursor.close();
		}

		try {
			// Any exception from writing Backup.txt, zipping or the attachments step becomes
			// RESULT_CODE_EXPORT_ERROR.
			saveBackup(backup.toString());

			// attachments are saved after the tables
			saveAttachments();

			if (mResultReceiver != null) {
				mResultReceiver.send(RESULT_CODE_EXPORT_SUCCESS, null);
			}
		} catch (Exception e) {
			if (mResultReceiver != null) {
				mResultReceiver.send(RESULT_CODE_EXPORT_ERROR, null);
			}
		}
	}
	
	private void saveAttachments() {
		File attachFolder = new File(mAttachmentsFolder);
		// Builds absolute paths for every entry directly in the attachments folder; they are
		// zipped into Attachments.zip only when the SD card pref is on.
		String[] attachmentsList = attachFolder.list();
		for (int i = 0; i < attachmentsList.length; i++) {
			attachmentsList[i] = Environment.getExternalStorageDirectory() +  "/Notepad_2.0/" + attachmentsList[i];
		}
		
		if(mDoSdcardSync){
			Compress c = new Compress(attachmentsList, mAttachmentsZipUrl);
			c.zip();
		}
		
	}
	
	private void unzipAttachments() {
		// For an SD card source, Attachments.zip in the backup folder is unpacked into the
		// attachments folder.
		if(mImportFrom == IMPORT_FROM_SDCARD) {
			Decompress d = new Decompress(mAttachmentsZipUrl, mAttachmentsFolder);
			d.unzipAttachments();
		} else if (mImportFrom == IMPORT_FROM_DROPBOX) {
			// With no linked account nothing is downloaded and this branch sends no result.
			if (DbxAccountManager.getInstance(this).hasLinkedAccount()) {
				DbxAccountManager.getInstance(this).downloadFile("Attachments.zip", new DbxAccountManager.DropboxDownloadFinishListener() {
					// This branch reports its own success or error once the download has finished.
					public void onDropboxDownloadFinished(String fileUrl){
						try {
							DropboxDecompress dDec = new DropboxDecompress(BackupService.this, "Attachments.zip", mAttachmentsFolder);
							dDec.unzipAttachments();
							if (mResultReceiver != null) {
								mResultReceiver.send(RESULT_CODE_IMPORT_SUCCESS, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (mResultReceiver != null) {
								mResultReceiver.send(RESULT_CODE_IMPORT_ERROR, null);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Order: extract and parse Backup.txt, clear the tables, empty the attachments folder, refill,
	 * then restore attachments. Any exception is reported as an import error, and one before the
	 * clearing leaves the data as it was. A Dropbox source has no backup fetched here, so it is
	 * reported as an import error.
	 */
	private void startImport() {
		if (mImportFrom == IMPORT_FROM_DROPBOX
				|| mImportFrom == IMPORT_FROM_SDCARD) {
			if (mImportFrom == IMPORT_FROM_SDCARD) {
				try {

					File backupFile = unzipBackupFile();
					// The text file is deleted as soon as it is read, whether or not it then
					// parses.
					JSONObject backup = new JSONObject(readAndDeleteBackupFile(backupFile));
					clearDatabase();
					// Removes the current attachment files before unzipAttachments refills the
					// folder.
					deleteAppFolder();
					
						fillDatabase(backup);
					
					unzipAttachments();
					if (mResultReceiver != null) {
						mResultReceiver.send(RESULT_CODE_IMPORT_SUCCESS, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (mResultReceiver != null) {
						mResultReceiver.send(RESULT_CODE_IMPORT_ERROR, null);
					}
				}
			} else if (mResultReceiver != null) {
				mResultReceiver.send(RESULT_CODE_IMPORT_ERROR, null);
			}

		} else {
			if (mResultReceiver != null) {
				mResultReceiver.send(RESULT_CODE_IMPORT_ERROR, null);
			}
		}
	}

	private void clearDatabase() {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (Uri uri : mBackupTablesUris) {
			// For each table a delete of the table is followed by a delete on the SQLITE_SEQUENCE
			// path, so five tables give ten operations, applied as one batch.
			ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
			operations.add(builder.build());

			builder = ContentProviderOperation.newDelete(NotepadContract.BASE_CONTENT_URI.buildUpon().appendPath("SQLITE_SEQUENCE").build());
			operations.add(builder.build());
		}
		NotepadApp.applyOperations(operations);
	}

	private void fillDatabase(JSONObject backupObj) throws JSONException {
		if (backupObj != null) {
			for (int i = 0; i < mBackupTablesUris.length; i++) {
				Uri uri = mBackupTablesUris[i];
				String[] projection = mBackupTablesProjections[i];
				String tableName = getTableName(uri.toString());
				// A backup without this table's key throws JSONException here, after the tables
				// were cleared, and startImport reports an import error.
				JSONArray table = backupObj.getJSONArray(tableName);
				// An empty array leaves the table empty, as clearDatabase left it.
				if (table.length() > 0) {
					JSONObject row = table.getJSONObject(0);
					Iterator<String> iterator = row.keys();
					// The placeholder column is any key of the first row other than _id or
					// note_id, so the inserts set a field that was exported for this table.
					if (iterator.hasNext()) {
						// get element to identify table fields
						String randomColumnName = iterator.next();
						// need to get another column not '_id' 
						if (randomColumnName.equalsIgnoreCase("_id")) {
							randomColumnName = iterator.next();
						}
						
						// need to get another column not 'note_id'
						if (randomColumnName.equalsIgnoreCase("note_id")) {
							randomColumnName = iterator.next();
						}
						
						HashMap<Integer, ContentValues> contents = getContentValues(table);
						if(tableName.equals("attachments")) {
							toString();
						}
						// Example: ids 2 and 5 give maxId 5, so six placeholder rows are inserted,
						// rows 2 and 5 are overwritten with their values, and rows 1, 3, 4 and 6
						// are deleted. This relies on the new rows taking ids from 1 upward after
						// the sequence delete.
						int maxId = getMaxId(contents);
						insertEmptyRows(uri, randomColumnName, maxId+1);
						updateRows(uri, contents);
						deleteOddRows(uri, contents);
					}
				}
			}
			// Reminders are set up again only after every table is refilled.
			recreateReminders();
		}
	}
	
	// starts the service that sets up all reminders again
	private void recreateReminders() {
		Intent intent = new Intent(this, UpdateNotificationsService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(intent);
	}

	private HashMap<Integer, ContentValues> getContentValues(JSONArray table)
			throws JSONException {

		HashMap<Integer, ContentValues> contents = new HashMap<Integer, ContentValues>();
		for (int i = 0; i < table.length(); i++) {
			JSONObject row = table.getJSONObject(i);
			Iterator<String> iterator = row.keys();
			ContentValues values = new ContentValues();
			// A row without _id is filed under 0, and rows sharing an _id keep only the last one,
			// since the map entry is replaced.
			int id = 0;
			while (iterator.hasNext()) {
				String column = iterator.next();
				// Every value is stored as its string form, whatever its JSON type.
				String field = row.getString(column);
				if (column.equalsIgnoreCase("_id")) {
					id = Integer.valueOf(field);
				} else {
					values.put(column, field);
				}
			}
			contents.put(id, values);
		}

		return contents;
	}

	private void insertEmptyRows(Uri uri, String randomColumnName, int count) {
		for (int i = 0; i < count; i++) {
			ContentValues fakeValues = new ContentValues();
			fakeValues.put(randomColumnName, "999"); // content is just a trash,
														// will be overwritten later
			getContentResolver().insert(uri, fakeValues);
		}
	}

	private void updateRows(Uri uri, HashMap<Integer, ContentValues> contents) {
		// Updates one row per backed-up id; a key with no matching row updates nothing.
		Integer[] keys = contents.keySet().toArray(
				new Integer[contents.keySet().size()]);
		for (Integer key : keys) {
			getContentResolver().update(uri, contents.get(key), "_id=?",
					new String[] { String.valueOf(key) });
		}
	}

	private void deleteOddRows(Uri uri, HashMap<Integer, ContentValues> contents) {
		Integer[] keys = contents.keySet().toArray(
				new Integer[contents.keySet().size()]);
		// Removes every placeholder whose _id is not a backed-up id.
		getContentResolver().delete(uri,
				"_id NOT IN (" + getKeysString(keys) + ")", null);
	}

	/**
	 * Example: keys 2 and 5 give "'2','5'"; map order does not matter to the NOT IN test.
	 */
	private String getKeysString(Integer[] keys) {
		String result = "";
		for (Integer key : keys) {
			if (!TextUtils.isEmpty(result)) {
				result += ",";
			}
			result += "'" + String.valueOf(key) + "'";
		}

		return result;
	}

	/**
	 * Sorts the ids and returns the largest; fillDatabase calls it only for a non-empty table, so
	 * the array has an element.
	 */
	private int getMaxId(HashMap<Integer, ContentValues> contents) {
		Integer[] keys = contents.keySet().toArray(
				new Integer[contents.keySet().size()]);
		Arrays.sort(keys);
		return keys[keys.length - 1];
	}

	private File unzipBackupFile() {
		if (mImportFrom == IMPORT_FROM_SDCARD) {
			Decompress d = new Decompress(mZipUrl, mBackupFolderUrl);
			d.unzipBackup();
		}
		// The path is returned even when nothing was unpacked; an absent file then reads as empty
		// text.
		return new File(mBackupFolderUrl + "/" + "Backup.txt");
	}

	private String readAndDeleteBackupFile(File backupFile) {
		StringBuilder text = new StringBuilder();

		try {
			// An IOException is swallowed, so a missing or unreadable file yields empty or partial
			// text, and new JSONObject rejects empty text in startImport before any clearing.
			BufferedReader br = new BufferedReader(new FileReader(backupFile));
			String line;

			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
			br.close();
		} catch (IOException e) {
		}
		backupFile.delete();
		return text.toString();
	}

	private String getTableName(String contentUri) {
		// Example: a URI ending in "/notes" gives "notes".
		int i = contentUri.lastIndexOf("/");
		return contentUri.substring(i + 1);
	}

	private void appendBackup(JSONObject backup, Cursor cursor,
			String tableName, String[] projection) {
		JSONArray array = new JSONArray();
		try {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				JSONObject object = new JSONObject();
				for (int i = 0; i < projection.length; i++) {
					// The type is looked up by a separate query for each column of each row; -1,
					// which a blob column also gives, leaves the column out of the row.
					int type = getFieldType(tableName, projection[i]);
					switch (type) {
					case Cursor.FIELD_TYPE_INTEGER: {
						long field = cursor.getLong(cursor
								.getColumnIndex(projection[i]));
						// Values up to Integer.MAX_VALUE go into the JSON as Integer, larger ones
						// as long.
						if (field <= Integer.MAX_VALUE) {
							object.put(projection[i],
									Integer.valueOf(String.valueOf(field)));
						} else {
							object.put(projection[i], field);
						}
						break;
					}

					case Cursor.FIELD_TYPE_FLOAT: {
						double field = cursor.getDouble(cursor
								.getColumnIndex(projection[i]));
						object.put(projection[i], field);
						break;
					}
					case Cursor.FIELD_TYPE_STRING: {
						String field = cursor.getString(cursor
								.getColumnIndex(projection[i]));
						object.put(projection[i], field);
						break;
					}
					default:
						break;
					}
				}
				// Only notes rows are filtered; rows of every other table are always kept.
				if(object.has("type")){
					String typeId = String.valueOf(object.get("type"));
					if(tableName.equals("notes") && mContentTypesToExport != null && !mContentTypesToExport.contains(typeId)){
					} else {
						array.put(object);
					}
				} else {
					array.put(object);
				}
			}
			// If a JSONException skips this put, the backup has no key for the table and importing
			// it fails at getJSONArray.
			backup.put(tableName, array);
		} catch (JSONException e) {
			toString();
		}
	}

	/**
	 * Reads SQLite typeof() from the table's first row where the column is not NULL. A column that
	 * is NULL in every row is omitted.
	 */
	private int getFieldType(String tableName, String fieldName) {
		int type = -1;
		// Queries the provider by table name with SQL typeof(), limited to rows where the column
		// is not NULL.
		Uri uri = Uri.parse(NotepadContract.BASE_CONTENT_URI + "/" + tableName);
		String[] projection = { "typeOf(" + fieldName + ")" };
		Cursor c = getContentResolver().query(uri, projection, fieldName + " IS NOT NULL", null, null);
		String field = c.moveToFirst() ? c.getString(0) : "null";
		c.close();
		if (field.equalsIgnoreCase("integer")) {
			type = Cursor.FIELD_TYPE_INTEGER;
		} else if (field.equalsIgnoreCase("real")) {
			type = Cursor.FIELD_TYPE_FLOAT;
		} else if (field.equalsIgnoreCase("text")) {
			type = Cursor.FIELD_TYPE_STRING;
		} else {
			toString();
		}

		return type;
	}

	private void saveBackup(String backup) throws IOException {
		// Backup.txt is written, zipped into Backup.zip and then deleted; with the SD card pref
		// off nothing is zipped and no backup file remains.
		mFileUrl = saveTextFile(backup);
		createZipFile(mFileUrl, mZipUrl);
		deleteTextFile(mFileUrl);
	}

	private String saveTextFile(String backup) throws IOException {
		File tempDir = new File(mBackupFolderUrl);
		tempDir.mkdirs();
		File file = new File(tempDir + "/" + "Backup.txt");
		file.createNewFile();
		// Appends to any Backup.txt already present.
		FileWriter writer = new FileWriter(file, true);
		writer.write(backup);
		writer.flush();
		writer.close();
		return file.toString();
	}

	private void createZipFile(String fileUrl, String zipUrl) {

		if(mDoSdcardSync){
			Compress c = new Compress(new String[] {fileUrl}, zipUrl);
			c.zip();
		}
	}

	private void deleteTextFile(String fileUrl) {
		File file = new File(fileUrl);
		file.delete();
	}
	
	private void deleteAppFolder() {
		// Creates the folder if needed, then deletes each direct child; File.delete does not
		// remove a subfolder that still has contents.
		File dest = new File(Environment.getExternalStorageDirectory() + "/" + "Notepad_2.0/");
		if(!dest.exists()){
			dest.mkdirs();
		}
		if (dest.isDirectory()){
			String[] children = dest.list();
			for (int i = 0; i < children.length; i++) {
			    new File(dest, children[i]).delete();
			}
		}
	}
}
