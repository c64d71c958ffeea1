/*
 * A confirmation dialog with an optional title, message, checkbox and up to two buttons. Chained
 * setters only store texts, a colour, a payload and callbacks in fields. Nothing reaches the views
 * until onCreate inflates the layout, binds the views, applies the stored values in updateViews
 * and wires the buttons, so setters called after that point do not change what is shown. A click
 * on either button passes the stored payload to that button's callback and then dismisses the
 * dialog, and dismiss notifies the dismiss listener after the base dismissal.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.util3.LogHelper;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha35.R;

public class DialogConfirm extends Dialog implements View.OnClickListener {
    /**
     * When true, the message and checkbox texts are parsed as HTML; the title and button labels
     * stay plain text.
     */
    private boolean htmlEnabled = false;
    private String titleText;
    private String messageText;
    private String positiveText;
    private String negativeText;
    private String checkBoxText;
    private int positiveTextColor;
    /**
     * Payload handed unchanged to whichever button callback fires.
     */
    private Object data;
    private Callback2<Object> positiveCallback;
    private Callback<Object> negativeCallback;
    private DismissListener dismissListener;
    private BaseSlidingFragmentActivity activity;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private View verticalDividerView;
    private View dividerView;
    private CheckBox checkBox;

    /**
     * This form leaves activity null; only the other constructor records it.
     */
    public DialogConfirm(Context context, boolean canBackKey) {
        super(context, R.style.DialogFullscreen);
        this.setCancelable(canBackKey);
    }

    public DialogConfirm(BaseSlidingFragmentActivity activity, boolean canBackKey) {
        super(activity, R.style.DialogFullscreen);
        this.activity = activity;
        this.setCancelable(canBackKey);
    }

    /**
     * TextUtils.isEmpty counts null as empty, so a text that was never set hides its view rather
     * than showing blank space.
     */
    private void updateViews() {
        if (TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }

        if (TextUtils.isEmpty(messageText)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            if (htmlEnabled) {
                messageView.setText(Html.fromHtml(messageText));
            } else {
                messageView.setText(messageText);
            }
        }

        if (TextUtils.isEmpty(checkBoxText)) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            if (htmlEnabled) {
                checkBox.setText(Html.fromHtml(checkBoxText));
            } else {
                checkBox.setText(checkBoxText);
            }
        }

        // Button layout: with no texts, both buttons and both dividers are hidden. For example,
        // positive "OK" with a null negative keeps the horizontal divider, hides the vertical one
        // and shows only the positive button.
        if(TextUtils.isEmpty(negativeText) && TextUtils.isEmpty(positiveText)) {
            dividerView.setVisibility(View.GONE);
            verticalDividerView.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            positiveButton.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(negativeText) || TextUtils.isEmpty(positiveText)) {
                verticalDividerView.setVisibility(View.GONE);
            } else {
                verticalDividerView.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.GONE);
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(positiveText);
            } else if (TextUtils.isEmpty(positiveText)) {
                negativeButton.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.GONE);
                negativeButton.setText(negativeText);
            } else {
                negativeButton.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeText);
                positiveButton.setText(positiveText);
            }
        }

        // Zero is the unset default, so the layout colour stays; a non-zero colour is applied even
        // when the positive button is hidden.
        if (positiveTextColor != 0) {
            positiveButton.setTextColor(positiveTextColor);
        }
    }

    private void bindViews() {
        titleView = findViewById(R.id.dialog_confirm_label);
        messageView = findViewById(R.id.dialog_confirm_message);
        // Lets a long message scroll inside its own text view instead of growing the dialog.
        messageView.setMovementMethod(new ScrollingMovementMethod());
        checkBox = findViewById(R.id.dialog_confirm_check_box);
        dividerView = findViewById(R.id.dialog_confirm_divider);
        verticalDividerView = findViewById(R.id.dialog_confirm_vertical_divider);
        negativeButton = findViewById(R.id.dialog_confirm_button_negative);
        positiveButton = findViewById(R.id.dialog_confirm_button_positive);
    }

    private void setListeners() {
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    public boolean isChecked() {
        // Returns false before onCreate has bound the checkbox, because the field is still null.
        return checkBox != null && checkBox.isChecked();
    }

    public DialogConfirm setCheckBoxText(String checkBoxText) {
        this.checkBoxText = checkBoxText;
        return this;
    }

    @Override
    public void dismiss() {
        // The listener runs after the base dismissal, so it sees the dialog already closed.
        LogHelper.logDebug("DialogConfirm", "dismiss");
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public DialogConfirm setData(Object data) {
        this.data = data;
        return this;
    }

    public DialogConfirm setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public DialogConfirm setMessageText(String messageText) {
        this.messageText = messageText;
        return this;
    }

    public DialogConfirm setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public DialogConfirm setNegativeCallback(Callback negativeCallback) {
        this.negativeCallback = negativeCallback;
        return this;
    }

    public DialogConfirm setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public DialogConfirm setPositiveCallback(Callback2<Object> positiveCallback) {
        this.positiveCallback = positiveCallback;
        return this;
    }

    /**
     * These alias setters forward to the primary setters, so both names write the same field.
     */
    public DialogConfirm setLabel(String titleText) {
        return setTitleText(titleText);
    }

    public DialogConfirm setMessage(String messageText) {
        return setMessageText(messageText);
    }

    public DialogConfirm setPositiveLabel(String positiveText) {
        return setPositiveText(positiveText);
    }

    public DialogConfirm setNegativeLabel(String negativeText) {
        return setNegativeText(negativeText);
    }

    public DialogConfirm setPositiveListener(Callback2<Object> positiveCallback) {
        return setPositiveCallback(positiveCallback);
    }

    public DialogConfirm setEntry(Object data) {
        return setData(data);
    }

    /** A colour for the positive button; 0 keeps the layout's colour. */
    public DialogConfirm setPositiveTextColor(int positiveTextColor) {
        this.positiveTextColor = positiveTextColor;
        return this;
    }

    /**
     * Read only in updateViews, so it must be set before the dialog is created.
     */
    public DialogConfirm setHtmlEnabled(boolean htmlEnabled) {
        this.htmlEnabled = htmlEnabled;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The payload callback runs first; dismissal follows for every click, whether or not a
        // callback is set.
        switch (v.getId()) {
            case R.id.dialog_confirm_button_negative:
                if (negativeCallback != null) {
                    negativeCallback.onResult(data);
                }
                break;
            case R.id.dialog_confirm_button_positive:
                if (positiveCallback != null) {
                    positiveCallback.onResult(data);
                }
                break;
            default:
                break;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        // The order matters: updateViews and setListeners dereference the view fields that
        // bindViews fills.
        bindViews();
        updateViews();
        setListeners();
    }
}
