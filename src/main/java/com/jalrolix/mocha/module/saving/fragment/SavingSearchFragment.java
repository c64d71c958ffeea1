/*
 * Lets the user choose a saving-history date range and opens the detail screen for it. Two text
 * fields start at the first of the current month and at yesterday. Tapping either field opens a
 * spinner date picker capped at today, which writes the choice back as dd/MM/yyyy. Preset buttons
 * for the last 7 or 30 days, this week and this month build a range from the current clock, while
 * submit parses both fields and checks their order and span first. Every path passes
 * ActivityNavigator a display title plus start and end dates in yyyy-MM-dd.
 */
package com.jalrolix.mocha.module.saving.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.saving.activity.SavingActivity;
import com.jalrolix.mocha35.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.IllegalFormatConversionException;
import java.util.Locale;

import app.util3.LogHelper;

import app.helper.ActivityNavigator;

public class SavingSearchFragment extends Fragment {

    @BindView(R.id.edit_start_date)
    EditText editStartDate;
    @BindView(R.id.edit_end_date)
    EditText editEndDate;

    Unbinder unbinder;

    private SavingActivity activity;
    private Resources resources;
    /**
     * Locale.ENGLISH fixes the digits whatever the device language, so text written by a format
     * parses back with it. The display pattern is used in the fields, and the API pattern for what
     * is sent onward.
     */
    private final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    private final SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    public SavingSearchFragment() {
        // Required empty public constructor
    }

    public static SavingSearchFragment newInstance() {
        SavingSearchFragment fragment = new SavingSearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the picker on the date already in editText, or on today when the field is empty or
     * does not parse (parseDateToMillis gives -1).
     */
    private void showDatePicker(final EditText editText) {
        if (editText == null) return;

        Calendar calendar = Calendar.getInstance();
        long dateInMillis = parseDateToMillis(editText.getText().toString());
        if (dateInMillis > 0) {
            calendar.setTimeInMillis(dateInMillis);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Today becomes the upper limit, so no future day can be picked.
        Calendar maxDate = Calendar.getInstance();
        // Wraps the activity so that the dialog's string lookups go through the patched Resources
        // below. The patched Resources is built lazily and once per wrapper, and each dialog gets
        // its own wrapper.
        final Context context = new ContextWrapper(getActivity()) {
            private Resources fixedResources;

            @Override
            public Resources getResources() {
                Resources baseRes = super.getResources();

                if (fixedResources == null) {
                    fixedResources = new Resources(baseRes.getAssets(), baseRes.getDisplayMetrics(), baseRes.getConfiguration()) {
                        @NonNull
                        @Override
                        public String getString(int id, Object... formatArgs) throws NotFoundException {
                            try {
                                return super.getString(id, formatArgs);
                            } catch (IllegalFormatConversionException e) {
                                LogHelper.logInfo("DatePickerDialogFix", "IllegalFormatConversionException Fixed!", e);
                                String template = super.getString(id);
                                template = template.replaceAll("%" + e.getConversion(), "%s");
                                return String.format(getConfiguration().locale, template, formatArgs);
                            }
                        }
                    };
                }

                return fixedResources;
            }
        };

        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            @SuppressLint("SimpleDateFormat")
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // The month is zero-based in both the picker callback and Calendar. The time of
                // day stays at the current clock, and the dd/MM/yyyy output drops it.
                calendar.set(year, monthOfYear, dayOfMonth);
                Date startDate = calendar.getTime();
                editText.setText(displayDateFormat.format(startDate));
            }
        };

        DatePickerDialog startDateDialog =
                new SpinnerDatePickerDialogBuilder()
                        .context(context)
                        .callback(mDateSetListener)
                        .spinnerTheme(R.style.NumberPickerStyle)
                        .showTitle(true)
                        .showDaySpinner(true)
                        .defaultDate(year, month, day)
                        .maxDate(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH))
                        .build();

