/*
 * Builds the app's dialogs through static factory methods: each one takes a Context plus, for most
 * kinds, a listener interface declared at the bottom of the class, and returns an unshown Dialog
 * that the caller must show. Two construction styles are used. AlertDialog.Builder dialogs use
 * built-in buttons that close on click. Custom-view dialogs put their own buttons in an inflated
 * layout, so closing them is done explicitly with hide() or left to the listener. Picker dialogs
 * delegate to the DateSlider library or ColorPickerDialog and only prepare an initial Calendar or
 * colour. Nothing is cached between calls, so every call inflates a fresh view tree.
 */
package com.dorlezo.notepad.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.googlecode.android.widgets.DateSlider.DateTimeSlider;
import com.googlecode.android.widgets.DateSlider.TimeSlider;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.BuylistItem;
import com.dorlezo.notepad.model.NoteBaseInfo;
import com.dorlezo.notepad.service.BackupService;
import com.dorlezo.notepad.service.BannerApiHelper;

import java.util.Calendar;

public class DialogUtils {

	/**
	 * Distinct ids, one per dialog kind, running from 1 to 28 with no gaps; a new kind needs a
	 * value not already taken, since two equal ids could not be told apart by whatever switches on
	 * them.
	 */
	public static final int DIALOG_CREATE_FOLDER = 1;
	public static final int DIALOG_DELETE_FOLDER = 2;
	public static final int DIALOG_EDIT_FOLDER = 3;
	public static final int DIALOG_CLEAR_TRASH = 4;
	public static final int DIALOG_RESTORE_NOTE = 5;
	public static final int DIALOG_INPUT_PASSWORD = 6;
	public static final int DIALOG_SET_PASSWORD = 7;
	public static final int DIALOG_CONFIRM_DELETE_NOTE = 8;
	public static final int DIALOG_EXIT_FROM_NOTE = 9;
	public static final int DIALOG_SET_DATE_TIME = 10;
	public static final int DIALOG_COLOR_PICKER = 11;
	public static final int DIALOG_AUDIO_RECORD = 12;
	public static final int DIALOG_AUDIO_PLAY = 13;
	public static final int DIALOG_SET_NOTE_TITLE = 14;
	public static final int DIALOG_ADD_BUYLIST_ITEM = 15;
	public static final int DIALOG_EDIT_BUYLIST_ITEM = 16;
	public static final int DIALOG_DELETE_BUYLIST_ITEM = 17;
	public static final int DIALOG_SET_TIME = 18;
	public static final int DIALOG_BACKUP_IMPORT = 19;
	public static final int DIALOG_PROGRESS = 20;
	public static final int DIALOG_CHOOSE_IMPORT_PLACE = 21;
	public static final int DIALOG_NOTE_LONG_TAP = 22;
	public static final int DIALOG_MOVE_TO_FOLDER = 23;
	public static final int DIALOG_BANNER = 24;
	public static final int DIALOG_RATE = 25;
	public static final int DIALOG_PICK_COLOR = 26;
	public static final int DIALOG_RECOMMEND = 27;
	public static final int DIALOG_EXIT_FROM_NOTIFICATION_NOTE = 28;

