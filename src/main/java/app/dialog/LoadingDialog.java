/*
 * A full-screen loading dialog with an optional title and message. The chainable setters only
 * store the text. onCreate then sets the layout, binds the views and applies the text, hiding the
 * title block or message whenever its text is empty. setMessage and setTitle also refresh the
 * screen if the views already exist.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.util3.LogHelper;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha35.R;

public class LoadingDialog extends Dialog {
    private final BaseSlidingFragmentActivity activity;
    private TextView titleView;
    private ProgressLoading progressView;
    private TextView messageView;
    private String title;
    private String message;
    private View titleLayout;
    private DismissListener dismissListener;

    public LoadingDialog(BaseSlidingFragmentActivity activity, boolean cancelable) {
        super(activity, R.style.DialogFullscreen);
        this.activity = activity;
        setCancelable(cancelable);
    }


    /**
     * Expects bindViews to have run; before onCreate the view fields are null.
     */
    private void updateViews() {
        if (TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    private void bindViews() {
        titleLayout = findViewById(R.id.dialog_title_layout);
        titleView = (TextView) findViewById(R.id.dialog_title);
        progressView = (ProgressLoading) findViewById(R.id.dialog_progress);
        messageView = (TextView) findViewById(R.id.dialog_message);
    }

    /**
     * Only stores the value. Without a view refresh, it takes effect only if called before the
     * dialog is created.
     */
    public LoadingDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    public LoadingDialog setDialogMessage(String message) {
        this.message = message;
        return this;
    }

    /** Sets the message; when the dialog is already built the text on screen changes too. */
    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            updateViews();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null title is stored as null, which hides the whole title layout.
        this.title = title == null ? null : title.toString();
        if (titleView != null) {
            updateViews();
        }
    }

    @Override
    public void dismiss() {
        LogHelper.logDebug("DialogEditText", "dismiss");
        super.dismiss();
        // The listener runs after the window is dismissed, and only when one is set.
        if (dismissListener != null) dismissListener.onDismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        bindViews();
        updateViews();
    }
}