        startDateDialog.show();
    }

    /**
     * Lấy ngày hôm qua
     */
    public String getYesterdayDate() {
        // Steps back one calendar day from now, so month and year boundaries roll over correctly.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        Date date = calendar.getTime();
        return displayDateFormat.format(date);
    }

    /**
     * Lấy ngày đầu tháng
     */
    public String getMonthStartDate() {
        // Keeps the current time and moves only the day of the month to 1.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        Date date = c.getTime();
        return displayDateFormat.format(date);
    }

    @OnClick(R.id.button_30_days)
    public void on30DaysClick() {
        // The range ends today and starts 30 days earlier. For example, on day 40 of the year the
        // start is day 10.
        Calendar calendar = Calendar.getInstance();
        String endDate = apiDateFormat.format(calendar.getTime());

        calendar.add(Calendar.DAY_OF_YEAR, -30);
        String startDate = apiDateFormat.format(calendar.getTime());

        ActivityNavigator.openSavingHistoryDetail(activity, resources.getString(R.string.last_30_days), startDate, endDate);
    }

    @OnClick(R.id.button_7_days)
    public void on7DaysClick() {
        Calendar calendar = Calendar.getInstance();
        String endDate = apiDateFormat.format(calendar.getTime());

        // Same scheme as the 30-day button with a 7-day step back.
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        String startDate = apiDateFormat.format(calendar.getTime());

        ActivityNavigator.openSavingHistoryDetail(activity, resources.getString(R.string.last_7_days), startDate, endDate);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setToolbarTitle(resources.getString(R.string.saving_history));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host is a SavingActivity. Strings come from the
        // application's resources rather than the activity's.
        activity = (SavingActivity) context;
        ApplicationController appController = (ApplicationController) activity.getApplicationContext();
        resources = appController.getResources();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saving_search, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Prefills the range, so submit works without opening a picker.
        String startDate = getMonthStartDate();
        String endDate = getYesterdayDate();
        editStartDate.setText(startDate);
        editEndDate.setText(endDate);

        return view;
    }

    @OnClick(R.id.edit_end_date)
    public void onEndDateClick() {
        showDatePicker(editEndDate);
    }

    @OnClick(R.id.edit_start_date)
    public void onStartDateClick() {
        showDatePicker(editStartDate);
    }

    @OnClick(R.id.button_submit)
    @SuppressLint("SimpleDateFormat")
    public void onSubmitClick() {
        // An empty field gets focus and nothing else happens. A field that fails to parse ends the
        // click silently after its stack trace is printed.
        String startDate = editStartDate.getText().toString();
        String endDate = editEndDate.getText().toString();

        if (TextUtils.isEmpty(startDate)) {
            editStartDate.requestFocus();
            return;
        } else if (TextUtils.isEmpty(endDate)) {
            editEndDate.requestFocus();
            return;
        }

        Date timeFrom = null;
        Date timeTo = null;
        try {
            timeFrom = displayDateFormat.parse(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            timeTo = displayDateFormat.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (timeFrom == null || timeTo == null) {
            return;
        }
        // Both values are local midnight, because dd/MM/yyyy carries no time.
        if (timeFrom.getTime() > timeTo.getTime()) {
            activity.showToast(R.string.msg_error_pick_date_2);
            editStartDate.requestFocus();
        } else if ((timeTo.getTime() - timeFrom.getTime()) > (30 * 86400L * 1000L)) {
            activity.showToast(R.string.msg_error_pick_date);
            editStartDate.requestFocus();
        } else {
            // The title keeps the dates as they appear in the fields, while the range is
            // re-formatted to yyyy-MM-dd for the request.
            ActivityNavigator.openSavingHistoryDetail(activity, startDate + " - " + endDate, apiDateFormat.format(timeFrom), apiDateFormat.format(timeTo));
        }
    }

    @OnClick(R.id.button_this_month)
    public void onThisMonthClick() {
        Calendar calendar = Calendar.getInstance();
        String endDate = apiDateFormat.format(calendar.getTime());

        // The start becomes midnight on day 1 of the current month. Only its date part reaches the
        // formatted string.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 0);
        String startDate = apiDateFormat.format(calendar.getTime());

        ActivityNavigator.openSavingHistoryDetail(activity, resources.getString(R.string.this_month), startDate, endDate);
    }

    @OnClick(R.id.button_this_week)
    public void onThisWeekClick() {
        Calendar calendar = Calendar.getInstance();
        String endDate = apiDateFormat.format(calendar.getTime());

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        // Moves to the calendar's first day of the week within the current week, so the start
        // depends on whether the locale counts weeks from Sunday or Monday.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        calendar.add(Calendar.WEEK_OF_YEAR, 0);
        String startDate = apiDateFormat.format(calendar.getTime());

        ActivityNavigator.openSavingHistoryDetail(activity, resources.getString(R.string.this_week), startDate, endDate);
    }

    /**
     * Returns -1 for empty or unparseable text, otherwise the local-midnight millis of the
     * dd/MM/yyyy date. SimpleDateFormat is lenient by default, so a day such as 32 rolls into the
     * next month instead of failing.
     */
    public long parseDateToMillis(String strDate) {
        long result = -1;
        if (!TextUtils.isEmpty(strDate)) {
            try {
                Date date = displayDateFormat.parse(strDate);
                result = date.getTime();
            } catch (Exception e) {
                result = -1;
            }
        }
        return result;
    }

}
