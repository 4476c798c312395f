/*
 * Lets a RelativeLayout serve as the checkable item of a list row: the list calls setChecked or
 * toggle, the flag is kept here and then pushed down the view tree so nested check marks follow
 * the row.
 */
package com.dorlezo.notepad.ui.notes.buylist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * Row root that a list in multiple choice mode can check. The state is passed on to every
 * Checkable view inside it, such as the row's CheckedTextView.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    /**
     * The row's own state; isChecked reports this flag and never reads the children.
     */
    private boolean mChecked;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        // Children are set on every call, even when the value is unchanged, so views reset since
        // the last call are brought back in line.
        setChildrenChecked(this, checked);
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    /**
     * Depth first: a Checkable child is set and not descended into, leaving its own children to
     * it, while other ViewGroups are searched recursively.
     */
    private static void setChildrenChecked(ViewGroup group, boolean checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                setChildrenChecked((ViewGroup) child, checked);
            }
        }
    }
}
