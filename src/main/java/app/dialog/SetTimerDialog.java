/*
 * Shows a bottom-sheet wheel picker for a thread's message timer and passes the chosen duration in
 * seconds to a TimerSelectListener. The thread type decides both the labels and the
 * index-to-seconds table: type 0 offers off, 10 seconds, 1 minute, 1 hour and 1 day, and other
 * types offer off, one day, one week and one month for auto-delete. The constructor builds the
 * view and preselects the thread's current value, and show displays it. dismiss, or any dismissal
 * of the sheet, clears the activity and listener.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util3.LogHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.AuthBottomSheetDialog;
import com.jalrolix.mocha.ui.WheelView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class SetTimerDialog {

    private static final String TAG = "SetTimerDialog";
    ArrayList<String> options = new ArrayList<>();
    ThreadModel message;
    private boolean shown = false;
    BaseSlidingFragmentActivity activity;
    AuthBottomSheetDialog dialog;
    TimerSelectListener listener;
    TextView confirmButton;
    WheelView wheel;
    private TextView titleView, descView;
    /**
     * Does nothing once the activity has been cleared by a dismissal.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SetTimerDialog.this.activity == null) {
                return;
            }
            int viewId = v.getId();
            if (viewId == R.id.btnSetTimer) {
                int option = SetTimerDialog.this.wheel.getSeletedIndex();
                // Converts the wheel index through the table for the thread type: index 3 gives
                // 3600 seconds for type 0 and 2,592,000 seconds (30 days) for other types.
                listener.onSelected(SetTimerDialog.this.message.getThreadType() == 0 ? optionToSeconds(option) : autoDeleteOptionToSeconds(option));
                dismiss();
            } else {
                dismiss();
            }

        }
    };

    /**
     * Unknown durations fall back to index 0 (off); for example, 30 seconds gives 0.
     */
    private int secondsToOption(int seconds) {
        switch (seconds) {
            case 0:
                return 0;
            case 10:
                return 1;
            case 60:
                return 2;
            case 60 * 60:
                return 3;
            case 60 * 60 * 24:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Inverse of secondsToOption for indexes 0 to 4; any other index gives 0.
     */
    private int optionToSeconds(int option) {
        switch (option) {
            case 0:
                return 0;
            case 1:
                return 10;
            case 2:
                return 60;
            case 3:
                return 60 * 60;
            case 4:
                return 60 * 60 * 24;
            default:
                return 0;
        }
    }

    /**
     * Indexes 0 to 3 match the four auto-delete labels; for example, 2 gives 7 × 86,400 = 604,800
     * seconds.
     */
    private int autoDeleteOptionToSeconds(int option) {
        switch (option) {
            case 0:
                return 0;
            case 1:
                return 60 * 60 * 24;
            case 2:
                return 60 * 60 * 24 * 7;
            case 3:
                return 60 * 60 * 24 * 30;
            case 4:
                return 10;
            case 5:
                return 30;
            default:
                return 60;
        }
    }

    public SetTimerDialog(BaseSlidingFragmentActivity activity, ThreadModel message, TimerSelectListener listener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_set_timer_message, null, false);
        this.message = message;
        dialog = new AuthBottomSheetDialog(activity, R.style.BottomSheetDialogTheme);
        dialog.setContentView(view);
        // Opens the sheet fully expanded; a failure to find the sheet or its behavior is logged
        // and the sheet keeps its default state.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                try {
                    FrameLayout bottomSheet = dialog.findViewById(com.jalrolix.mocha35.R.id.design_bottom_sheet);
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    dialog.setExpanded(true);
                    shown = true;
                } catch (Exception e) {
                    LogHelper.logError(TAG, "show: Can not expand", e);
                }
            }
        });
        // Runs however the sheet closes, including a swipe or back press, so later clicks return
        // early.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SetTimerDialog.this.activity = null;
                SetTimerDialog.this.listener = null;
                shown = false;
            }
        });
        this.activity = activity;
        this.listener = listener;
        confirmButton = (TextView) view.findViewById(R.id.btnSetTimer);
        wheel = (WheelView) view.findViewById(R.id.pickerTimer);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        descView = (TextView) view.findViewById(R.id.tvDesc);
        confirmButton.setOnClickListener(clickListener);
        options.add(this.activity.getString(R.string.timed_msg_off));
        if (message.getThreadType() == 0) {
            options.add(this.activity.getString(R.string.timed_msg_10s));
            options.add(this.activity.getString(R.string.timed_msg_1minute));
            options.add(this.activity.getString(R.string.timed_msg_1hour));
            options.add(this.activity.getString(R.string.timed_msg_1day));
        } else {
            titleView.setText(activity.getString(R.string.set_time_auto_delete_message));
            descView.setText(activity.getString(R.string.set_time_auto_delete_message_des));
            options.add(this.activity.getString(R.string.one_day));
            options.add(this.activity.getString(R.string.one_week));
            options.add(this.activity.getString(R.string.one_month));
        }

        wheel.setItems(options);
        wheel.setOffset(1);
        if (message.getThreadType() == 0) {
            int seletedIndex = secondsToOption(message.getReadTimeSeconds());
            wheel.setSeletion(seletedIndex);
        } else {
            int seletedIndex = 0;
            // Maps the stored seconds to a wheel index; any value not listed keeps index 0.
            switch (message.getReadTimeSeconds()) {
                case 10:
                    seletedIndex = 4;
                    break;
                case 30:
                    seletedIndex = 5;
                    break;
                case 60:
                    seletedIndex = 6;
                    break;
                case 60 * 60 * 24:
                    seletedIndex = 1;
                    break;
                case 60 * 60 * 24 * 7:
                    seletedIndex = 2;
                    break;
                case 60 * 60 * 24 * 30:
                    seletedIndex = 3;
                    break;
            }

            wheel.setSeletion(seletedIndex);
        }
    }

    public void dismiss() {
        // Returns early once the references are cleared or the activity is finishing, so a second
        // call does nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            // Dropping the dialog makes later show calls do nothing.
            dialog = null;
        }
        listener = null;
        activity = null;
        shown = false;
    }


    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public interface TimerSelectListener {
        void onSelected(int timeSeconds);
    }

}
