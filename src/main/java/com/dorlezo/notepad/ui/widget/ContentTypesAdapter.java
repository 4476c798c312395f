/*
 * Shows a list of content-type names, each paired with an icon. The icon is picked by position
 * from a fixed table of six drawables, so the caller's list must use the same order: photo, text,
 * buylist, audio, video, paint. getView reuses recycled rows and finds their views through a
 * ViewHolder tag.
 */
package com.dorlezo.notepad.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlezo.notepad.R;

import java.util.ArrayList;

public class ContentTypesAdapter extends ArrayAdapter<String> {

	private Context mContext;
	private ArrayList<String> mContentTypes;
	
	/**
	 * Indexed by list position, so getView throws ArrayIndexOutOfBoundsException at position 6 if
	 * more than six items are supplied.
	 */
	private int[] mTypeImagesIds = {
			R.drawable.image_shortcut_photo,
			R.drawable.image_shortcut_text,
			R.drawable.image_shortcut_buylist,
			R.drawable.image_shortcut_audio,
			R.drawable.image_shortcut_video,
			R.drawable.image_shortcut_paint
	};
	
	public ContentTypesAdapter(Context context, ArrayList<String> objects) {
		// The layout resource is 0 because getView inflates its own layout and never uses the base
		// class's one.
		super(context, 0, objects);
		mContext = context;
		mContentTypes = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		
        if (row == null) {
            // The context is cast to Activity, so the adapter must be constructed with an
            // Activity.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(R.layout.list_item_content_type, parent, false);
     
            holder = new ViewHolder();            
            holder.textActionName = (TextView)row.findViewById(R.id.text_content_name);
            holder.imgActionIcon = (ImageView)row.findViewById(R.id.image_content_pic);
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }
        holder.textActionName.setText(mContentTypes.get(position));
        holder.imgActionIcon.setImageResource(mTypeImagesIds[position]);        
		return row;
	}

	private class ViewHolder {
		TextView textActionName;
        ImageView imgActionIcon;
	}
	
}
