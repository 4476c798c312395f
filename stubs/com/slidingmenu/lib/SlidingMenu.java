// Stand-in for the SlidingMenu library: a ViewGroup holding the content (above) and the menu
// (behind). Showing the menu slides the content to the right so that only mBehindOffset pixels of
// it stay visible; a tap on that strip closes the menu. There is no swiping: the touch modes and
// the scroll scale are only kept.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

    private FrameLayout mContent;
    private FrameLayout mMenu;
    private boolean mBehindShowing = false;
    private int mBehindOffset = 0;
    private float mBehindScrollScale;
    private int mTouchModeAbove;
    private int mTouchModeBehind;

    public SlidingMenu(Context context) {
        super(context);
        mMenu = new FrameLayout(context);
        mMenu.setVisibility(View.INVISIBLE);
        mContent = new FrameLayout(context);
        addView(mMenu);
        addView(mContent);
    }

    public void setContent(View view) {
        mContent.removeAllViews();
        mContent.addView(view);
    }

    public void setMenu(View view) {
        mMenu.removeAllViews();
        mMenu.addView(view);
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setTouchModeBehind(int mode) {
        mTouchModeBehind = mode;
    }

    public boolean isBehindShowing() {
        return mBehindShowing;
    }

    public void showBehind() {
        mBehindShowing = true;
        mMenu.setVisibility(View.VISIBLE);
        requestLayout();
    }

    public void showAbove() {
        mBehindShowing = false;
        mMenu.setVisibility(View.INVISIBLE);
        requestLayout();
    }

    public void toggle() {
        if (mBehindShowing) {
            showAbove();
        } else {
            showBehind();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(width - mBehindOffset, 0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int shift = mBehindShowing ? mMenu.getMeasuredWidth() : 0;
        mMenu.layout(0, 0, mMenu.getMeasuredWidth(), height);
        mContent.layout(shift, 0, shift + width, height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the menu is open, touches on the visible strip of the content belong to us.
        return mBehindShowing && ev.getX() >= mContent.getLeft();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mBehindShowing || ev.getX() < mContent.getLeft()) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            showAbove();
        }
        return true;
    }
}
