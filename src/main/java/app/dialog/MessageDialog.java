/*
 * A single-button message dialog configured through chainable setters before it is shown. Several
 * setters are aliases that write the same title, message, button-text and callback fields.
 * onCreate sets the layout, binds the views, and applies the title, the message (plain or HTML)
 * and the button label. It then wires the button so that it runs the callback and dismisses the
 * dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.util3.LogHelper;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha35.R;

public class MessageDialog extends Dialog {
    private final BaseSlidingFragmentActivity activity;
    private Button okButton;
    private TextView labelView;
    private TextView messageView;
    private View dividerView;
    private String title;
    private String message;
    private boolean htmlEnabled = false;
    private int gravityCentered;
    private Callback<Object> callback;
    private DismissListener dismissListener;
    private String buttonText;

    public MessageDialog(BaseSlidingFragmentActivity activity, boolean cancelable) {
        super(activity, R.style.DialogFullscreen);
        this.activity = activity;
        setCancelable(cancelable);
    }


    /**
     * Empty title and message hide their views. Empty button text falls back to the standard OK
     * string.
     */
    private void updateViews() {
        if (TextUtils.isEmpty(title)) {
            labelView.setVisibility(View.GONE);
        } else {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(title);
        }
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            // With HTML enabled, the message is parsed as markup, so tags format the text instead
            // of appearing literally.
            if (htmlEnabled) messageView.setText(Html.fromHtml(message));
            else messageView.setText(message);
        }
        if (TextUtils.isEmpty(buttonText)) {
            okButton.setText(activity.getResources().getString(R.string.ok));
        } else {
            okButton.setText(buttonText);
        }
    }

    private void bindViews() {
        labelView = (TextView) findViewById(R.id.dialog_confirm_label);
        messageView = (TextView) findViewById(R.id.dialog_confirm_message);
        dividerView = findViewById(R.id.dialog_confirm_divider);
        okButton = (Button) findViewById(R.id.dialog_button_ok);
    }

    /**
     * The listener is called from dismiss, so it also fires after the button closes the dialog.
     */
    public MessageDialog setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public MessageDialog setConfirmTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void dismiss() {
        LogHelper.logDebug("DialogConfirm", "dismiss");
        super.dismiss();
        if (dismissListener != null) dismissListener.onDismiss();
    }

    public MessageDialog setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public MessageDialog setConfirmMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * This alias and the ones below delegate to the primary setters, so the last call to any of
     * them wins.
     */
    public MessageDialog setTitleText(String title) {
        return setConfirmTitle(title);
    }

    public MessageDialog setMessage(String message) {
        return setConfirmMessage(message);
    }

    public MessageDialog setMessageText(String message) {
        return setConfirmMessage(message);
    }

    public MessageDialog setPositiveText(String buttonText) {
        return setButtonText(buttonText);
    }

    public MessageDialog setPositiveLabel(String buttonText) {
        return setButtonText(buttonText);
    }

    public MessageDialog setPositiveCallback(Callback<Object> callback) {
        return setCallback(callback);
    }

    /**
     * The dialog has a single button; this callback runs when it is pressed, like setCallback.
     */
    public MessageDialog setNegativeCallback(Callback<Object> callback) {
        return setCallback(callback);
    }

    public MessageDialog setHtmlEnabled(boolean htmlEnabled) {
        this.htmlEnabled = htmlEnabled;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        bindViews();
        updateViews();
        // A positive value centres the message text, then the field is cleared back to 0.
        if (gravityCentered > 0) {
            messageView.setGravity(Gravity.CENTER);
            gravityCentered = 0;
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback always receives null, and the dialog is dismissed whether or not a
                // callback is set.
                if (callback != null) {
                    callback.onResult(null);
                    dismiss();
                } else {
                    dismiss();
                }

            }
        });
    }
}
