/*
 * Shows a grid or list of color swatches built from color resource ids and marks the swatch whose
 * resolved color equals the current color with a check image. Rows are recycled through a holder
 * kept in each view's tag. getItem returns the resolved color value rather than the resource id.
 */
package com.dorlezo.notepad;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ColorPickerAdapter extends ArrayAdapter<Integer> {

    public static final int COLOR_PICK_BG = 1000;
    public static final int COLOR_PICK_TEXT = 1001;

    private int mCurrentColor;
    private Context mContext;
    private Integer[] mColorIds;

    public ColorPickerAdapter(Context context, Integer[] values, int currentColor) {
        super(context, 0, values);
        mContext = context;
        mColorIds = values;
        mCurrentColor = currentColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder holder;

        if (rowView == null) {
            // The context must be an Activity, because the inflater is taken through a cast; any
            // other context throws ClassCastException here.
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_item_color_picker, parent, false);

            holder = new ViewHolder();
            holder.colorView = (LinearLayout) rowView.findViewById(R.id.layout_color);
            holder.imgCheck = (ImageView) rowView.findViewById(R.id.img_check);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        int color = mContext.getResources().getColor(mColorIds[position]);
        holder.colorView.setBackgroundColor(color);

        // Resolved ARGB values are compared, so two resource ids with the same color both show the
        // check.
        if (color == mCurrentColor) {
            holder.imgCheck.setVisibility(View.VISIBLE);
        } else {
            holder.imgCheck.setVisibility(View.GONE);
        }

        return rowView;
    }

    @Override
    public Integer getItem(int position) {
        return mContext.getResources().getColor(mColorIds[position]);
    }

    private class ViewHolder {
        LinearLayout colorView;
        ImageView imgCheck;
    }
}
