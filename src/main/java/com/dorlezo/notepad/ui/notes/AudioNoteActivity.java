/*
 * Audio note screen built on BaseNoteActivity: it supplies the note layout and the action bar
 * layout, and it attaches the audio record and play buttons. Each action listener currently just
 * shows a toast naming itself. The data hooks the base class calls, such as fillViews,
 * insertNoteToDb and processShareIntent, have empty bodies, and isDataChanged returns false.
 */
package com.dorlezo.notepad.ui.notes;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorlezo.notepad.R;

public class AudioNoteActivity extends BaseNoteActivity {
	

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// The layout must be set before super.onCreate, because the base onCreate builds the
		// action bar and looks up the ad view, and both need this content already inflated.
		setContentView(R.layout.activity_new_note_audio);
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getCustomActionBarResourse() {
		// This layout must contain every button id looked up in setBaseActionListeners, plus the
		// audio record and play buttons wired in setActionListeners.
		return R.layout.layout_actionbar_new_audio_note;
	}

	@Override
	public View.OnClickListener getEditActionListener() {
		return mEditActionListener;
	}

	@Override
	public View.OnClickListener getCompleteActionListener() {
		return mCompleteActionListener;
	}

	@Override
	public View.OnClickListener getReminderActionListener() {
		// Defers to the base listener, so the reminder button opens the shared reminder context
		// menu rather than a toast.
		return super.getReminderActionListener();
	}

	@Override
	public View.OnClickListener getSocialActionListener() {
		return mSocialActionListener;
	}

	@Override
	public View.OnClickListener getOwerflovActionListener() {
		return  mOwerflovActionListener;
	}

	/**
	 * Field initializers run before onCreate, so these listeners are already non-null when the
	 * base onCreate calls the getters.
	 */
	private final View.OnClickListener mEditActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(AudioNoteActivity.this, "EditActionListener", Toast.LENGTH_SHORT).show();
		}
	};

	private final View.OnClickListener mCompleteActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(AudioNoteActivity.this, "CompleteActionListener", Toast.LENGTH_SHORT).show();
		}
	};

	private final View.OnClickListener mReminderActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(AudioNoteActivity.this, "ReminderActionListener", Toast.LENGTH_SHORT).show();
		}
	};

	private final View.OnClickListener mSocialActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(AudioNoteActivity.this, "SocialActionListener", Toast.LENGTH_SHORT).show();
		}
	};

	private final View.OnClickListener mOwerflovActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(AudioNoteActivity.this, "OwerflovActionListener", Toast.LENGTH_SHORT).show();
		}
	};
	
	private final View.OnClickListener mAudioRecordActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(AudioNoteActivity.this, "AudioRecordActionListener", Toast.LENGTH_SHORT).show();
		}
	};
	
	private final View.OnClickListener mAudioPlayActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(AudioNoteActivity.this, "AudioPlayActionListener", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * v is the custom action bar view passed from initialActionBar, so both audio buttons are
	 * looked up in the action bar, not in the content layout.
	 */
	@Override
	public void setActionListeners(View v) {
		v.findViewById(R.id.button_audio_record).setOnClickListener(mAudioRecordActionListener);
		v.findViewById(R.id.button_audio_play).setOnClickListener(mAudioPlayActionListener);
		
	}


	@Override
	protected void initViews() {
		
	}


	@Override
	protected void toggleFieldsEnability() {
		
	}


	@Override
	protected void onActionEditPressed() {
		
	}


	@Override
	protected void onActionCompletePressed() {
		
	}


	@Override
	protected void insertNoteToDb() {
		
	}


	/**
	 * Called by the base loaders with either the note cursor or null for a new note; nothing is
	 * displayed from it yet.
	 */
	@Override
	protected void fillViews(Cursor cursor) {
		
	}


	@Override
	protected void processShareIntent() {
		
	}
	
	
	/**
	 * Returning false replaces the base check, so reminder or password edits are never reported as
	 * changed for audio notes.
	 */
	@Override
	protected boolean isDataChanged() {
		return false;
	}
		
}
