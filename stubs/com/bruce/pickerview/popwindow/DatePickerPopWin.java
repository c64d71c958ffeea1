// Stand-in for PickView (com.bruce.pickerview, brucetoo, JitPack only): not the real library.
package com.bruce.pickerview.popwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A year/month/day picker; confirm reports the picked date and its text. The stand-in shows the
 * framework date picker in a dialog instead of the library's wheel pop-up. The date text (dateChose
 * in, dateDesc out) is dd/MM/yyyy; yyyy-MM-dd is read too.
 */
public class DatePickerPopWin {
    private static final String DATE_FORMAT = "dd/MM/yyyy";
    private static final String DATE_FORMAT_ISO = "yyyy-MM-dd";

    public interface OnDatePickedListener {
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }

    private final Builder builder;

    private DatePickerPopWin(Builder builder) {
        this.builder = builder;
    }

    public void showPopWin(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        // The framework DatePicker takes a 0-based month, so the confirm handler adds 1 before
        // reporting. For example, March gives month 3 and the text "05/03/2024".
        final DatePicker picker = new DatePicker(activity);
        Calendar chosen = parse(builder.dateChose);
        Calendar min = Calendar.getInstance();
        min.set(builder.minYear, Calendar.JANUARY, 1, 0, 0, 0);
        Calendar max = Calendar.getInstance();
        max.set(builder.maxYear, Calendar.DECEMBER, 31, 23, 59, 59);
        picker.setMinDate(min.getTimeInMillis());
        picker.setMaxDate(max.getTimeInMillis());
        // A chosen date outside minYear to maxYear is moved to the nearer bound before the picker
        // is set, so init never gets a date the picker's range excludes.
        if (chosen.before(min)) chosen = min;
        if (chosen.after(max)) chosen = max;
        picker.init(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH), null);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(picker)
                .setPositiveButton(builder.textConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        picker.clearFocus();
                        int year = picker.getYear();
                        int month = picker.getMonth() + 1;
                        int day = picker.getDayOfMonth();
                        String desc = String.format(Locale.US, "%02d/%02d/%04d", day, month, year);
                        if (builder.listener != null) {
                            builder.listener.onDatePickCompleted(year, month, day, desc);
                        }
                    }
                })
                .setNegativeButton(builder.textCancel, null)
                .create();
        dialog.show();
        // The colour and size of the dialog buttons are set only after show(), because
        // AlertDialog.getButton returns null until the dialog is shown. A value of 0 keeps the
        // theme's colour or size.
        if (builder.colorConfirm != 0) dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(builder.colorConfirm);
        if (builder.colorCancel != 0) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(builder.colorCancel);
        if (builder.btnTextSize > 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(builder.btnTextSize);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(builder.btnTextSize);
        }
    }

    private static Calendar parse(String date) {
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(date)) return calendar;
        for (String pattern : new String[]{DATE_FORMAT, DATE_FORMAT_ISO}) {
            try {
                calendar.setTime(new SimpleDateFormat(pattern, Locale.US).parse(date.trim()));
                return calendar;
            } catch (ParseException ignored) {
            }
        }
        return calendar;
    }

    public static class Builder {
        private final Context context;
        private final OnDatePickedListener listener;
        private String textConfirm = "CONFIRM";
        private String textCancel = "CANCEL";
        private int btnTextSize;
        private int viewTextSize;
        private int colorCancel;
        private int colorConfirm;
        private int minYear = 1900;
        private int maxYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        private String dateChose;

        public Builder(Context context, OnDatePickedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder textConfirm(String textConfirm) {
            this.textConfirm = textConfirm;
            return this;
        }

        public Builder textCancel(String textCancel) {
            this.textCancel = textCancel;
            return this;
        }

        public Builder btnTextSize(int btnTextSize) {
            this.btnTextSize = btnTextSize;
            return this;
        }

        /** Text size of the wheels; the framework picker keeps its own. */
        public Builder viewTextSize(int viewTextSize) {
            this.viewTextSize = viewTextSize;
            return this;
        }

        public Builder colorCancel(int colorCancel) {
            this.colorCancel = colorCancel;
            return this;
        }

        public Builder colorConfirm(int colorConfirm) {
            this.colorConfirm = colorConfirm;
            return this;
        }

        public Builder minYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder maxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        public Builder dateChose(String dateChose) {
            this.dateChose = dateChose;
            return this;
        }

        public DatePickerPopWin build() {
            if (minYear > maxYear) {
                throw new IllegalArgumentException("minYear must be before maxYear");
            }
            return new DatePickerPopWin(this);
        }
    }
}
