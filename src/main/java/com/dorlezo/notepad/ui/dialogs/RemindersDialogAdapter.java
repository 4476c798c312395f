/*
 * Binds a list of NotificationItem objects to rows built from the item_reminder layout, reusing a
 * recycled row when the list offers one and filling its two text views from the item at that
 * position.
 */
package com.dorlezo.notepad.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.NotificationItem;
import com.dorlezo.notepad.utils.UiUtils;

import java.util.ArrayList;

/**
 * Rows of fired reminders: the note title and the reminder time as HH:mm.
 */
public class RemindersDialogAdapter extends ArrayAdapter<NotificationItem> {

    public RemindersDialogAdapter(Context context, ArrayList<NotificationItem> reminders) {
        // The layout id given here is only used by ArrayAdapter's own view building, which getView
        // overrides, so rows are made and filled below.
        super(context, R.layout.item_reminder, reminders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // convertView is a row the list recycles; inflating only when it is null avoids a new view
        // per scrolled row, and attachToRoot is false because the list adds the row itself.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_reminder, parent, false);
        }

        NotificationItem reminder = getItem(position);
        ((TextView) view.findViewById(R.id.text_title)).setText(reminder.getTitle());
        ((TextView) view.findViewById(R.id.text_time)).setText(UiUtils.getCreationTimeStr(reminder.getShowTime()));
        return view;
    }
}
