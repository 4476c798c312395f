// Stand-in for the QuickAction library's ActionItem: one row of a QuickAction popup.
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {

    int mActionId;
    String mTitle;
    ActionItemTextModel mTextModel;
    Drawable mIcon;

    public ActionItem(int actionId, String title, ActionItemTextModel textModel, Drawable icon) {
        mActionId = actionId;
        mTitle = title;
        mTextModel = textModel;
        mIcon = icon;
    }
}
