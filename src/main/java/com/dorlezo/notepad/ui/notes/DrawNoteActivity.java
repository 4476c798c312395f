/*
 * Runs the screen for a drawing note on top of BaseNoteActivity. It follows the buy-list screen
 * but adds two buttons of its own to the action bar. The base class gets five listeners through
 * the getter overrides. setActionListeners attaches the photo and gallery listeners to buttons it
 * looks up in the action-bar view it is given. Every listener only shows a short toast with its
 * own name. The content view is set after super.onCreate returns, so the base onCreate runs before
 * this layout is in place.
 */
package com.dorlezo.notepad.ui.notes;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorlezo.notepad.R;

public class DrawNoteActivity extends BaseNoteActivity {
    /**
     * A final field, so getEditActionListener returns the same instance for the life of the
     * activity. A click only shows a toast with its own name.
     */
    private final View.OnClickListener mEditActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(DrawNoteActivity.this, "EditActionListener", Toast.LENGTH_SHORT).show();
        }
    };

    private final View.OnClickListener mCompleteActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(DrawNoteActivity.this, "CompleteActionListener", Toast.LENGTH_SHORT)
                    .show();
        }
    };

    private final View.OnClickListener mReminderActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(DrawNoteActivity.this, "ReminderActionListener", Toast.LENGTH_SHORT)
                    .show();
        }
    };

    private final View.OnClickListener mSocialActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(DrawNoteActivity.this, "SocialActionListener", Toast.LENGTH_SHORT)
                    .show();
        }
    };

    private final View.OnClickListener mOwerflovActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(DrawNoteActivity.this, "OwerflovActionListener", Toast.LENGTH_SHORT)
                    .show();
        }
    };

    /**
     * No getter returns this listener. It reaches a view only through setActionListeners, which
     * binds it to the photo button.
     */
    private final View.OnClickListener mPhotoActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(DrawNoteActivity.this, "PhotoActionListener", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Like the photo listener, it is bound only in setActionListeners, here to the gallery button.
     * A click shows a toast naming it.
     */
    private final View.OnClickListener mGalleryActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(DrawNoteActivity.this, "GalleryActionListener", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The call comes after super.onCreate, the reverse of the buy-list and text screens.
        setContentView(R.layout.activity_new_draw_note);
    }

    @Override
    public int getCustomActionBarResourse() {
        // This action-bar layout must contain views with ids button_photo and button_gallery.
        // Otherwise findViewById in setActionListeners returns null and the setOnClickListener
        // call throws NullPointerException.
        return R.layout.layout_actionbar_new_draw_note;
    }

    @Override
    public View.OnClickListener getEditActionListener() {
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

    @Override
    public void setActionListeners(final View actionBarView) {
        // The lookups go through the given action-bar view, not the activity content, because both
        // buttons live in the custom action-bar layout.
        actionBarView.findViewById(R.id.button_photo).setOnClickListener(mPhotoActionListener);
        actionBarView.findViewById(R.id.button_gallery).setOnClickListener(mGalleryActionListener);
    }

    @Override
    protected boolean isDataChanged() {
        // A constant false for this screen.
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