	/**
	 * Not cancelable, so the back key and outside touches leave it open; whoever shows it must
	 * dismiss it in code when the work ends.
	 */
	public static Dialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.text_please_wait));
		dialog.setCancelable(false);
		return dialog;
	}

	// Simple dialog to enter new folder name.
	public static Dialog createNewFolderDialog(Context context,	final NewFolderDialogClickListener listener) {		
		// Inflating with a null parent is fine here because the view becomes the dialog's whole
		// content, and the window size is set explicitly below rather than from layout params.
		LayoutInflater inflater = LayoutInflater.from(context);		
		View v = inflater.inflate(R.layout.layout_dialog_create_folder, null);
		
		final EditText editFolderName = (EditText) v.findViewById(R.id.edit_folder_name);
		final Button buttonOk = (Button) v.findViewById(R.id.button_ok);
		final Button buttonCancel = (Button) v.findViewById(R.id.button_cancel);
		TextView textHeader = (TextView) v.findViewById(R.id.text_header);
		
		// Header and both button labels come from the layout and are upper-cased at runtime, so
		// the layout strings can stay in normal case.
		textHeader.setText(textHeader.getText().toString().toUpperCase());
		
		buttonOk.setText(buttonOk.getText().toString().toUpperCase());
		
		buttonCancel.setText(buttonCancel.getText().toString().toUpperCase());
		
		
		// Cleared and given a hint so a new folder always starts from an empty field showing the
		// prompt.
		editFolderName.setText("");
		editFolderName.setHint(R.string.text_input_folder_name);
		
				
		final Dialog dialog = new Dialog(context);
		// The title feature has to be removed before setContentView, because Android rejects
		// window feature requests once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.setCancelable(true);
		// Width comes from the dialog_width dimension, converted from float to whole pixels by the
		// cast; height wraps the content.
		dialog.getWindow().setLayout((int)context.getResources().getDimension(R.dimen.dialog_width), LinearLayout.LayoutParams.WRAP_CONTENT);
		// A transparent window background lets the layout's own background draw without the
		// default dialog frame around it.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String folderName = editFolderName.getText().toString();
				listener.onNewFolderDialogOkClick(folderName);
			}
		});
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onNewFolderDialogCancelClick();
				dialog.hide();
			}
		});
		return dialog;
	}

	// Dialog to confirm deletion of a folder.
	public static Dialog createDeleteFolderDialog(Context context,final DeleteFolderDialogClickListener listener, final int folderId,final String folderName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle(R.string.text_deleting_folder);		
		// The question mark is appended in code, so the string resource holds the sentence without
		// it.
		builder.setMessage(context.getString(R.string.text_delete_folder_confirm) + "?");
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onDeleteFolderDialogOkClick(folderId,folderName);
			}
		});				
		// A null listener still closes the dialog, because AlertDialog buttons dismiss on click;
		// Cancel therefore does nothing but close.
		builder.setNegativeButton(android.R.string.cancel, null);		
		return builder.create();
	}

	// Simple dialog to change folder name.
	public static Dialog createEditFolderDialog(Context context,final EditFolderDialogClickListener listener, final int folderId,final String folderName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Shares the generic name-input layout with createSetNoteTitleDialog, so both find the
		// field and buttons under the same ids.
		View v = inflater.inflate(R.layout.layout_dialog_input_name, null);
		final EditText editFolderName = (EditText) v.findViewById(R.id.edit_name);
		editFolderName.setHint(R.string.text_input_folder_name);
		final Button buttonOk = (Button) v.findViewById(R.id.button_ok);
		final Button buttonCancel = (Button) v.findViewById(R.id.button_cancel);
		
		editFolderName.setText("");
		
		builder.setTitle(R.string.text_edit_folder);
		builder.setView(v);

		builder.setCancelable(true);
		final Dialog dialog = builder.create();
		// The current name is put in after create(), and the cursor goes to its end so typing
		// appends. For "Work", selection is set to 4.
		editFolderName.setText(folderName);
		editFolderName.setSelection(editFolderName.getText().toString().length());
		// These buttons belong to the custom view, not to AlertDialog, so nothing closes
		// automatically; OK leaves closing to the listener and Cancel hides explicitly.
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The lambda's folderName shadows the parameter: the listener receives the edited
				// text, while folderId is the original captured value.
				String folderName = editFolderName.getText().toString();
				listener.onEditFolderDialogOkClick(folderId, folderName);
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.hide();
			}
		});
		
		return dialog;
	}

	// dialog to confirm removing of all notes in trash.
	public static Dialog createClearTrashDialog(Context context,final ClearTrashDialogClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);		
		builder.setTitle(R.string.text_clearing_trash);
		// Confirmation only; OK hands control to the listener with no arguments, and the listener
		// decides what clearing involves.
		builder.setMessage(context.getString(R.string.text_clear_trash_confirm));
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClearTrashDialogOkClick();
			}
		});
		
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}

	// Dialog, that accepts to user restoring of note.
	public static Dialog createRestoreNoteDialog(Context context,final RestoreNoteDialogClickListener listener, final int noteId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.text_restoring_note);
		builder.setMessage(context.getString(R.string.text_restore_note_confirm));

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The captured noteId is returned untouched, so the listener knows which note the
				// confirmation was for without keeping its own state.
				listener.onRestoreNoteDialogOkClick(noteId);
			}
		});
		
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}

	//Dialog to input password for users.
	public static Dialog createInputPasswordDialog(Context context, final NoteBaseInfo noteInfo, final boolean deletingNote, 
			final InputPasswordDialogClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Reuses the set-password layout and hides the confirm field, so one layout serves both
		// entering and setting a password.
		View v = inflater.inflate(R.layout.layout_dialog_set_password, null);
		final EditText editPassword = (EditText) v.findViewById(R.id.edit_password);
		final EditText editConfirmPassword = (EditText) v.findViewById(R.id.edit_password_confirm);
		final Button buttonOk = (Button) v.findViewById(R.id.button_ok);
		final Button buttonCancel = (Button) v.findViewById(R.id.button_cancel);
		
		builder.setTitle(R.string.text_note_is_password_protected);
		builder.setView(v);
		
		// GONE, unlike INVISIBLE, also frees the space the field would take, so the dialog shows a
		// single input.
		editConfirmPassword.setVisibility(LinearLayout.GONE);
		
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String inputedPassword = editPassword.getText().toString();
				listener.onInputPasswordDialogOkClick(noteInfo, inputedPassword, deletingNote);
			}
		});
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onInputPasswordDialogCancelClick();
			}
		});
		
		
		builder.setCancelable(true);
		return builder.create();
	}

	public static Dialog createSetPasswordDialog(Context context, final SetPasswordDialogClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.layout_dialog_set_password, null);
		final EditText editPassword = (EditText) v.findViewById(R.id.edit_password);
		final EditText editConfirmPassword = (EditText) v.findViewById(R.id.edit_password_confirm);
		final Button buttonOk = (Button) v.findViewById(R.id.button_ok);
		final Button buttonCancel = (Button) v.findViewById(R.id.button_cancel);
		
		builder.setTitle(R.string.text_set_password);
		builder.setView(v);
		
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String inputedPassword = editPassword.getText().toString();				
				String confirmPassword = editConfirmPassword.getText().toString();
				listener.onSetPasswordDialogOkClick(inputedPassword, confirmPassword);
			}
		});
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onSetPasswordDialogCancelClick();
			}
		});
		
		
		builder.setCancelable(true);
		return builder.create();
	}

	/**
	 * Only the id is kept for the callback; nothing is moved here, and Cancel or the back key just
	 * close the dialog.
	 */
	public static Dialog createMoveNoteToTrashDialog(Context context, final MoveNoteToTrastDialogClickListener listener, final int noteId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle(R.string.text_confirm_deletion);
		builder.setMessage(R.string.text_sure_want_to_delete);
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onMoveNoteToTrastDialogOkClick(noteId);
			}
		});
		
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setCancelable(true);
		return builder.create();
	}

	public static Dialog createExitFromNoteDialog(Context context,final ExitFromNoteDialogClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.text_confirmation);
		builder.setMessage(R.string.text_save_data_on_exit);				
		
		// Three outcomes: Yes and the neutral No each reach the listener, while the negative
		// Cancel only closes the dialog and leaves the user on the note.
		builder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onExitFromNoteDialogYesClick();
			}
		});
		
		builder.setNegativeButton(android.R.string.cancel, null);
		
		builder.setNeutralButton(R.string.text_no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onExitFromNoteDialogNoClick();
			}
		});
		
		builder.setCancelable(true);
		return builder.create();
	}
	
	public static Dialog createExitFromNotificationNoteDialog(Context context,final ExitFromNotificationNoteDialogClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.text_confirmation);
		builder.setMessage(R.string.text_exit_from_note);				
		
		// Yes and the neutral Home button each reach the listener; the negative No has no handler
		// and only closes the dialog.
		builder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onExitFromNotificationNoteDialogYesClick();
			}
		});
		
		builder.setNegativeButton(R.string.text_no, null);
		
		builder.setNeutralButton(R.string.text_go_home, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onExitFromNotificationNoteDialogHomeClick();
			}
		});
		
		builder.setCancelable(true);
		return builder.create();
	}

	public static Dialog createDateTimePickerDialog(Context context, DateSlider.OnDateSetListener listener, long initialDateTime) {
		// Calendar.getInstance() starts at the current time, so any initialDateTime of zero or
		// below means now. For example, 0 shows the present moment, and a positive
		// epoch-millisecond value shows that instant.
		Calendar c =  Calendar.getInstance();
		if(initialDateTime > 0){
			c.setTimeInMillis(initialDateTime);
		}
		
		return new DateTimeSlider(context, listener, c);
	}
	
	/**
	 * Thin wrapper that passes the listener and starting colour directly to ColorPickerDialog.
	 */
	public static Dialog createColorPickeDialog(Context context, ColorPickerDialog.OnColorChangedListener listener, int initialColor) {
		return new ColorPickerDialog(context, listener, initialColor);
	}
	
	public static Dialog createAudioRecordDialog(Context context, final AudioRecordDialogClickListener listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.text_audio);
		builder.setMessage(context.getString(R.string.text_audio_record_in_progress));
		// Stop is the only button. Because the builder stays cancelable by default, the back key
		// can still close the dialog without calling onAudioRecordDialogStopClick.
		builder.setPositiveButton(R.string.text_stop, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onAudioRecordDialogStopClick();
			}
		});
		
		
		return builder.create();
	}
	
	public static Dialog createAudioPlayDialog(Context context, final AudioPlayDialogClickListener listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.text_audio);
		builder.setMessage(context.getString(R.string.text_audio_play_in_progress));
		// Mirrors the recording dialog: one Stop button, and a back-key close skips the listener.
		builder.setPositiveButton(R.string.text_stop, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onAudioPlayDialogStopClick();
			}
		});
		return builder.create();
	}
	
	public static Dialog createSetNoteTitleDialog(Context context, final SetNameClickListener listener, String title){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);		
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.layout_dialog_input_name, null);
		final EditText editName = (EditText) v.findViewById(R.id.edit_name);
		builder.setTitle(R.string.text_setitng_name);
		editName.setHint(R.string.text_set_note_name);
		// TextUtils.isEmpty also accepts null, so a null or empty title leaves the field blank and
		// the hint visible.
		if(!TextUtils.isEmpty(title)) {
			editName.setText(title);
		}
		final Button buttonOk = (Button) v.findViewById(R.id.button_ok);
		final Button buttonCancel = (Button) v.findViewById(R.id.button_cancel);
		
		builder.setView(v);
		
		builder.setCancelable(true);
		final Dialog dialog = builder.create();
		// The cursor is placed after any existing title; for an empty field the selection is 0.
		editName.setSelection(editName.getText().toString().length());
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The text is read before the field is cleared, so the listener gets the typed
				// title; the dialog is then hidden, not dismissed, and if the same instance is
				// shown again it starts with an empty field.
				String newTitle = editName.getText().toString();
				editName.setText("");
				listener.onSetNameOkClick(newTitle);
				dialog.hide();
			}
		});
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				listener.onSetNameCancelClick();
				dialog.hide();
			}
		});
		
		return dialog;
	}
	
	public static Dialog createBuylistItemAddDialog(Context context, final BuylistItemAddClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.layout_dialog_add_buylist_item, null);
		final EditText editTitle = (EditText) v.findViewById(R.id.edit_title);
		final EditText editPrice = (EditText) v.findViewById(R.id.edit_price);
		final EditText editCount = (EditText) v.findViewById(R.id.edit_count);
		final Button buttonOk = (Button) v.findViewById(R.id.button_ok);
		final Button buttonCancel = (Button) v.findViewById(R.id.button_cancel);
		// Price input is limited by the UiUtils.DecimalDigitsInputFilter arguments 5 and 2, so the
		// parser below only sees text that filter lets through.
		editPrice.setFilters(new InputFilter[] {new UiUtils.DecimalDigitsInputFilter(5, 2)});
		
		builder.setTitle(R.string.text_buylist_item_info);
		builder.setView(v);
		
		builder.setCancelable(true);
		final Dialog dialog = builder.create();
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newTitle = editTitle.getText().toString();
				String countStr = editCount.getText().toString();
				String priceStr = editPrice.getText().toString();
				// Defaults apply when a field is blank: count becomes 1 and price 0.0.
				int newCount = 1;
				float newPrice = 0.0f;
				// Only plain digit strings are parsed. "3" gives 3, while "" or "-2" fail the
				// check and keep 1. A digit string beyond int range, such as "99999999999", makes
				// Integer.valueOf throw.
				if(!TextUtils.isEmpty(countStr) && TextUtils.isDigitsOnly(countStr)) {
					newCount = Integer.valueOf(countStr);
				}
				// Any non-empty price is parsed as a float, for example "12.5" to 12.5f.
				if(!TextUtils.isEmpty(priceStr)) {
					newPrice = Float.valueOf(priceStr);
				}
				// The new item is built with 0 for both the first and last constructor arguments;
				// OK does not hide the dialog, so the listener must close it.
				listener.onBuylistAddOkClick(new BuylistItem(0, newTitle, newCount, newPrice, 0));
			}
		});
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				dialog.hide();
			}
		});
		return dialog;
	}
	
	/**
	 * Uses the same layout, filter and parsing rules as createBuylistItemAddDialog. The fields
	 * start empty, not filled from oldItem.
	 */
	public static Dialog createBuylistItemEditDialog(Context context, final BuylistItemEditClickListener listener, final BuylistItem oldItem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.layout_dialog_add_buylist_item, null);
		final EditText editTitle = (EditText) v.findViewById(R.id.edit_title);
		final EditText editPrice = (EditText) v.findViewById(R.id.edit_price);
		final EditText editCount = (EditText) v.findViewById(R.id.edit_count);
		final Button buttonOk = (Button) v.findViewById(R.id.button_ok);
		final Button buttonCancel = (Button) v.findViewById(R.id.button_cancel);
		editPrice.setFilters(new InputFilter[] {new UiUtils.DecimalDigitsInputFilter(5, 2)});
		
		builder.setTitle(R.string.text_buylist_item_info);
		builder.setView(v);
		
		builder.setCancelable(true);
		final Dialog dialog = builder.create();
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newTitle = editTitle.getText().toString();
				String countStr = editCount.getText().toString();
				String priceStr = editPrice.getText().toString();
				int newCount = 1;
				float newPrice = 0.0f;
				if(!TextUtils.isEmpty(countStr) && TextUtils.isDigitsOnly(countStr)) {
					newCount = Integer.valueOf(countStr);
				}
				if(!TextUtils.isEmpty(priceStr)) {
					newPrice = Float.valueOf(priceStr);
				}
				// oldItem goes back unchanged next to the freshly built item, leaving the listener
				// to match one against the other.
				listener.onBuylistEditOkClick(oldItem, new BuylistItem(0, newTitle, newCount, newPrice, 0));
			}
		});
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				dialog.hide();
			}
		});
		return dialog;
	}
	
	// Simple dialog to delete buylist item .
	public static Dialog createBuylistItemDeleteDialog(Context context, final BuylistItemDeleteDialogClickListener listener, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle(R.string.text_deleting_buylist_item);		
		builder.setMessage(context.getString(R.string.text_delete_buylist_item_confirm) + "?");
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The captured position is returned as given; this dialog does no range checking.
				listener.onBuylistItemDeleteOkClick(position);
			}
		});				
		builder.setNegativeButton(android.R.string.cancel, null);		
		return builder.create();
	}
	public static Dialog createTimePickerDialog(Context context, DateSlider.OnDateSetListener listener, long initialDateTime) {
		// Same defaulting as createDateTimePickerDialog: a value of zero or below opens the slider
		// at the current time.
		Calendar c =  Calendar.getInstance();
		if(initialDateTime > 0){
			c.setTimeInMillis(initialDateTime);
		}
		return new TimeSlider(context, listener, c);
	}
	
	public static Dialog createBackupImportDialog(Context context,	final BackupImportDialogClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.text_data_backup);
		builder.setMessage(R.string.text_backup_import_confirm);
		// Confirmation only; the import starts only if the listener's OK handler starts it.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onBackupImportDialogOkClick();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}
	
	public static Dialog createChooseImportLocationDialog(Context context,
			final ChooseImportLocationClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.layout_dialog_choose_import_place, null);
		final LinearLayout buttonSdcard = (LinearLayout) v.findViewById(R.id.button_sdcard);
		final LinearLayout buttonDropbox = (LinearLayout) v.findViewById(R.id.button_dropbox);
		
		builder.setTitle(R.string.text_choose_import_location);
		builder.setView(v);
		
		builder.setCancelable(true);
		final Dialog dialog = builder.create();
		// The two choices close differently: this handler leaves the dialog open for the listener
		// to deal with, while the other option hides it right after its callback.
		buttonSdcard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 1 - sdcard
				listener.onImportLocationDialogChosen(BackupService.IMPORT_FROM_SDCARD);
			}
		});
		
		buttonDropbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 2 - dropbox
				listener.onImportLocationDialogChosen(BackupService.IMPORT_FROM_DROPBOX);
				dialog.hide();
			}
		});
		return dialog;
	}
	
	/**
	 * Returns a styled, titleless dialog whose layout content is used as is; no click handlers are
	 * attached here.
	 */
	public static Dialog createNoteLongTapDialog(Context context,final NoteActionChooseListener listener) {		
		LayoutInflater inflater = LayoutInflater.from(context);		
		View v = inflater.inflate(R.layout.layout_dialog_note_long_tap, null);
		
		TextView textHeader = (TextView) v.findViewById(R.id.text_header);
		
		textHeader.setText(textHeader.getText().toString().toUpperCase());
		
				
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.setCancelable(true);
		dialog.getWindow().setLayout((int)context.getResources().getDimension(R.dimen.dialog_width), LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		return dialog;
	}
	
	/**
	 * No listener is taken; any handling for views inside layout_dialog_move_to_folder has to be
	 * attached to the returned dialog.
	 */
	public static Dialog createMoveToFolderDialog(Context context) {		
		LayoutInflater inflater = LayoutInflater.from(context);		
		View v = inflater.inflate(R.layout.layout_dialog_move_to_folder, null);
		
		TextView textHeader = (TextView) v.findViewById(R.id.text_header);
		
		textHeader.setText(textHeader.getText().toString().toUpperCase());
		
				
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.setCancelable(true);
		dialog.getWindow().setLayout((int)context.getResources().getDimension(R.dimen.dialog_width), LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		return dialog;
	}
	
	// Dialog showing the banner with quit and cancel buttons.
	public static Dialog createBannerDialog(final Context context,final BannerClickListener listener) {
		
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		// The content is set from the layout id, so views are found on the dialog itself rather
		// than on an inflated view.
		dialog.setContentView(R.layout.layout_dialog_banner);
		final Button buttonQuit = (Button) dialog.findViewById(R.id.button_quit);
		final Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel);
		final ImageView imgBanner = (ImageView) dialog.findViewById(R.id.img_banner);
		final TextView textBanner = (TextView) dialog.findViewById(R.id.text_banner);
		
		// Text and image are filled only when BannerHelper has a bitmap; otherwise the layout's
		// defaults stay and the image gets no click handler.
		if(BannerHelper.getInstance().getBanner()!=null){
			// The stored colour is prefixed with "#" before parsing, so it must be hex digits
			// without the sign. "FFFFFF" becomes "#FFFFFF"; anything Color.parseColor cannot read
			// throws IllegalArgumentException while the dialog is being built.
			textBanner.setTextColor(Color.parseColor("#"+BannerHelper.getInstance().getBannerTextColor()));
			textBanner.setText(BannerHelper.getInstance().getBannerText());
			imgBanner.setImageBitmap(BannerHelper.getInstance().getBanner());
			imgBanner.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A click first reports the banner click, then opens the banner URL in
					// whatever app handles ACTION_VIEW for it.
					new BannerApiHelper(context, null).sendBannerClickStatistic();
					String url = BannerHelper.getInstance().getBannerUrl();
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(browserIntent);
				}
			});
		}
		
		dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_full_dark));
		
		// Cancelling through the back key or an outside touch counts as quitting and calls the
		// same callback as the Quit button.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onBannerQuitClick();					
			}
		});
		
		buttonQuit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				listener.onBannerQuitClick();					
			}
		});
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// hide() does not cancel the dialog, so the cancel listener above is not triggered
				// and Cancel simply closes the banner without quitting.
				dialog.hide();
			}
		});
		
		return dialog;
	}
	
	public static Dialog createRateDialog(Context context, final RateClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.text_rate_app);
		builder.setMessage(R.string.text_liked_app);
		// Each of the three buttons reports its own callback; the AlertDialog places them by
		// button type, so the order in which they are set does not affect layout.
		builder.setPositiveButton(R.string.text_rate, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onRateClick();
			}
		});
		builder.setNegativeButton(R.string.text_never, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onNeverRateClick();
			}
		});
		builder.setNeutralButton(R.string.text_later, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onRateLaterClick();
			}
		});
		return builder.create();
	}
	
	public static Dialog createRecommendDialog(Context context, final RecommendClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.text_do_you_have_friends);
		builder.setMessage(R.string.text_recommend_to_friends);
		builder.setNegativeButton(R.string.text_never, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onNeverRecommendClick();
			}
		});
		builder.setNeutralButton(R.string.text_later, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onRecommendLaterClick();
			}
		});
		builder.setPositiveButton(R.string.text_yes_of_course, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onRecommendClick();
			}
		});
		return builder.create();
	}
	
	/**
	 * Builds the same titleless, transparent, fixed-width frame as the other custom-view dialogs
	 * around layout_dialog_color_pick; no click handling is attached in this method.
	 */
	public static Dialog createColorPickDialog(Context context,final ColorChooseListener listener) {		
		LayoutInflater inflater = LayoutInflater.from(context);		
		View v = inflater.inflate(R.layout.layout_dialog_color_pick, null);
		
		TextView textHeader = (TextView) v.findViewById(R.id.text_header);
		
		textHeader.setText(textHeader.getText().toString().toUpperCase());		
				
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.setCancelable(true);
		dialog.getWindow().setLayout((int)context.getResources().getDimension(R.dimen.dialog_width), LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		return dialog;
	}
	/**
	 * OK must close the dialog itself if the name is accepted; Cancel is told before the dialog
	 * hides.
	 */
	public static interface NewFolderDialogClickListener{
		void onNewFolderDialogOkClick(String newFolderName);
		void onNewFolderDialogCancelClick();
	}
	
	public static interface DeleteFolderDialogClickListener{
		void onDeleteFolderDialogOkClick(int folderId,String folderName);
	}
	
	public static interface EditFolderDialogClickListener{
		void onEditFolderDialogOkClick(int folderId,String folderName);
	}
	
	public static interface ClearTrashDialogClickListener{
		void onClearTrashDialogOkClick();
	}

	public static interface RestoreNoteDialogClickListener {
		void onRestoreNoteDialogOkClick(int noteId);
	}
	
	public static interface InputPasswordDialogClickListener {
		/**
		 * Called with the note and flag captured at creation plus the raw typed password; the
		 * dialog stays open until the implementation closes it.
		 */
		void onInputPasswordDialogOkClick(NoteBaseInfo noteInfo, String inputedPassword, boolean deletingNote);
		void onInputPasswordDialogCancelClick();
	}
	
	public static interface SetPasswordDialogClickListener {
		/**
		 * Receives both raw entries; matching them is this method's job, because the dialog does
		 * no comparison.
		 */
		void onSetPasswordDialogOkClick(String password, String confirmPassword);
		void onSetPasswordDialogCancelClick();
	}
	
	public static interface MoveNoteToTrastDialogClickListener {
		void onMoveNoteToTrastDialogOkClick(int noteId);
	}
	
	public static interface ExitFromNoteDialogClickListener {
		void onExitFromNoteDialogYesClick();
		void onExitFromNoteDialogNoClick();
	}
	
	public static interface AudioRecordDialogClickListener {
		void onAudioRecordDialogStopClick();
	}
	
	public static interface AudioPlayDialogClickListener {
		void onAudioPlayDialogStopClick();
	}
	
	public static interface SetNameClickListener {
		void onSetNameOkClick(String newTitle);
		void onSetNameCancelClick();
	}
	
	public static interface BuylistItemAddClickListener {
		/**
		 * Count and price arrive already defaulted to 1 and 0.0 when their fields were left blank.
		 */
		void onBuylistAddOkClick(BuylistItem newItem);
	}
	
	public static interface BuylistItemEditClickListener {
		void onBuylistEditOkClick(BuylistItem oldItem, BuylistItem newItem);
	}
	
	public static interface BuylistItemDeleteDialogClickListener{
		void onBuylistItemDeleteOkClick(int position);
	}
	
	public static interface BackupImportDialogClickListener {
		void onBackupImportDialogOkClick();
	}
	
	public static interface ChooseImportLocationClickListener{
		/**
		 * Receives BackupService.IMPORT_FROM_SDCARD or IMPORT_FROM_DROPBOX, depending on which
		 * option was tapped.
		 */
		void onImportLocationDialogChosen(int location);
	}
	
	public static interface NoteActionChooseListener{
		
		void onNoteActionChosen(int action);
	}
	
	public static interface BannerClickListener{
		/**
		 * Called both from the Quit button and from any cancel of the banner dialog.
		 */
		void onBannerQuitClick();
	}
	
	public static interface RateClickListener {
		void onRateClick();
		void onNeverRateClick();
		void onRateLaterClick();
	}
	
	public static interface RecommendClickListener {
		void onRecommendClick();
		void onNeverRecommendClick();
		void onRecommendLaterClick();
	}
	
	public static interface ExitFromNotificationNoteDialogClickListener{
		void onExitFromNotificationNoteDialogYesClick();
		void onExitFromNotificationNoteDialogHomeClick();
	}
	
	public static interface ColorChooseListener{
		/**
		 * Receives two ints describing the chosen colour; no code in this class calls it.
		 */
		void onColorChosen(int colorId, int colorIndex);
		
	}
}
