package helper;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha35.R;

import java.lang.ref.WeakReference;

import app.dialog.ActionDialog;
import app.dialog2.ConfirmDialog;

/**
 * Keeps the screen in front so that, when the account's session ends, the user can be told on
 * that screen and sent to log in again. Each activity attaches once and keeps the dialog.
 */
public class SessionHelper {

    private static SessionHelper instance;
    private WeakReference<BaseSlidingFragmentActivity> activityRef = new WeakReference<>(null);

    public static synchronized SessionHelper getInstance() {
        if (instance == null) {
            instance = new SessionHelper();
        }
        return instance;
    }

    /** Makes activity the screen to use, and returns its "log in again" dialog. */
    public ConfirmDialog attach(final BaseSlidingFragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
        ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(1)
                .setMessage(activity.getString(R.string.login_fail_and_retry))
                .setRightButton(R.string.ok)
                .setCancelable(false)
                .build();
        dialog.setButtonListener(new ActionDialog.ButtonListener() {
            @Override
            public void onConfirm(int value) {
                activity.showLoginRequired();
            }

            @Override
            public void onCancel() {
            }
        });
        return dialog;
    }

    /** The attached screen still alive, or null. */
    public BaseSlidingFragmentActivity getActivity() {
        BaseSlidingFragmentActivity activity = activityRef.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }

    /** Shows the attached screen's dialog; the session has ended. */
    public void showSessionExpired(ConfirmDialog dialog) {
        BaseSlidingFragmentActivity activity = getActivity();
        if (activity != null && dialog != null && !dialog.isAdded()) {
            dialog.show(activity.getSupportFragmentManager(), "session_expired");
        }
    }
}
