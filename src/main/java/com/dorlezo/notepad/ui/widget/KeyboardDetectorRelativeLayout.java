package com.dorlezo.notepad.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Root layout that tells listeners when the soft keyboard appears or goes away. It reads this
 * from its own height: with adjustResize the window shrinks by the keyboard height. Listeners are
 * called before the children are measured, so views they hide or show take effect in the same
 * pass.
 */
public class KeyboardDetectorRelativeLayout extends RelativeLayout {

    public interface IKeyboardChanged {
        void onKeyboardShown();
        void onKeyboardHidden();
    }

    // A height change smaller than this (in dp) is not taken for the keyboard.
    private static final int MIN_KEYBOARD_HEIGHT_DP = 100;

    private ArrayList<IKeyboardChanged> mListeners = new ArrayList<IKeyboardChanged>();
    private int mLastWidth;
    private int mLastHeight;

    public KeyboardDetectorRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addKeyboardStateChangedListener(IKeyboardChanged listener) {
        mListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A width change means a rotation, not the keyboard.
        if (mLastHeight > 0 && width == mLastWidth) {
            int minDiff = (int) (MIN_KEYBOARD_HEIGHT_DP * getResources().getDisplayMetrics().density);
            if (mLastHeight - height > minDiff) {
                for (IKeyboardChanged listener : mListeners) {
                    listener.onKeyboardShown();
                }
            } else if (height - mLastHeight > minDiff) {
                for (IKeyboardChanged listener : mListeners) {
                    listener.onKeyboardHidden();
                }
            }
        }
        mLastWidth = width;
        mLastHeight = height;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
