/*
 * Collects the settings for a new chat poll (multiple choice, ballot, members adding options, an
 * optional deadline and pinning) and sends it with the poll name, options and thread id it
 * receives as arguments. onCreate reads those arguments and looks up the thread. onCreateView
 * binds the views and sets the default switch states, and onClick keeps the switches consistent
 * with one another. Pressing the toolbar's agree text goes through the pin checks and then calls
 * sendPoll. sendPoll turns the switches and the picked deadline into PollManager.createPoll
 * arguments, and on success stores the returned poll as a chat message and leaves the screen.
 */
package com.jalrolix.mocha.fragment.message;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.message.MessageManager;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.Poll;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.v5.widget.SwitchButton;
import com.jalrolix.mocha35.R;

import app.chat.room.PollManager;

import app.viettel.game.ApiCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import app.holder.BaseFragment;

import org.json.JSONException;

import app.dialog.Callback;
import app.dialog.Callback2;
import app.dialog.DialogConfirm;

import app.helper.TimeUtils;

public class PollSettingFragmentV2 extends BaseFragment implements View.OnClickListener {


    @BindView(R.id.ll_allows_multiple_options)
    LinearLayout llAllowsMultipleOptions;
    @BindView(R.id.tb_allows_multiple_options)
    SwitchButton tbAllowsMultipleOptions;
    @BindView(R.id.tb_ballot)
    SwitchButton tbBallot;
    @BindView(R.id.ll_allow_more_options)
    LinearLayout llAllowMoreOptions;
    @BindView(R.id.tb_allow_more_options)
    SwitchButton tbAllowMoreOptions;
    @BindView(R.id.tv_info_allow_more_options)
    TextView tvInfoAllowMoreOptions;
    @BindView(R.id.tb_survey_time_limits)
    SwitchButton tbSurveyTimeLimits;
    @BindView(R.id.tv_info_allows_multiple_options)
    TextView tvInfoAllowsMultipleOptions;
    @BindView(R.id.tv_info_ballot)
    TextView tvInfoBallot;
    @BindView(R.id.tv_info_survey_time_limits)
    TextView tvInfoSurveyTimeLimits;
    /**
     * Set in onCreateView and released in onDestroyView, so the bound view fields are only usable
     * between those two calls.
     */
    Unbinder unbinder;
    private ArrayList<String> pollOptions;
    private String pollName;
    private int threadId;
    private View backButton;
    private TextView agreeText;
    /**
     * The deadline fields below stay 0 until the time and date pickers fill them, and sendPoll
     * reads all five being 0 as "no deadline".
     */
    private int year;
    private int month;
    private int dayOfMonth;
    private int minute;
    private int hour;
    private ThreadModel thread;
    private String currentUserId;
    @BindView(R.id.tb_pin_survey)
    SwitchButton tbPinSurvey;
    @BindView(R.id.ll_pin_survey)
    LinearLayout llPinSurvey;
    @BindView(R.id.tv_info_pin_survey)
    TextView tvInfoPinSurvey;

    /**
     * Holds the pin choice for the current agree press; onClick assigns it from tbPinSurvey and
     * clears it when the thread rules refuse pinning.
     */
    boolean pinSurvey;


    @SuppressLint("InflateParams")
    private void initToolbar() {
        // Replaces the activity toolbar with this screen's own layout, so the back button and
        // agree text are looked up from the new toolbar view and routed to onClick.
        activity.setCustomViewToolBar(getLayoutInflater().inflate(R.layout.ab_vote_detail, null));
        TextView tvTitle = activity.getToolBarView().findViewById(R.id.ab_title);
        TextView tvStatus = activity.getToolBarView().findViewById(R.id.ab_status_text);
        backButton = activity.getToolBarView().findViewById(R.id.ab_back_btn);
        agreeText = activity.getToolBarView().findViewById(R.id.ab_agree_text);
        tvTitle.setText(R.string.poll_setting_title_set_up_your_survey);
        agreeText.setTextColor(ContextCompat.getColor(app, R.color.videoColorSelect));
        tvStatus.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        agreeText.setOnClickListener(this);
    }

