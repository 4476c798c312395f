/*
 * Shows a settings menu screen whose custom action bar carries a header text and a home button.
 * The home button returns to HomeActivity, and two click handlers each open one of the settings
 * screens, general or Dropbox.
 */
package com.dorlezo.notepad.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.ui.HomeActivity;

public class ChooseSettingsActivity extends SherlockActivity {

    private View.OnClickListener mListenerButtonHome = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ChooseSettingsActivity.this, HomeActivity.class);
            // With CLEAR_TOP, if HomeActivity is already in the task, the activities above it are
            // closed instead of another copy being pushed on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ChooseSettingsActivity.this.startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_settings);
        initialActionBar();
    }

    private void initialActionBar() {
        // The standard home, logo and up elements are hidden so the custom layout set below fills
        // the bar; its views can only be looked up after setCustomView has inflated it.
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false); 
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setCustomView(R.layout.layout_actionbar_settings);      
        View v = getSupportActionBar().getCustomView();
        TextView textHeader = (TextView) v.findViewById(R.id.text_header);
        textHeader.setText(R.string.text_quickaction_home_settings);
        ImageButton imageLogo = (ImageButton) v.findViewById(R.id.button_home);
        ImageButton imageArrow = (ImageButton) v.findViewById(R.id.button_home);
        imageLogo.setOnClickListener(mListenerButtonHome);
        imageArrow.setOnClickListener(mListenerButtonHome);  
    }
    
    /**
     * Public with a single View parameter, which is the signature Android requires for handlers
     * named in a layout's onClick attribute; the same holds for onDropboxSettingsClick.
     */
    public void onGeneralSettingsClick(View v) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }
    
    public void onDropboxSettingsClick(View v) {
        Intent intent = new Intent(this, DropboxSettingsActivity.class);
        startActivity(intent);
    }
}
