/*
 * Shows a bottom-sheet prompt for fingerprint login and serves as the authentication callback
 * itself. Authentication starts only when the sheet is shown: the show listener expands the sheet
 * and hands this object to FingerprintAuthHelper. Each result updates the status text and is
 * forwarded to FingerprintCallback. Dismissal, whether through dismissDialog or the sheet's own
 * dismiss listener, cancels authentication and nulls the activity, callback and views, so later
 * results and clicks are ignored.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.ui.AuthBottomSheetDialog;
import com.jalrolix.mocha35.R;

import app.util3.LogHelper;

import security.fingerprint.FingerprintAuthHelper;

public class FingerprintAuthDialog extends FingerprintManagerCompat.AuthenticationCallback {
    private static final String logTag = "FingerprintAuthDialog";
    /**
     * Package-private fields; activity and callback are nulled on dismissal, which turns the click
     * and result handlers into no-ops.
     */
    BaseSlidingFragmentActivity activity;
    FingerprintCallback callback;
    FingerprintAuthHelper authenticator;

    AuthBottomSheetDialog dialog;
    View loginByPasswordButton;
    TextView statusView;
    private boolean listening = false;

    // Listener
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that arrive after dismissal, once activity has been cleared, are ignored.
            if (activity == null) {
                return;
            }

            // Every id, the password button included, just dismisses the dialog; the callback is
            // not told which button was pressed.
            switch (v.getId()) {
                case R.id.btnLoginByPassword:
                    dismissDialog();
                    break;
                default:
                    dismissDialog();
                    break;
            }
        }
    };

    public FingerprintAuthDialog(final BaseSlidingFragmentActivity activity, FingerprintCallback callback) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_fingerprint, null, false);
        dialog = new AuthBottomSheetDialog(activity, R.style.BottomSheetDialogTheme);
        dialog.setContentView(view);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    // The sheet is expanded before authentication starts; any failure here is only
                    // logged, and authentication may then never have started.
                    final FrameLayout bottomSheet = FingerprintAuthDialog.this.dialog.findViewById(com.jalrolix.mocha35.R.id.design_bottom_sheet);
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                    FingerprintAuthDialog.this.dialog.setExpanded(true);

                    authenticator = new FingerprintAuthHelper();
                    // Uses the constructor's activity parameter rather than the field, and passes
                    // this object as the result callback.
                    authenticator.startAuthentication(activity, FingerprintAuthDialog.this);

                    listening = true;
                } catch (Exception e) {
                    LogHelper.logError(logTag, "show: Can not expand", e);
                }
            }
        });

        // Runs for any dismissal, including back press or an outside touch, so cleanup happens
        // however the sheet closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (authenticator != null) {
                    authenticator.cancelAuthentication();
                }

                authenticator = null;
                loginByPasswordButton = null;
                statusView = null;

                FingerprintAuthDialog.this.activity = null;
                FingerprintAuthDialog.this.callback = null;
                listening = false;
            }
        });

        this.activity = activity;
        this.callback = callback;

        // Runs last because the click listener it attaches reads the activity field set just
        // above.
        bindViews(view);
    }

    // Actions
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the reference turns later showDialog calls into no-ops, so an instance
            // cannot be reshown after this method.
            dialog = null;
        }

        if (authenticator != null) {
            // Both this method and the dismiss listener null-check and then clear authenticator,
            // so whichever runs first cancels it and the other skips.
            authenticator.cancelAuthentication();
        }

        callback = null;
        authenticator = null;
        loginByPasswordButton = null;
        statusView = null;
        activity = null;
        listening = false;
    }

    protected void bindViews(View view) {
        statusView = view.findViewById(R.id.tv_fingerprint_status);
        loginByPasswordButton = view.findViewById(R.id.btnLoginByPassword);

        loginByPasswordButton.setOnClickListener(buttonClickListener);
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // statusView and callback are null after dismissal; the checks let late callbacks pass
        // without touching released objects.
        if (statusView != null) {
            statusView.setText(errString);
        }

        if (callback != null) {
            callback.onError(errMsgId, errString);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // The failure text needs the activity to look up its string, so no text is shown once
        // activity is cleared, while the callback is checked separately.
        if (statusView != null && activity != null) {
            statusView.setText(activity.getString(R.string.fingerprint_failed));
        }

        if (callback != null) {
            callback.onFailed();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        if (statusView != null) {
            statusView.setText(helpString);
        }

        if (callback != null) {
            callback.onHelp(helpMsgId, helpString);
        }
    }

    @Override
    public void onAuthenticationSucceeded(@NonNull FingerprintManagerCompat.AuthenticationResult result) {
        // Success leaves the status text unchanged and only notifies the callback; the sheet stays
        // open until something dismisses it.
        if (callback != null) {
            callback.onSucceeded(result);
        }
    }

    /**
     * Mirrors the four AuthenticationCallback events one to one; each is forwarded only until the
     * dialog is dismissed.
     */
    public interface FingerprintCallback {
        void onSucceeded(@NonNull FingerprintManagerCompat.AuthenticationResult result);
        void onError(int errMsgId, CharSequence errString);
        void onHelp(int helpMsgId, CharSequence helpString);
        void onFailed();
    }
}
