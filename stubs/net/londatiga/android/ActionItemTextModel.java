// Stand-in for the QuickAction library's ActionItemTextModel: how a QuickAction row's text looks
// (colour resource, size in sp, a separator line under each row or not, popup width in dp).
package net.londatiga.android;

public class ActionItemTextModel {

    public static final int NO_SEPARATOR_NEED = 0;
    public static final int WITH_SEPARATOR = 1;

    int mTextColorRes;
    int mTextSize;
    int mSeparatorMode;
    int mWidth;

    public ActionItemTextModel(int textColorRes, int textSize, int separatorMode) {
        this(textColorRes, textSize, separatorMode, 0);
    }

    public ActionItemTextModel(int textColorRes, int textSize, int separatorMode, int width) {
        mTextColorRes = textColorRes;
        mTextSize = textSize;
        mSeparatorMode = separatorMode;
        mWidth = width;
    }
}
