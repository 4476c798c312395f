/*
 * Adapts a list of BuylistItem objects to list rows. Each row inflates list_item_buylist once and
 * stores its child views in a ViewHolder set as the row's tag, so recycled rows reuse them. A row
 * shows the item's title, its count and its price formatted to two decimal places. The adapter
 * reads and edits the same list passed to its constructor, and getBuylistItems hands that list to
 * callers. BuylistQuery pairs a column projection with each column's index in it.
 */
package com.dorlezo.notepad.ui.notes.buylist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.BuylistItem;

import java.util.ArrayList;
import java.util.List;

public class BuylistArrayAdapter extends ArrayAdapter<BuylistItem> {
    private ArrayList<BuylistItem> mBuylistItems;
    private Context mContext;

    public BuylistArrayAdapter(Context context, int viewResourceId,List<BuylistItem> items) {
        super(context, viewResourceId, items);
        // The caller must pass an ArrayList, since any other List implementation makes this cast
        // throw ClassCastException.
        this.mBuylistItems = (ArrayList<BuylistItem>) items;
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        final ViewHolder holder;
        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // holder attached. Otherwise the holder saved by an earlier call is reused and the
        // findViewById lookups are skipped.
        if (convertView == null) {
            final LayoutInflater vi = ((Activity) mContext).getLayoutInflater();
            view = vi.inflate(R.layout.list_item_buylist, parent, false);
            holder = new ViewHolder();
            holder.layoutMain = (CheckableRelativeLayout) view.findViewById(R.id.layout_main);
            holder.textTitle = (CheckedTextView) view.findViewById(R.id.text);
            holder.textCount = (TextView) view.findViewById(R.id.text_count);
            holder.textPrice = (TextView) view.findViewById(R.id.text_price);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        BuylistItem buylistItem = mBuylistItems.get(position);

        holder.textTitle.setText(buylistItem.getTitle() + " ");
        holder.textCount.setText(buylistItem.getCount() + " ");
        // Trace: 3.5f gives "3.5", whose fraction "5" is padded to "50" and shown as "3.50 ".
        // 2.125f gives fraction "125", which is cut to "12" and shown as "2.12 ", so extra digits
        // are dropped rather than rounded.
        float price = buylistItem.getPrice();
        String temp = String.valueOf(price);
        // fractional part padded or cut to exactly two digits
        String penny = temp.substring(temp.indexOf(".") + 1);
        if (penny.length() < 2) {
            penny += "0";
        } else if (penny.length() > 2) {
            penny = penny.substring(0, 2);
        }
        holder.textPrice.setText((int)price + "." + penny + " ");

        buylistItem.getIsBought();
        return view;
    }

    @Override
    public BuylistItem getItem(int position) {
        return mBuylistItems.get(position);
    }

    @Override
    public void remove(BuylistItem object) {
        mBuylistItems.remove(object);
    }

    @Override
    public void insert(BuylistItem object, int index) {
        mBuylistItems.add(index, object);
    }

    @Override
    public void add(BuylistItem object) {
        mBuylistItems.add(object);
    }

    private class ViewHolder {
        public CheckableRelativeLayout layoutMain;
        public CheckedTextView textTitle;
        public TextView textCount;
        public TextView textPrice;
    }

    /**
     * Each int constant is the position of its column in PROJECTION, so reordering the array means
     * changing the constants to match.
     */
    public interface BuylistQuery {
        final String[] PROJECTION = {
                "_id",
                "note_id",
                "title",
                "count",
                "price",
                "is_bought",
                "order_num",
        };

        int _ID = 0;
        int NOTE_ID = 1;
        int TITLE = 2;
        int COUNT = 3;
        int PRICE = 4;
        int IS_BOUGHT = 5;
        int ORDER_NUM = 6;
    }

    /**
     * Returns the backing list itself, which is the same list the rows are drawn from.
     */
    public ArrayList<BuylistItem> getBuylistItems() {
        return mBuylistItems;
    }
}
