/*
 * Runs the screen for a buy-list note on top of BaseNoteActivity. It supplies a content layout and
 * an action-bar layout, and gives the base class five click listeners through getter overrides.
 * Each listener only shows a short toast with its own name and changes no note data. isDataChanged
 * here returns false whatever the screen holds.
 */
package com.dorlezo.notepad.ui.notes;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorlezo.notepad.R;

public class BuylistActivity extends BaseNoteActivity {
    /**
     * A final field, so getEditActionListener returns the same instance for the life of the
     * activity. A click only shows a toast with the fixed text "EditActionListener".
     */
    private final View.OnClickListener mEditActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(BuylistActivity.this, "EditActionListener", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Works like the edit listener: the same instance every time, and a click only shows a toast
     * with its own name.
     */
    private final View.OnClickListener mCompleteActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(BuylistActivity.this, "CompleteActionListener", Toast.LENGTH_SHORT)
                    .show();
        }
    };

    private final View.OnClickListener mReminderActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(BuylistActivity.this, "ReminderActionListener", Toast.LENGTH_SHORT)
                    .show();
        }
    };

    private final View.OnClickListener mSocialActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(BuylistActivity.this, "SocialActionListener", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The field name is used as it stands in every screen. It must match the getter below, which
     * overrides the base method getOwerflovActionListener.
     */
    private final View.OnClickListener mOwerflovActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(BuylistActivity.this, "OwerflovActionListener", Toast.LENGTH_SHORT)
                    .show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the base onCreate already runs with
        // this layout in place.
        setContentView(R.layout.activity_new_buy_list);

        super.onCreate(savedInstanceState);
    }

    @Override
    public int getCustomActionBarResourse() {
        // Gives the layout resource for this screen's action bar. The method name must stay as it
        // is, because @Override requires it to match the base declaration.
        return R.layout.layout_actionbar_new_buy_list_note;
    }

    @Override
    public View.OnClickListener getEditActionListener() {
        // Each getter hands back the field, not a new listener, so repeated calls give the same
        // object.
        return mEditActionListener;
    }

    @Override
    public View.OnClickListener getCompleteActionListener() {
        return mCompleteActionListener;
    }

    @Override
    public View.OnClickListener getReminderActionListener() {
        return mReminderActionListener;
    }

    @Override
    public View.OnClickListener getSocialActionListener() {
        return mSocialActionListener;
    }

    @Override
    public View.OnClickListener getOwerflovActionListener() {
        return mOwerflovActionListener;
    }

    /**
     * Binds no extra action-bar buttons. The draw and video screens bind their own buttons here.
     */
    @Override
    public void setActionListeners(View actionBarView) {

    }

    @Override
    protected boolean isDataChanged() {
        // A constant false, whatever has been typed or changed on this screen.
        return false;
    }

    @Override
    protected void onActionEditPressed() {

    }

    @Override
    protected void onActionCompletePressed() {

    }

    @Override
    protected void fillViews(Cursor data) {

    }

    @Override
    protected void toggleFieldsEnability() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void insertNoteToDb() {

    }

    @Override
    protected void processShareIntent() {

    }

}
