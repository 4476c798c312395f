/*
 * Drawing-note screen on BaseNoteActivity that supplies its own layout, a custom action-bar
 * layout, and click listeners for edit, complete, reminder, social, overflow, photo and gallery.
 * Each of these seven listeners only shows a short toast naming itself. The hooks for setting up
 * views, toggling fields, saving, filling from a cursor and sharing do nothing, and isDataChanged
 * always returns false.
 */
package com.dorlezo.notepad.ui.notes.picture;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.ui.notes.BaseNoteActivity;

public class DrawNoteActivity_old extends BaseNoteActivity {
	/**
	 * Every listener field below is created once with the activity, and the getters return these
	 * same instances.
	 */
	private final View.OnClickListener mEditActionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Toast.makeText(DrawNoteActivity_old.this, "EditActionListener", Toast.LENGTH_SHORT)
					.show();

		}
	};

	private final View.OnClickListener mCompleteActionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Toast.makeText(DrawNoteActivity_old.this, "CompleteActionListener", Toast.LENGTH_SHORT)
					.show();

		}
	};

	private final View.OnClickListener mReminderActionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Toast.makeText(DrawNoteActivity_old.this, "ReminderActionListener", Toast.LENGTH_SHORT)
					.show();

		}
	};
	private final View.OnClickListener mSocialActionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Toast.makeText(DrawNoteActivity_old.this, "SocialActionListener", Toast.LENGTH_SHORT)
					.show();

		}
	};
	private final View.OnClickListener mOwerflovActionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Toast.makeText(DrawNoteActivity_old.this, "OwerflovActionListener", Toast.LENGTH_SHORT)
					.show();

		}
	};
	private final View.OnClickListener mPhotoActionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Toast.makeText(DrawNoteActivity_old.this, "PhotoActionListener", Toast.LENGTH_SHORT)
					.show();

		}
	};

	private final View.OnClickListener mGalleryActionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Toast.makeText(DrawNoteActivity_old.this, "GalleryActionListener", Toast.LENGTH_SHORT)
					.show();

		}
	};

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is set after super.onCreate, in the same order as the photo screen uses.
		setContentView(R.layout.activity_new_draw_note);

	}

	@Override
	public int getCustomActionBarResourse() {

		// Layout handed to the base class for its custom action bar.
		return R.layout.layout_actionbar_new_draw_note;
	}

	@Override
	public android.view.View.OnClickListener getEditActionListener() {

		return mEditActionListener;
	}

	@Override
	public android.view.View.OnClickListener getCompleteActionListener() {

		return mCompleteActionListener;
	}

	@Override
	public android.view.View.OnClickListener getReminderActionListener() {

		return mReminderActionListener;
	}

	@Override
	public android.view.View.OnClickListener getSocialActionListener() {

		return mSocialActionListener;
	}

	@Override
	public android.view.View.OnClickListener getOwerflovActionListener() {

		return mOwerflovActionListener;
	}

	@Override
	public void setActionListeners(View v) {
		// Photo and gallery are wired by looking up their buttons inside the given view, rather
		// than through getters like the other five listeners.
		v.findViewById(R.id.button_photo).setOnClickListener(mPhotoActionListener);

		v.findViewById(R.id.button_gallery).setOnClickListener(mGalleryActionListener);

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected boolean isDataChanged() {
		// Always false, so this screen reports no unsaved changes.
		return false;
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

	@Override
	protected void toggleFieldsEnability() {

	}

	/**
	 * The cursor is ignored and no views are filled from it.
	 */
	@Override
	protected void fillViews(Cursor c) {

	}

	@Override
	protected void processShareIntent() {

	}

}
