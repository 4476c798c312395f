/*
 * Shared base for the notes list adapters. It holds the callback interface for row taps, helpers
 * that build a row's icon strip, mask protected text and fade colors, and the projections with
 * matching column indexes used to query notes and reminders. Subclasses override newView and
 * bindView; the defaults here create and fill nothing. The helpers build views with the adapter's
 * context and add them to the LinearLayout they are given, so they are meant to be called while
 * binding a row.
 */
package com.dorlezo.notepad.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.NoteBaseInfo;
import com.dorlezo.notepad.utils.UiUtils;

public class BaseNotesCursorAdapter extends CursorAdapter {

	/**
	 * Implemented by the screen hosting the list; onListItemActionClick also receives the tapped
	 * folder icon view.
	 */
	public interface OnListItemClickListener {

		void onListItemLongClick(View view, NoteBaseInfo noteInfo);

		void onListItemClick(NoteBaseInfo noteInfo);

		void onListItemActionClick(int noteId, int folderId, ImageView imageView);
		
	}
	
	private OnListItemClickListener mOnListItemClickListener;
	
	/**
	 * Alpha on the 0 to 255 scale used for row backgrounds, about 20% opacity.
	 */
	protected static final int LIST_ITEM_BG_ALPHA = 50;

	protected BaseNotesCursorAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

	}

	protected void addTypePic(LinearLayout parent, int typeId) {
		int imageResId = UiUtils.getContentTypeImageId(typeId);
		// An icon id of 0 means the type has no icon, and nothing is added.
		if (imageResId != 0) {
			parent.addView(createIconFromResource(imageResId));
		}
	}

	protected void addPasswordPic(LinearLayout parent, String password) {
		if (!TextUtils.isEmpty(password)) {
			parent.addView(createIconFromResource(R.drawable.image_lock));
		}
	}

	protected void addReminderInfo(LinearLayout parent, long reminderTime) {
		// A positive time adds the reminder icon followed by an italic label of time, a space and
		// date, built with the same formatters as the creation stamp.
		if (reminderTime > 0) {
			parent.addView(createIconFromResource(R.drawable.image_reminder));
			TextView textView = new TextView(mContext);
			textView.setText(UiUtils.getCreationTimeStr(reminderTime) + " "
					+ UiUtils.getCreationDateStr(reminderTime));
			textView.setTextSize(mContext.getResources().getDimension(
					R.dimen.dimen_reminder_time_text_size));
			textView.setTypeface(null, Typeface.ITALIC);
			parent.addView(textView);
		}
	}
	
	protected void addNotificationPin(LinearLayout parent, int hasNotification) {
		if(hasNotification > 0) {
			parent.addView(createIconFromResource(R.drawable.image_notification_pin));
		}
	}

	/**
	 * A non-empty password masks the description one character at a time, keeping spaces so word
	 * lengths stay visible: "buy milk" becomes "*** ****". Without a password, or with an empty or
	 * null description, the text is returned unchanged.
	 */
	protected String getPasswordProtectedDescription(String description, String password) {
		if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(description)) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < description.length(); i++) {
				if (description.charAt(i) == ' ') {
					sb.append(" ");
				} else {
					sb.append("*");
				}
			}
			description = sb.toString();
		}
		return description;
	}

	/**
	 * Each icon is a square sized from dimen_notes_list_icon_size, with a 5 pixel right margin
	 * before the next item in the strip.
	 */
	protected ImageView createIconFromResource(int imageResId) {
		ImageView imgView = new ImageView(mContext);
		int size = (int) mContext.getResources().getDimension(R.dimen.dimen_notes_list_icon_size);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.setMargins(0, 0, 5, 0);
		imgView.setLayoutParams(lp);
		imgView.setImageResource(imageResId);
		return imgView;
	}

	/**
	 * Keeps hue, saturation and value but replaces alpha: Color.RED (0xFFFF0000) with alpha 50
	 * becomes 0x32FF0000. A color of 0 comes back as 0, so rows without a note color stay
	 * transparent.
	 */
	protected int getReducedOpacityColor(int color, int alpha) {
		if (color != 0) {
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			color = Color.HSVToColor(alpha, hsv);
		}
		return color;
	}

	/**
	 * Each index constant is its column's position in PROJECTION; changing one without the other
	 * makes cursor reads pick the wrong column.
	 */
	public interface AllNotesQuery {
		String[] PROJECTION = { "_id",
								"type",
								"title",
								"descriptions",
								"creation_date",
								"bg_color",
								"text_color",
								"folder",
								"password",
								"is_deleted",
								"has_notification"};

		int _ID = 0;
		int TYPE_ID = 1;
		int TITLE = 2;
		int DESCRIPTION = 3;
		int CREATION_DATE = 4;
		int BG_COLOR = 5;
		int TEXT_COLOR = 6;
		int FOLDER_ID = 7;
		int PASSWORD = 8;
		int IS_DELETED = 9;
		int HAS_NOTIFICATION = 10;
	}

	public interface NoteQuery {
		String[] PROJECTION = { "_id",
								"type",
								"title",
								"descriptions",
								"creation_date",
								"bg_color",
								"text_color",
								"folder",
								"password",
								"has_notification"};

		int _ID = 0;
		int TYPE_ID = 1;
		int TITLE = 2;
		int DESCRIPTION = 3;
		int CREATION_DATE = 4;
		int BG_COLOR = 5;
		int TEXT_COLOR = 6;
		int FOLDER_ID = 7;
		int PASSWORD = 8;
		int HAS_NOTIFICATION = 9;
	}

	public interface RemindersQuery {
		
		String[] PROJECTION = {	"_id",
								"note_id",
								"time"};
		
		int _ID = 0;
		int NOTE_ID = 1;
		int TIME = 2;
		
	}

	/**
	 * Shares its first nine columns with AllNotesQuery, followed by sync, deletion and
	 * notification columns, with reminder time last at 13.
	 */
	public interface AllNotesRemindersQuery {
		
		String[] PROJECTION = {	"notes._id",
								"type",
								"title",
								"descriptions",
								"creation_date",
								"bg_color",
								"text_color",
								"folder",
								"password",
								"dropbox_id",
								"dropbox_revision",
								"is_deleted",
								"has_notification",
								"time"};
		
		int _ID = 0;
		int TYPE_ID = 1;
		int TITLE = 2;
		int DESCRIPTION = 3;
		int CREATION_DATE = 4;
		int BG_COLOR = 5;
		int TEXT_COLOR = 6;
		int FOLDER_ID = 7;
		int PASSWORD = 8;
		int DROPBOX_ID = 9;
		int DROPBOX_REVISION = 10;
		int IS_DELETED = 11;
		int HAS_NOTIFICATION = 12;
		int REMINDER_TIME = 13;
	}

}
