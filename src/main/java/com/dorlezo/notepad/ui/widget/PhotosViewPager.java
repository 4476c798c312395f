package com.dorlezo.notepad.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager for the photo strip of a photo note. The page width comes from the adapter
 * (PhotosPagerAdapter.getPageWidth), so several thumbnails fit side by side.
 */
public class PhotosViewPager extends ViewPager {

    public PhotosViewPager(Context context) {
        super(context);
    }

    public PhotosViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
