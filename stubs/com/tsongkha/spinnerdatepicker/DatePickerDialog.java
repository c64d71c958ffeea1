// Stand-in for SpinnerDatePicker (com.tsongkha.spinnerdatepicker): not the real library.
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A dialog with a spinner date picker; OK reports the picked date. */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker datePicker;
    private final OnDateSetListener callback;

    DatePickerDialog(Context context, OnDateSetListener callback, int year, int month, int day, boolean showTitle) {
        super(context);
        this.callback = callback;
        datePicker = new DatePicker(context);
        datePicker.init(year, month, day);
        setView(datePicker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
        // When showTitle is true this dialog sets no title at all, while the library's dialog
        // shows the picked date as its title and updates it as the spinners turn.
        if (!showTitle) {
            setTitle("");
        }
    }

    DatePicker getDatePicker() {
        return datePicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && callback != null) {
            datePicker.clearFocus();
            callback.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
    }
}
