// Stand-in for SpinnerDatePicker (com.tsongkha.spinnerdatepicker): not the real library.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.widget.FrameLayout;

/** Wraps the framework date picker in spinner mode. */
public class DatePicker extends FrameLayout {
    private final android.widget.DatePicker picker;

    public DatePicker(Context context) {
        super(context);
        picker = new android.widget.DatePicker(context);
        picker.setCalendarViewShown(false);
        picker.setSpinnersShown(true);
        addView(picker);
    }

    public void init(int year, int monthOfYear, int dayOfMonth) {
        picker.updateDate(year, monthOfYear, dayOfMonth);
    }

    public void setMaxDate(long maxDate) {
        picker.setMaxDate(maxDate);
    }

    public void setMinDate(long minDate) {
        picker.setMinDate(minDate);
    }

    public int getYear() {
        return picker.getYear();
    }

    public int getMonth() {
        return picker.getMonth();
    }

    public int getDayOfMonth() {
        return picker.getDayOfMonth();
    }
}
