/*
 * Lets the user link a Dropbox account and set two sync options, auto sync and Wi-Fi only, which
 * are stored as boolean preferences. onCreate binds the views, copies the stored values into them
 * and builds the action bar. The checkbox values are written back only when the user leaves by the
 * home button or Back. Linking starts in onConnectClick, and onResume completes it when the user
 * returns, storing the token pair through DbxAccountManager and redrawing the screen.
 */
package com.dorlezo.notepad.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dropbox.client2.session.TokenPair;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.ui.HomeActivity;
import com.dorlezo.notepad.utils.DbxAccountManager;
import com.dorlezo.notepad.utils.Prefs;

public class DropboxSettingsActivity extends SherlockActivity {

    private CheckBox mCheckAutoSync;
    private CheckBox mCheckWifiOnly;
    private TextView mTextConnctionStatus;
    private Button mButtonConnect;
    
    private View.OnClickListener mListenerButtonHome = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Settings are saved before navigating away because leaving through this button does
            // not pass through onBackPressed.
            saveSettings();
            Intent intent = new Intent(DropboxSettingsActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DropboxSettingsActivity.this.startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_dropbox);
        // initViews must run before fillSettings, which dereferences the fields it sets.
        initViews();
        fillSettings();
        initialActionBar();
    }

    @Override
    public void onBackPressed() {
        // Saved before super.onBackPressed, which finishes the activity.
        saveSettings();
        super.onBackPressed();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on the first open and after any other pause, so the session is first
        // asked whether an authentication attempt succeeded before anything is finished or stored.
        if (DbxAccountManager.getInstance(this).getSession().authenticationSuccessful()) {
            try {
                DbxAccountManager.getInstance(this).getSession().finishAuthentication();
                TokenPair tokens = DbxAccountManager.getInstance(this).getSession().getAccessTokenPair();
                // The access token key and secret are kept by DbxAccountManager, and the account
                // is marked connected. If finishAuthentication throws IllegalStateException, none
                // of these steps run and the screen keeps its previous state.
                DbxAccountManager.getInstance(this).storeKeys(tokens.key, tokens.secret);
                DbxAccountManager.getInstance(this).setConnected(true);
                // Refreshes the status text and hides the connect button. It also reloads both
                // checkboxes from the stored preferences, replacing any changes not yet saved.
                fillSettings();
            } catch (IllegalStateException e) {
            }
        }
    }    
    
    private void initialActionBar() {
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false); 
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setCustomView(R.layout.layout_actionbar_settings);      
        View v = getSupportActionBar().getCustomView();
        TextView textHeader = (TextView) v.findViewById(R.id.text_header);
        textHeader.setText(R.string.text_sync_via_dropbox);
        ImageButton imageLogo = (ImageButton) v.findViewById(R.id.button_home);
        ImageButton imageArrow = (ImageButton) v.findViewById(R.id.button_home);
        imageLogo.setOnClickListener(mListenerButtonHome);
        imageArrow.setOnClickListener(mListenerButtonHome);  
    }
    
    private void initViews() {
        mCheckAutoSync = (CheckBox) findViewById(R.id.check_auto_sync);
        mCheckWifiOnly = (CheckBox) findViewById(R.id.check_only_wifi);
        mTextConnctionStatus = (TextView) findViewById(R.id.text_connection_status);
        mButtonConnect = (Button) findViewById(R.id.button_connect);
    }
    
    private void fillSettings() {
        mCheckAutoSync.setChecked(Prefs.getBooleanProperty(this, R.string.pref_auto_sync));
        mCheckWifiOnly.setChecked(Prefs.getBooleanProperty(this, R.string.pref_sync_wifi_only));
        // A linked account shows the established text and hides the connect button; otherwise the
        // button is shown so linking can start.
        if (DbxAccountManager.getInstance(this).hasLinkedAccount()) {
            mTextConnctionStatus.setText(R.string.text_connection_established);
            mButtonConnect.setVisibility(View.GONE);
        } else {
            mTextConnctionStatus.setText(R.string.text_connection_not_established);
            mButtonConnect.setVisibility(View.VISIBLE);
        }
    }
    
    private void saveSettings() {
        Prefs.setBooleanProperty(this, R.string.pref_auto_sync, mCheckAutoSync.isChecked());
        Prefs.setBooleanProperty(this, R.string.pref_sync_wifi_only, mCheckWifiOnly.isChecked());
    }
    
    public void onConnectClick(View v) {
        DbxAccountManager.getInstance(this).startLink();
    }
}
