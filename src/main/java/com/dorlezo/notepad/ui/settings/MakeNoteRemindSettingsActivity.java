/*
 * Edits a periodic reminder to write a note: an on/off switch, daily or weekly frequency, a day of
 * the week and a time, all kept in preferences. loadSettings reads the stored values into fields
 * with defaults, initViews binds the widgets, and fillSettings copies the fields into the widgets.
 * The time is held only in a field and is changed through a DateSlider picker dialog whose
 * callback is this activity. saveSettings writes everything back when the user leaves by home or
 * Back, then calls MakeNoteRemindUtils.prepareNextRemind.
 */
package com.dorlezo.notepad.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.Consts;
import com.dorlezo.notepad.utils.DialogUtils;
import com.dorlezo.notepad.utils.Extras;
import com.dorlezo.notepad.utils.MakeNoteRemindUtils;
import com.dorlezo.notepad.utils.Prefs;
import com.dorlezo.notepad.utils.UiUtils;

import java.util.Calendar;

public class MakeNoteRemindSettingsActivity extends SherlockActivity implements DateSlider.OnDateSetListener {

    private CheckBox mCheckUseMakeNoteRemind;
    private TextView mTextTime;
    private RadioGroup mRadioGroupFrequency;
    private Spinner mSpinnerDayOfWeek;

    private boolean mUseMakeNoteRemind;
    private int mMakeNoteRemindFrequency;
    private int mMakeNoteRemindDayOfWeek;
    private long mMakeNoteRemindTime;

    private View.OnClickListener mListenerButtonHome = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveSettings();
            // Unlike the other settings screens, the home button here just finishes after saving,
            // returning to whichever screen opened this one.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_make_note_remind);
        initialActionBar();
        // loadSettings must come before fillSettings, which reads the fields it sets, and
        // initViews must also come first because fillSettings touches the widgets.
        loadSettings();
        initViews();
        fillSettings();
    }

    @Override
    public void onBackPressed() {
        saveSettings();
        super.onBackPressed();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
            // 18 must match the id passed to showDialog. A managed dialog is created once per id
            // and then reused, so onChangeTimeClick removes it first to build it with the current
            // time.
            case DialogUtils.DIALOG_SET_TIME:
                // The activity serves as the picker's date-set listener, so the chosen time
                // arrives in onDateSet; the initial value is read from mMakeNoteRemindTime.
                dialog = DialogUtils.createTimePickerDialog(this, this, mMakeNoteRemindTime);
                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }

    private void initialActionBar() {
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setCustomView(R.layout.layout_actionbar_settings);
        View v = getSupportActionBar().getCustomView();
        TextView textHeader = (TextView) v.findViewById(R.id.text_header);
        textHeader.setText(R.string.text_make_note_remind_settings);
        ImageButton imageLogo = (ImageButton) v.findViewById(R.id.button_home);
        ImageButton imageArrow = (ImageButton) v.findViewById(R.id.button_home);
        imageLogo.setOnClickListener(mListenerButtonHome);
        imageArrow.setOnClickListener(mListenerButtonHome);
    }

    private void initViews() {
        mCheckUseMakeNoteRemind = (CheckBox) findViewById(R.id.check_use_make_note_remind);
        mRadioGroupFrequency = (RadioGroup) findViewById(R.id.rg_make_note_remind_frequency);
        mSpinnerDayOfWeek = (Spinner) findViewById(R.id.spinner_day_of_week);
        mTextTime = (TextView) findViewById(R.id.text_make_note_remind_time);
    }

    private void loadSettings() {
        mUseMakeNoteRemind = Prefs.getBooleanProperty(this, R.string.key_use_make_note_remind, false);
        mMakeNoteRemindFrequency = Prefs.getIntProperty(this, R.string.key_make_note_remind_frequency);
        mMakeNoteRemindDayOfWeek = Prefs.getIntProperty(this, R.string.key_make_note_remind_day_of_week);
        // A stored day of 0 is replaced by 1, the lowest day value saveSettings writes, so
        // fillSettings selects spinner position 0.
        mMakeNoteRemindDayOfWeek = mMakeNoteRemindDayOfWeek == 0 ? 1 : mMakeNoteRemindDayOfWeek;
        mMakeNoteRemindTime = Prefs.getLongProperty(this, R.string.key_make_note_remind_time);
        // A stored time of 0 falls back to the current moment, so the label and the picker start
        // at now rather than at the epoch.
        mMakeNoteRemindTime = mMakeNoteRemindTime == 0 ? (Calendar.getInstance().getTimeInMillis()) : mMakeNoteRemindTime;
    }

    private void fillSettings() {
        // Day values are 1-based and spinner positions are 0-based: a stored 3 selects position 2,
        // and saveSettings adds 1 to write 3 back.
        mSpinnerDayOfWeek.setSelection(mMakeNoteRemindDayOfWeek > 0 ? mMakeNoteRemindDayOfWeek - 1 : 0);
        mTextTime.setText(UiUtils.getCreationTimeStr(mMakeNoteRemindTime));
        mCheckUseMakeNoteRemind.setChecked(mUseMakeNoteRemind);
        // frequency: 2 = weekly, 1 = daily
        mRadioGroupFrequency.check(mMakeNoteRemindFrequency == Consts.FREQUENCY_WEEKLY ? R.id.radio_weekly : R.id.radio_daily);
    }

    private void saveSettings() {
        Prefs.setBooleanProperty(this, R.string.key_use_make_note_remind, mCheckUseMakeNoteRemind.isChecked());
        // Any checked id other than the weekly button is saved as daily, matching fillSettings,
        // which shows daily for any stored frequency other than weekly.
        Prefs.setIntProperty(this, R.string.key_make_note_remind_frequency, mRadioGroupFrequency.getCheckedRadioButtonId() == R.id.radio_weekly ? Consts.FREQUENCY_WEEKLY : Consts.FREQUENCY_DAILY);
        Prefs.setIntProperty(this, R.string.key_make_note_remind_day_of_week, mSpinnerDayOfWeek.getSelectedItemPosition() + 1);
        // The time comes from the field rather than from a widget, so only a value confirmed in
        // the picker through onDateSet is saved.
        Prefs.setLongProperty(this, R.string.key_make_note_remind_time, mMakeNoteRemindTime);
        // Runs after all four preferences are written, each time the screen is left by home or
        // Back, even when nothing changed.
        MakeNoteRemindUtils.prepareNextRemind();
    }

    public void onChangeTimeClick(View v) {
        Bundle args = new Bundle();
        // The current time is passed in the dialog arguments, while onCreateDialog builds the
        // picker from the field itself.
        args.putLong(Extras.REMINDER_TIMESTAMP, mMakeNoteRemindTime);
        removeDialog(DialogUtils.DIALOG_SET_TIME);
        showDialog(DialogUtils.DIALOG_SET_TIME, args);
    }

    @Override
    public void onDateSet(DateSlider view, Calendar selectedDate) {
        // Only the field and the label change here; the new time reaches preferences when
        // saveSettings runs.
        mMakeNoteRemindTime = selectedDate.getTimeInMillis();
        mTextTime.setText(UiUtils.getCreationTimeStr(mMakeNoteRemindTime));
    }
}
