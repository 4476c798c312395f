/*
 * An app-widget provider whose layout has six buttons: one opens HomeActivity and the others open
 * note activities. Every broadcast reaching onReceive first lets the base class dispatch it, then
 * reloads the shared fields and rewires the buttons on every placed instance. initBaseData must
 * therefore run before setClickListeners, which reads all four fields. onUpdate and onDeleted only
 * refresh those fields.
 */
package com.dorlezo.notepad.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.ui.HomeActivity;
import com.dorlezo.notepad.ui.notes.audio.AudioNoteActivity;
import com.dorlezo.notepad.ui.notes.buylist.BuylistActivity;
import com.dorlezo.notepad.ui.notes.photo.PhotoNoteActivity;
import com.dorlezo.notepad.ui.notes.text.TextNoteActivity;
import com.dorlezo.notepad.ui.notes.video.VideoNoteActivity;

public class NotepadWidget extends AppWidgetProvider {
	
	final String LOG_TAG = "myLogs";
	
	/**
	 * Filled by initBaseData, then read by setClickListeners in the same onReceive call.
	 */
	private Context mContext;
	private RemoteViews mRemoteViews;
	private AppWidgetManager mAppWidgetManager;
	private int[] mAppWidgetIds;
	
	public NotepadWidget() {
		super();
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Only refreshes the fields; the buttons are wired afterwards in onReceive, once this
		// dispatch returns.
		initBaseData(context);
	}	
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Fields are reloaded before the base handling, just as in onUpdate.
		initBaseData(context);
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Log.d(LOG_TAG, "onDisabled");
	}	
	
	private void setClickListeners () {
		// One RemoteViews is reused for every instance, because every instance gets the same
		// buttons.
		for (int i = 0; i < mAppWidgetIds.length; i++) {			
			int appWidgetId = mAppWidgetIds[i];			
			
			// Home button
			Intent homeIntent = new Intent(mContext, HomeActivity.class);
			// Every button uses request code 0. The PendingIntents still differ because their
			// intents name different activity classes. FLAG_UPDATE_CURRENT reuses an existing
			// matching PendingIntent and refreshes its extras.
			PendingIntent homePendingIntent = PendingIntent.getActivity(mContext, 0, homeIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteViews.setOnClickPendingIntent(R.id.button_home, homePendingIntent); 		
	
			// Text button
			Intent textIntent = new Intent(mContext, TextNoteActivity.class);
			PendingIntent textPendingIntent = PendingIntent.getActivity(mContext, 0, textIntent, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteViews.setOnClickPendingIntent(R.id.button_text, textPendingIntent);
	
			// Photo button
			Intent photoIntent = new Intent(mContext, PhotoNoteActivity.class);
			PendingIntent photoPendingIntent = PendingIntent.getActivity(mContext, 0, photoIntent,  
					PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteViews.setOnClickPendingIntent(R.id.button_photo, photoPendingIntent);
	
			// Video button
			Intent videoIntent = new Intent(mContext, VideoNoteActivity.class);
			PendingIntent videoPendingIntent = PendingIntent.getActivity(mContext, 0, videoIntent, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteViews.setOnClickPendingIntent(R.id.button_video, videoPendingIntent);
	
			// Audio button
			Intent audioIntent = new Intent(mContext, AudioNoteActivity.class);
			PendingIntent audioPendingIntent = PendingIntent.getActivity(mContext, 0, audioIntent, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteViews.setOnClickPendingIntent(R.id.button_audio, audioPendingIntent);
	
			// Buylist
			Intent buylistIntent = new Intent(mContext, BuylistActivity.class);
			PendingIntent buylistPendingIntent = PendingIntent.getActivity(mContext, 0, buylistIntent, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteViews.setOnClickPendingIntent(R.id.button_buylist, buylistPendingIntent);
			
			// Sends the full layout, with all six click actions, to this instance.
			mAppWidgetManager.updateAppWidget(appWidgetId, mRemoteViews);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches standard widget broadcasts to onUpdate, onDeleted and the
		// other callbacks.
		super.onReceive(context, intent);
		initBaseData(context);
		// Runs for every broadcast received, so the buttons are rewired even on enable or disable.
		setClickListeners();
	}
	
	private void initBaseData(Context context) {
		mContext = context;
		// A fresh RemoteViews each time, so actions set on an earlier call do not carry over.
		mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.widget);
		ComponentName thisWidget = new ComponentName(mContext, NotepadWidget.class);
		mAppWidgetManager = AppWidgetManager.getInstance(mContext);
		// Returns the ids of every placed instance of this provider, which is the set
		// setClickListeners loops over.
		mAppWidgetIds = mAppWidgetManager.getAppWidgetIds(thisWidget);
	}

}
