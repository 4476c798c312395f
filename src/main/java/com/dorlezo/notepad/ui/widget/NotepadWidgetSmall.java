/*
 * A one-button widget whose target is chosen separately for each instance. The chosen content-type
 * index is stored in Prefs under "widgetId_" followed by the widget id. An ACTION_TYPE_ASSIGN
 * broadcast records a choice. Every broadcast then redraws all instances. Index 0 shows the app
 * icon and opens WidgetTypeChooserActivity for that widget. Each Consts index shows its own icon
 * and caption and opens the matching note activity.
 */
package com.dorlezo.notepad.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.Consts;
import com.dorlezo.notepad.ui.notes.audio.AudioNoteActivity;
import com.dorlezo.notepad.ui.notes.buylist.BuylistActivity;
import com.dorlezo.notepad.ui.notes.photo.PhotoNoteActivity;
import com.dorlezo.notepad.ui.notes.picture.DrawNoteActivity;
import com.dorlezo.notepad.ui.notes.text.TextNoteActivity;
import com.dorlezo.notepad.ui.notes.video.VideoNoteActivity;
import com.dorlezo.notepad.utils.Extras;
import com.dorlezo.notepad.utils.Prefs;

public class NotepadWidgetSmall extends AppWidgetProvider {
	
	/**
	 * Broadcasts with this action carry the CONTENT_TYPE_ID and SMALL_WIDGET_ID extras that
	 * onReceive stores.
	 */
	public static final String ACTION_TYPE_ASSIGN = "com.dorlezo.notepad.ui.widget.NotepadWidgetSmall.ACTION_TYPE_ASSIGN";
	
	private Context mContext;
	private RemoteViews mRemoteViews;
	private AppWidgetManager mAppWidgetManager;
	private int[] mAppWidgetIds;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		// Must come before setClickListeners, which reads the fields set here.
		initBaseData(context);
		
		// Store the content type chosen for a widget
		if (intent.getAction().equalsIgnoreCase(ACTION_TYPE_ASSIGN)) {
			// Bundle.getInt returns 0 for a missing key, and 0 is the unassigned index, so a
			// broadcast without a type sends the widget back to the chooser.
			int contentTypeIndex = intent.getExtras().getInt(Extras.CONTENT_TYPE_ID);
			int widgetId = intent.getExtras().getInt(Extras.SMALL_WIDGET_ID);
			// Example: widget 12 given index 3 is stored as "widgetId_12" = 3; setClickListeners
			// reads the same key.
			Prefs.putInt(context, "widgetId_" + String.valueOf(widgetId), contentTypeIndex);
		}
		
		// Runs after the store, so a newly assigned type shows at once.
		setClickListeners();
	}
	
	private void initBaseData(Context context) {
		mContext = context;
		// A single RemoteViews is shared across the loop. Each handled case sets both the image
		// and the caption before the instance is updated.
		mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_small);
		ComponentName thisWidget = new ComponentName(mContext, NotepadWidgetSmall.class);
		mAppWidgetManager = AppWidgetManager.getInstance(mContext);
		mAppWidgetIds = mAppWidgetManager.getAppWidgetIds(thisWidget);
	}
	
	private void setClickListeners () {
		for (int i = 0; i < mAppWidgetIds.length; i++) {
			int appWidgetId = mAppWidgetIds[i];
			Intent actionIntent = null;			
			// Built from the same key format that onReceive writes.
			int contentTypeIndex = Prefs.getInt(mContext, "widgetId_" + String.valueOf(appWidgetId));			
			
			switch (contentTypeIndex) {
				case 0:
					actionIntent = new Intent(mContext, WidgetTypeChooserActivity.class);
					// Carries this instance's id in SMALL_WIDGET_ID, the same extra onReceive
					// reads from ACTION_TYPE_ASSIGN.
					actionIntent.putExtra(Extras.SMALL_WIDGET_ID, appWidgetId);
					mRemoteViews.setImageViewResource(R.id.image_note, R.drawable.ic_launcher);
					mRemoteViews.setTextViewText(R.id.text_caption, mContext.getString(R.string.app_name));
					break;
				case Consts.CONTENT_TYPE_INDEX_PHOTO:
					actionIntent = new Intent(mContext, PhotoNoteActivity.class);
					mRemoteViews.setImageViewResource(R.id.image_note, R.drawable.image_shortcut_photo);
					mRemoteViews.setTextViewText(R.id.text_caption, mContext.getString(R.string.content_type_photos));
					break;
				case Consts.CONTENT_TYPE_INDEX_TEXT:
					actionIntent = new Intent(mContext, TextNoteActivity.class);
					mRemoteViews.setImageViewResource(R.id.image_note, R.drawable.image_shortcut_text);
					mRemoteViews.setTextViewText(R.id.text_caption, mContext.getString(R.string.content_type_notes));
					break;
				case Consts.CONTENT_TYPE_INDEX_BUYLIST:
					actionIntent = new Intent(mContext, BuylistActivity.class);
					mRemoteViews.setImageViewResource(R.id.image_note, R.drawable.image_shortcut_buylist);
					mRemoteViews.setTextViewText(R.id.text_caption, mContext.getString(R.string.content_type_buyings));
					break;
				case Consts.CONTENT_TYPE_INDEX_AUDIO:
					actionIntent = new Intent(mContext, AudioNoteActivity.class);
					mRemoteViews.setImageViewResource(R.id.image_note, R.drawable.image_shortcut_audio);
					mRemoteViews.setTextViewText(R.id.text_caption, mContext.getString(R.string.content_type_audios));
					break;
				case Consts.CONTENT_TYPE_INDEX_VIDEO:
					actionIntent = new Intent(mContext, VideoNoteActivity.class);
					mRemoteViews.setImageViewResource(R.id.image_note, R.drawable.image_shortcut_video);
					mRemoteViews.setTextViewText(R.id.text_caption, mContext.getString(R.string.content_type_videos));
					break;
				case Consts.CONTENT_TYPE_INDEX_PAINT:
					actionIntent = new Intent(mContext, DrawNoteActivity.class);
					mRemoteViews.setImageViewResource(R.id.image_note, R.drawable.image_shortcut_paint);
					mRemoteViews.setTextViewText(R.id.text_caption, mContext.getString(R.string.content_type_paints));
					break;
				default:
					break;
			}
			
			// The widget id is used as the request code. Chooser intents for different instances
			// differ only in their extras, and extras do not make PendingIntents distinct. With a
			// shared code, FLAG_UPDATE_CURRENT would overwrite one instance's widget id with
			// another's.
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, appWidgetId, actionIntent, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteViews.setOnClickPendingIntent(R.id.image_note, pendingIntent);
			// Sends this instance its own icon, caption and click action.
			mAppWidgetManager.updateAppWidget(appWidgetId, mRemoteViews);		
		}
	}
	
}
