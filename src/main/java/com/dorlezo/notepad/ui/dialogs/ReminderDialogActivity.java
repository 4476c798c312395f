/*
 * Lists fired reminders in a dialog-style screen and opens the note for the one the user taps.
 * Each NotificationItem arrives as a parcelable extra, first through the launching intent in
 * onCreate and later through onNewIntent while the screen is still running. appendReminder puts it
 * at the top of the shared mReminders list and rebuilds the adapter. A tap removes that reminder's
 * notification, loads the note screen class from the item's stored class name, and opens it with
 * the note id.
 */
package com.dorlezo.notepad.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.NotificationItem;
import com.dorlezo.notepad.utils.Extras;
import com.dorlezo.notepad.utils.NotificationUtils;

import java.util.ArrayList;

public class ReminderDialogActivity extends Activity{

	private ListView mListReminders;
	/**
	 * Created on the first append and kept newest first, because every item is inserted at index
	 * 0.
	 */
	private ArrayList<NotificationItem> mReminders;
	
	private AdapterView.OnItemClickListener mListenerItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item is read through the current adapter, which appendReminder replaces after
			// each arrival.
			RemindersDialogAdapter adapter = (RemindersDialogAdapter) mListReminders.getAdapter();
			NotificationItem reminder = adapter.getItem(position);
			NotificationUtils.removeNotification(reminder.getNoteId());
			Class<?> intentClass = null;
			try {
				// The target note screen is stored on the item as a class name string, so it is
				// loaded by reflection here.
				intentClass = Class.forName(reminder.getClassName());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(ReminderDialogActivity.this, intentClass);
			// CLEAR_TOP with SINGLE_TOP reuses an instance of the note screen already in the task
			// and clears the activities above it, instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(Extras.EXTRA_NOTE_ID, reminder.getNoteId());
			intent.putExtra(Extras.IS_OPENED_FROM_NOTIFICATION, true);
			startActivity(intent);
			finish();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// As in onCreate, the intent must carry extras with NOTIFICATION_ITEM; the item is read
		// directly, without a null check.
		Bundle extras = intent.getExtras();
		NotificationItem newItem = extras.getParcelable(Extras.NOTIFICATION_ITEM);
		appendReminder(newItem);
	}
	
	private void appendReminder(NotificationItem notificationItem){
		if(mReminders == null){
			mReminders = new ArrayList<NotificationItem>();
		}
		mReminders.add(0, notificationItem);
		// A new adapter is built over the same list on each arrival, and the click listener is set
		// again with it.
		mListReminders.setAdapter(new RemindersDialogAdapter(this, mReminders));
		mListReminders.setOnItemClickListener(mListenerItemClick);
	}
	
	public void onDismissClick(View v){
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_reminders);
		mListReminders = (ListView) findViewById(R.id.list_reminds);
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras holding NOTIFICATION_ITEM, because getExtras() is
		// used here without a null check.
		NotificationItem newItem = extras.getParcelable(Extras.NOTIFICATION_ITEM);
		appendReminder(newItem);
	}
}
