// Stand-in for the QuickAction library: a PopupWindow with a scrolling list of ActionItems,
// dropped down from an anchor view. A tap closes the popup and calls the listener with the
// item's position and action id.
package net.londatiga.android;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Rows are rebuilt from mItems on every addActionItem and notifyDataSetChanged, so
 * setActionItemTitle changes what a row shows only after the next rebuild. show measures the
 * unbounded list plus the background's padding, then caps the popup height at
 * getMaxAvailableHeight for the anchor.
 */
public class QuickAction {

    public static final int NO_ARROW_NEED = 0;

    private Context mContext;
    private PopupWindow mPopup;
    private LinearLayout mItemsLayout;
    private ArrayList<ActionItem> mItems = new ArrayList<ActionItem>();
    private OnActionItemClickListener mListener;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public QuickAction(Context context, int backgroundRes) {
        mContext = context;
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(mItemsLayout);
        mPopup = new PopupWindow(scroll, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopup.setBackgroundDrawable(context.getResources().getDrawable(backgroundRes));
        mPopup.setOutsideTouchable(true);
    }

    public void addActionItem(ActionItem item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mListener = listener;
    }

    public void setActionItemTitle(int index, String title) {
        mItems.get(index).mTitle = title;
    }

    /** Rebuilds the rows from the items. */
    public void notifyDataSetChanged() {
        mItemsLayout.removeAllViews();
        for (int i = 0; i < mItems.size(); i++) {
            final int pos = i;
            final ActionItem item = mItems.get(i);
            ActionItemTextModel model = item.mTextModel;
            TextView row = new TextView(mContext);
            row.setText(item.mTitle);
            row.setTextColor(mContext.getResources().getColor(model.mTextColorRes));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, model.mTextSize);
            row.setCompoundDrawablesWithIntrinsicBounds(item.mIcon, null, null, null);
            row.setBackgroundResource(android.R.drawable.list_selector_background);
            row.setCompoundDrawablePadding(dp(8));
            row.setPadding(dp(12), dp(10), dp(12), dp(10));
            if (model.mWidth > 0) {
                row.setMinWidth(dp(model.mWidth));
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopup.dismiss();
                    if (mListener != null) {
                        mListener.onItemClick(QuickAction.this, pos, item.mActionId);
                    }
                }
            });
            mItemsLayout.addView(row);
            if (model.mSeparatorMode == ActionItemTextModel.WITH_SEPARATOR && i < mItems.size() - 1) {
                View line = new View(mContext);
                line.setBackgroundColor(Color.LTGRAY);
                mItemsLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    /**
     * Drops the popup down from the anchor, moved left if it would pass the screen's right edge.
     * Only NO_ARROW_NEED exists (no arrow is drawn). The last argument is not used: the list
     * always scrolls when it is taller than the room next to the anchor.
     */
    public void show(View anchor, int arrowMode, boolean unused) {
        View root = mPopup.getContentView();
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Rect padding = new Rect();
        mPopup.getBackground().getPadding(padding);
        int width = root.getMeasuredWidth() + padding.left + padding.right;
        int height = root.getMeasuredHeight() + padding.top + padding.bottom;
        mPopup.setWidth(width);
        mPopup.setHeight(Math.min(height, mPopup.getMaxAvailableHeight(anchor)));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mPopup.showAsDropDown(anchor, Math.min(0, screenWidth - location[0] - width), 0);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }
}
