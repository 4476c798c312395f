/*
 * Shows a dialog-style screen that offers a choice of new note kinds. Each note button starts the
 * matching note screen with a flag saying it was opened from the make-note reminder, then finishes
 * this screen. The settings button opens the reminder settings without that flag, and the close
 * button only finishes.
 */
package com.dorlezo.notepad.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.ui.notes.audio.AudioNoteActivity;
import com.dorlezo.notepad.ui.notes.buylist.BuylistActivity;
import com.dorlezo.notepad.ui.notes.photo.PhotoNoteActivity;
import com.dorlezo.notepad.ui.notes.picture.DrawNoteActivity;
import com.dorlezo.notepad.ui.notes.text.TextNoteActivity;
import com.dorlezo.notepad.ui.notes.video.VideoNoteActivity;
import com.dorlezo.notepad.ui.settings.MakeNoteRemindSettingsActivity;
import com.dorlezo.notepad.utils.Extras;

public class MakeNoteReminderDialogActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_make_note_remind);
	}
	
	public void onNewAudioNoteClick(View v){
		Intent intent = new Intent(this, AudioNoteActivity.class);
		// The extra lets the note screen tell that it was opened from this reminder prompt and not
		// through the normal flow.
		intent.putExtra(Extras.IS_OPENED_FROM_MAKE_NOTE_REMIND, true);
		startActivity(intent);
		// Finishing right after starting the note screen takes this prompt off the back stack, so
		// Back from the note does not return to it.
		finish();
	}
	
	public void onNewNoteClick(View v){
		Intent intent = new Intent(this, TextNoteActivity.class);
		intent.putExtra(Extras.IS_OPENED_FROM_MAKE_NOTE_REMIND, true);
		startActivity(intent);
		finish();
	}
	
	public void onNewBuylistClick(View v){
		Intent intent = new Intent(this, BuylistActivity.class);
		intent.putExtra(Extras.IS_OPENED_FROM_MAKE_NOTE_REMIND, true);
		startActivity(intent);
		finish();
	}
	
	public void onNewDrawNoteClick(View v){
		Intent intent = new Intent(this, DrawNoteActivity.class);
		intent.putExtra(Extras.IS_OPENED_FROM_MAKE_NOTE_REMIND, true);
		startActivity(intent);
		finish();
	}
	
	public void onNewPhotoNoteClick(View v){
		Intent intent = new Intent(this, PhotoNoteActivity.class);
		intent.putExtra(Extras.IS_OPENED_FROM_MAKE_NOTE_REMIND, true);
		startActivity(intent);
		finish();
	}
	
	public void onNewVideoNoteClick(View v){
		Intent intent = new Intent(this, VideoNoteActivity.class);
		intent.putExtra(Extras.IS_OPENED_FROM_MAKE_NOTE_REMIND, true);
		startActivity(intent);
		finish();
	}
	
	public void onSettingsClick(View v){
		// Unlike the note handlers, this intent carries no reminder flag, since the settings
		// screen is not a note opened from the prompt.
		Intent intent = new Intent(this, MakeNoteRemindSettingsActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void onCloseClick(View v){
		finish();
	}
	
}