    private void initViews() {
        initToolbar();
        tbAllowsMultipleOptions.setOnClickListener(this);
        tbBallot.setOnClickListener(this);
        tbAllowMoreOptions.setOnClickListener(this);
        tbSurveyTimeLimits.setOnClickListener(this);
        // The defaults keep the ballot rule from onClick: multiple choice and extra options start
        // on and ballot starts off, so the three switches never begin in conflict.
        tbAllowsMultipleOptions.setChecked(true);
        tbBallot.setChecked(false);
        tbAllowMoreOptions.setChecked(true);
        tbPinSurvey.setChecked(false);
        tbSurveyTimeLimits.setChecked(false);
        updateInfoLabels();
        // The pin row is hidden and tbPinSurvey gets no click listener here, so the pin branch in
        // onClick depends on the switch being checked by other code.
        llPinSurvey.setVisibility(View.GONE);
        tvInfoPinSurvey.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument keys must match the ones written in newInstance; without a thread id,
        // threadId falls back to 0.
        pollOptions = getArguments() != null ? getArguments().getStringArrayList("poll_options") : new ArrayList<>();
        threadId = getArguments() != null ? getArguments().getInt("thread_id") : 0;
        pollName = getArguments().getString("poll_name");
        // The thread object found here is shared by sendPoll and the pin checks in onClick.
        thread = app.getMessageManager().getThreadById(threadId);
        currentUserId = app.getAccountManager().getCurrentUserId();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_poll_setting_v2, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    /**
     * Builds the fragment with its arguments bundle so onCreate can restore the poll name, options
     * and thread id under the same keys.
     */
    public static PollSettingFragmentV2 newInstance(int threadId, String pollName, ArrayList<String> pollOptions) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("poll_options", pollOptions);
        bundle.putInt("thread_id", threadId);
        bundle.putString("poll_name", pollName);
        PollSettingFragmentV2 fragment = new PollSettingFragmentV2();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * pinMessage is passed straight to createPoll as 1 or 0, and the caller decides it after the
     * pin checks in onClick.
     */
    private void sendPoll(boolean pinMessage) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth, hour, minute);
        boolean isBallot = tbBallot.isChecked();
        // Ballot overrides the other two switches: with ballot on, both flags are false even if
        // their switches are still checked.
        boolean isMultipleVotes = !isBallot && tbAllowsMultipleOptions.isChecked();
        boolean isNewOption = !isBallot && tbAllowMoreOptions.isChecked();
        long timeMillis = calendar.getTimeInMillis();
        // no date picked yet means no time limit
        if (year == 0 && month == 0 && dayOfMonth == 0 && hour == 0 && minute == 0) {
            timeMillis = -1;
        }
        // A turned-off time limit also clears the deadline, so a date picked earlier is ignored
        // once the switch goes off.
        if (!tbSurveyTimeLimits.isChecked()) {
            timeMillis = -1;
        }

