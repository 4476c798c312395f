// Stand-in for the DateSlider library's TimeSlider: a DateSlider asking for a time only.
package com.googlecode.android.widgets.DateSlider;

import java.util.Calendar;

import android.content.Context;

public class TimeSlider extends DateSlider {

    public TimeSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
        super(context, listener, initialTime, false);
    }
}
