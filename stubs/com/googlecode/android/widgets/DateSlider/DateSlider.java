// Stand-in for the DateSlider library's DateSlider: a dialog built in code with a DatePicker
// (when a date is asked for), a TimePicker and OK/Cancel buttons. OK hands the picked moment to
// the OnDateSetListener as a Calendar.
package com.googlecode.android.widgets.DateSlider;

import java.util.Calendar;

import android.app.Dialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

/**
 * Builds the dialog in code from the platform DatePicker and TimePicker, not from the library's
 * own sliding scrollers. OK copies the picked fields onto a clone of initialTime, so seconds and
 * milliseconds carry over from initialTime. It then dismisses the dialog before calling the
 * listener, while Cancel only cancels.
 */
public class DateSlider extends Dialog {

    public interface OnDateSetListener {
        void onDateSet(DateSlider view, Calendar selectedDate);
    }

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    protected DateSlider(Context context, final OnDateSetListener listener, final Calendar initialTime, boolean withDate) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (withDate) {
            mDatePicker = new DatePicker(context);
            mDatePicker.init(initialTime.get(Calendar.YEAR), initialTime.get(Calendar.MONTH),
                    initialTime.get(Calendar.DAY_OF_MONTH), null);
            layout.addView(mDatePicker);
        }
        mTimePicker = new TimePicker(context);
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        mTimePicker.setCurrentHour(initialTime.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(initialTime.get(Calendar.MINUTE));
        layout.addView(mTimePicker);

        LinearLayout buttons = new LinearLayout(context);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = (Calendar) initialTime.clone();
                if (mDatePicker != null) {
                    mDatePicker.clearFocus();
                    c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                }
                mTimePicker.clearFocus();
                c.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
                c.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
                dismiss();
                listener.onDateSet(DateSlider.this, c);
            }
        });
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);

        ScrollView scroll = new ScrollView(context);
        scroll.addView(layout);
        setContentView(scroll);
    }
}