        activity.showLoadingDialog(null, R.string.waiting);
        // The option limit is the option count when multiple votes are allowed, else "1": four
        // options with multiple votes send "4", and with ballot on they send "1". A deadline of -1
        // is sent as an empty string.
        PollManager.getInstance(app).createPoll(
            thread,
            pollName,
            pollOptions,
            isMultipleVotes ? String.valueOf(pollOptions.size()) : "1",
            isBallot ? "1" : "0",
            isNewOption ? "1" : "0",
            timeMillis <= 0 ? "" : timeMillis + "",
            pinMessage ? 1 : 0,
            new ApiCallback<Poll>() {
                @Override
                public void onSuccess(String s, Poll data) throws JSONException {
                    activity.hideLoadingDialog();
                    MessageManager messageManager = app.getMessageManager();
                    ChatMessage2 message = messageManager.createPollMessage(thread, data, true, false);

                    // Keeps the highest position seen for the message's media URL key: a stored 10
                    // and a message position of 12 become 12, while a stored 15 stays 15.
                    HashMap<String, Integer> memberPosition = thread.getMemberPositions();
                    if (memberPosition.containsKey(message.getMediaUrl())) {
                        if (memberPosition.get(message.getMediaUrl()) < message.getPosition()) {
                            memberPosition.put(message.getMediaUrl(), message.getPosition());
                        }
                    } else {
                        memberPosition.put(message.getMediaUrl(), message.getPosition());
                    }
                    // The message is added to the in-memory thread before the screen is closed, so
                    // the chat it returns to already shows the poll.
                    messageManager.insertNewMessageToMemory(message, thread);
                    activity.onBackPressed();
                }

                @Override
                public void onError(String s) {
                    activity.hideLoadingDialog();
                    try {
                        // A non-numeric error string throws NumberFormatException here and ends in
                        // the catch below, which shows the same generic error as any code other
                        // than 418.
                        int code = Integer.valueOf(s);
                        // 418: the poll's end time has already passed
                        if (code == 418) {
                            Toast.makeText(ApplicationController.getInstance(), ApplicationController.getInstance().getString(R.string.poll_create_expire), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ApplicationController.getInstance(), ApplicationController.getInstance().getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(ApplicationController.getInstance(), ApplicationController.getInstance().getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onComplete() {

                }
            }
        );
    }

    private void showDatePicker() {
        // The dialog starts at today's date, and a chosen date is written into the fields that
        // sendPoll and updateInfoLabels read.
        Calendar cur_calendar = Calendar.getInstance();
        int year = cur_calendar.get(Calendar.YEAR);
        int month = cur_calendar.get(Calendar.MONTH);
        int day = cur_calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                PollSettingFragmentV2.this.year = year;
                PollSettingFragmentV2.this.month = month;
                PollSettingFragmentV2.this.dayOfMonth = dayOfMonth;
                updateInfoLabels();
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Called first when the time limit is turned on, and it opens the date picker itself once a
     * time is set, so a deadline is picked as time then date.
     */
    private void showTimePicker() {
        Calendar cur_calendar = Calendar.getInstance();
        int currentHour = cur_calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = cur_calendar.get(Calendar.MINUTE);
        // The last constructor argument is false, so the dialog uses a 12-hour clock; the hour it
        // returns is still 0 to 23.
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                PollSettingFragmentV2.this.minute = minute;
                PollSettingFragmentV2.this.hour = hourOfDay;
                // The date picker's callback calls updateInfoLabels, so the deadline label is
                // refreshed only after both parts are picked.
                PollSettingFragmentV2.this.showDatePicker();
            }
        }, currentHour, currentMinute, false);
        timePickerDialog.show();
    }

    /**
     * Each info label shows the "chosen" text when its switch is on, and the deadline label adds
     * the picked date and time through TimeUtils.formatDateTime.
     */
    private void updateInfoLabels() {
        if (tbAllowsMultipleOptions.isChecked()) {
            tvInfoAllowsMultipleOptions.setText(R.string.poll_setting_info_chose_allows_multiple_options);
        } else {
            tvInfoAllowsMultipleOptions.setText(R.string.poll_setting_info_allows_multiple_options);
        }

        if (tbBallot.isChecked()) {
            tvInfoBallot.setText(R.string.poll_setting_info_chose_ballot);
        } else {
            tvInfoBallot.setText(R.string.poll_setting_info_ballot);
        }

        if (tbAllowMoreOptions.isChecked()) {
            tvInfoAllowMoreOptions.setText(R.string.poll_setting_info_chose_allow_more_options);
        } else {
            tvInfoAllowMoreOptions.setText(R.string.poll_setting_info_allow_more_options);
        }

        if (tbSurveyTimeLimits.isChecked()) {
            Calendar cur_calendar = Calendar.getInstance();
            // Built from the same five fields as in sendPoll, so the label shows the deadline that
            // will be sent.
            cur_calendar.set(year, month, dayOfMonth, hour, minute);
            tvInfoSurveyTimeLimits.setText(String.format(getString(R.string.poll_setting_info_chose_survey_time_limits), TimeUtils.formatDateTime(cur_calendar.getTimeInMillis(), getResources())));
        } else {
            tvInfoSurveyTimeLimits.setText(R.string.poll_setting_info_survey_time_limits);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view references when the view is destroyed, while the fragment itself
        // may live on.
        unbinder.unbind();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            activity.onBackPressed();
        } else if (v == agreeText) {
            // Assigns and tests in one step: pinSurvey takes the switch state, and the pin checks
            // below run only when it is true.
            if (pinSurvey = tbPinSurvey.isChecked()){
                // A special-status thread lets only an admin pin, so other members get a toast and
                // the poll is sent unpinned instead of being blocked.
                if (thread.isSpecialStatus() && !thread.isAdmin()){
                    activity.showToast(R.string.poll_pin_in_private_group);
                    pinSurvey = false;
                    sendPoll(false);
                    return;
                }
                // A non-empty key from the thread's key manager is read as an existing pin, so the
                // user must confirm replacing it before the poll is sent.
                if (thread.getKeyManager() != null && !TextUtils.isEmpty(thread.getKeyManager().getKey())){
                    DialogConfirm dialogConfirm = new DialogConfirm(activity, true);
                    dialogConfirm.setMessageText(activity.getResources().getString(R.string.poll_change_pin));
                    dialogConfirm.setPositiveText(activity.getResources().getString(R.string.poll_pin_this_survey));
                    dialogConfirm.setNegativeText(activity.getResources().getString(R.string.no));
                    dialogConfirm.setPositiveCallback(new Callback2<Object>() {
                        @Override
                        public void onResult(Object result) {
                            // On confirm, the old pin is removed, the key is cleared and the
                            // thread is saved in the background before the pinned poll is sent.
                            app.getMessageManager().pinOrUnpinMessage(thread, null, activity, true);
                            thread.initKeyManager("");
                            app.getMessageManager().saveThreadInBackground(thread);
                            sendPoll(true);
                        }
                    });
                    dialogConfirm.setNegativeCallback(new Callback() {
                        @Override
                        public void onResult(Object object) {
                            // Declining keeps the old pin and still sends the poll, just unpinned.
                            sendPoll(false);
                        }
                    });
                    dialogConfirm.show();
                    return;
                }
            }
            // Reached when pinning is off, or when it is on and neither the special-status rule
            // nor an existing pin applies.
            sendPoll(pinSurvey);

        } else if (v == tbSurveyTimeLimits) {
            // Turning the limit on opens the pickers, which refresh the labels once done; turning
            // it off only refreshes the labels.
            if (tbSurveyTimeLimits.isChecked()) {
                showTimePicker();
            } else {
                updateInfoLabels();
            }
        } else if (v == tbAllowsMultipleOptions) {
            // Turning multiple choice or extra options on turns ballot off, and the ballot branch
            // below does the reverse, so ballot never stays on together with either of them.
            if (tbAllowsMultipleOptions.isChecked()) tbBallot.setChecked(false);
            updateInfoLabels();
        } else if (v == tbAllowMoreOptions) {
            if (tbAllowMoreOptions.isChecked()) tbBallot.setChecked(false);
            updateInfoLabels();
        } else if (v == tbBallot) {
            if (tbBallot.isChecked()) {
                tbAllowsMultipleOptions.setChecked(false);
                tbAllowMoreOptions.setChecked(false);
            }
            updateInfoLabels();
        }
    }

    /**
     * These lifecycle overrides only delegate to the base class.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
