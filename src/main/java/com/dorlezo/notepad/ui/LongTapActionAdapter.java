/*
 * Shows long-tap actions as uppercase labels, reusing the recycled row view and its cached
 * TextView when the list supplies one.
 */
package com.dorlezo.notepad.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.LongTapActionItem;

import java.util.ArrayList;

public class LongTapActionAdapter extends ArrayAdapter<LongTapActionItem> {

	private Context mContext;
	private ArrayList<LongTapActionItem> mActions;

	/**
	 * Resource id 0 is passed because getView inflates its own row layout. The context must be an
	 * Activity, since getView casts it to get a layout inflater.
	 */
	public LongTapActionAdapter(Context context, ArrayList<LongTapActionItem> objects) {
		super(context, 0, objects);
		mContext = context;
		mActions = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View row = convertView;
		if (row == null) {
			row = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.list_item_long_tap_actions, parent, false);

			holder = new ViewHolder();
			holder.textActionName = (TextView) row.findViewById(R.id.text_action_name);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		LongTapActionItem item = mActions.get(position);

		holder.textActionName.setText(item.getActionName().toUpperCase());

		return row;
	}

	@Override
	public LongTapActionItem getItem(int position) {
		// Reads from the list given to the constructor, the same one getView uses.
		return mActions.get(position);
	}

	private class ViewHolder {
		TextView textActionName;
	}
}
