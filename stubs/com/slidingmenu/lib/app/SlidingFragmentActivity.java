// Stand-in for the SlidingMenu library's SlidingFragmentActivity: the content and the behind view
// (the menu) both live in one SlidingMenu, which is handed to ActionBarSherlock as the window
// content, so findViewById finds views of either from onCreate on. BACK closes an open menu.
package com.slidingmenu.lib.app;

import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

    private SlidingMenu mSlidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (mSlidingMenu == null) {
            mSlidingMenu = new SlidingMenu(this);
            super.setContentView(mSlidingMenu);
        }
        return mSlidingMenu;
    }

    @Override
    public void setContentView(int layoutResId) {
        getSlidingMenu().setContent(LayoutInflater.from(this).inflate(layoutResId, null));
    }

    public void setBehindContentView(int layoutResId) {
        getSlidingMenu().setMenu(LayoutInflater.from(this).inflate(layoutResId, null));
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }

    public void showAbove() {
        getSlidingMenu().showAbove();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu != null && mSlidingMenu.isBehindShowing()) {
            mSlidingMenu.showAbove();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
