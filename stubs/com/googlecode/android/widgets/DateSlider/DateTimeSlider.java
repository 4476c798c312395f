// Stand-in for the DateSlider library's DateTimeSlider: a DateSlider asking for a date and a time.
package com.googlecode.android.widgets.DateSlider;

import java.util.Calendar;

import android.content.Context;

public class DateTimeSlider extends DateSlider {

    public DateTimeSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
        super(context, listener, initialTime, true);
    }
}
