/*
 * A single-field text entry dialog configured by chained setters: title, message placement, hint,
 * initial text, input type, maximum length and button labels. onCreate binds the views, applies
 * that configuration in updateViews and only then attaches the listeners, so the initial text is
 * placed without triggering the text watcher. The watcher re-evaluates the positive button on each
 * edit and, when a maximum length is set, shows a toast and cuts the text back to that length. The
 * positive button passes the trimmed text to the confirm callback and the negative button passes
 * null to the cancel callback. Both buttons then dismiss while autoDismiss is true.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.helper.KeyboardUtils;
import app.util3.LogHelper;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha35.R;

public class DialogEditText extends Dialog implements View.OnClickListener, TextWatcher {
    private TextView titleView;
    private TextView bottomMessageView;
    private TextView topMessageView;
    protected EditText inputField;
    private String titleText;
    private String messageText;
    private String hint;
    private String positiveText;
    private String initialText;
    protected Button positiveButton;
    private String negativeText;
    protected Button negativeButton;
    private Callback2<String> confirmCallback;
    private Callback<String> cancelCallback;
    /**
     * Caret position saved across the truncating setText, clamped to maxLength.
     */
    private int cursorPosition;
    /**
     * -1 means no limit; onTextChanged only enforces positive values.
     */
    private int maxLength = -1;
    /**
     * -1 keeps the raw input type chosen by the multiLine branch.
     */
    private int inputType = -1;
    /**
     * When true, the positive button needs non-empty text that differs from initialText.
     */
    private boolean validateOnChange = false;
    private boolean multiLine = false;
    private boolean selectAllText = false;
    private boolean autoDismiss = true;
    /**
     * Starts true and is toggled by onTextChanged, so a truncating setText and the callback it
     * causes are handled as a pair.
     */
    private boolean ignoreNextChange = true;
    private DismissListener dismissListener;
    private final BaseSlidingFragmentActivity activity;
    private boolean topMessageMode = false;

    public DialogEditText(BaseSlidingFragmentActivity activity, boolean canBackKey) {
        super(activity, R.style.DialogFullscreen);
        this.activity = activity;
        this.setCancelable(canBackKey);
    }

    private void updateViews() {
        if (multiLine) {
            // Multi-line mode wraps and grows up to 10 lines; otherwise the field is kept to one
            // line.
            inputField.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            inputField.setSingleLine(false);
            inputField.setMaxLines(10);
        } else {
            inputField.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            inputField.setSingleLine(true);
        }

        // Applied after the raw type above, so an explicit type replaces it.
        if (inputType != -1) {
            inputField.setInputType(inputType);
        }
        if (TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }
        // The message goes into exactly one of the two views, chosen by topMessageMode.
        if (TextUtils.isEmpty(messageText)) {
            topMessageView.setVisibility(View.GONE);
            bottomMessageView.setVisibility(View.GONE);
        } else {
            if (topMessageMode) {
                topMessageView.setVisibility(View.VISIBLE);
                bottomMessageView.setVisibility(View.GONE);
                topMessageView.setText(messageText);
            } else {
                topMessageView.setVisibility(View.GONE);
                bottomMessageView.setVisibility(View.VISIBLE);
                bottomMessageView.setText(messageText);
            }
        }
        if (TextUtils.isEmpty(hint)) {
            inputField.setHint("");
        } else {
            inputField.setHint(hint);
        }
        // The caret goes to the end, or all the text is selected, so typing either appends to or
        // replaces it.
        if (!TextUtils.isEmpty(initialText)) {
            inputField.setText(initialText);
            if (selectAllText) {
                inputField.selectAll();
            } else {
                inputField.setSelection(initialText.length());
            }
        }
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeText);
        }
        if (TextUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveText);
        }
        inputField.requestFocus();
        KeyboardUtils.showKeyboard(activity, inputField);
        // Evaluated with an empty string, not the field's text. With validation on, the button
        // starts disabled even when initialText was placed, and the first edit re-evaluates it.
        updatePositiveState("");
    }

    /**
     * Example with initialText "Bob" and validation on: "Bob" disables, "Bobby" enables and ""
     * disables. With validation off the button is enabled for any text.
     */
    private void updatePositiveState(String text) {
        if (validateOnChange) {
            if (TextUtils.isEmpty(text)) {
                positiveButton.setEnabled(false);
            } else if (TextUtils.isEmpty(initialText)) {
                positiveButton.setEnabled(true);
            } else {
                positiveButton.setEnabled(!text.equals(initialText));
            }
        } else {
            positiveButton.setEnabled(true);
        }
    }

    private void bindViews() {
        titleView = findViewById(R.id.dialog_title);
        inputField = findViewById(R.id.dialog_input);
        bottomMessageView = findViewById(R.id.dialog_message);
        topMessageView = findViewById(R.id.dialog_message_top);
        negativeButton = findViewById(R.id.dialog_button_negative);
        positiveButton = findViewById(R.id.dialog_button_positive);
    }

    private void setListeners() {
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        inputField.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updatePositiveState(s.toString().trim());
        // The check uses the untrimmed length and fires at reaching the limit, not only above it.
        // With maxLength 10, typing the tenth character already shows the toast.
        if (maxLength > 0 && s.toString().length() >= maxLength) {
            String message = String.format(activity.getResources().getString(R.string.toast_type_max_length), maxLength);
            activity.showToastAlert(message);
            // setText below re-enters this callback; the flag lets that pass through untouched
            if (ignoreNextChange) {
                ignoreNextChange = false;
                // Example: pasting 14 characters with maxLength 10 leaves the selection end at 14.
                // It is clamped to 10, so setSelection stays within the cut text.
                cursorPosition = inputField.getSelectionEnd();
                if (cursorPosition > maxLength) {
                    cursorPosition = maxLength;
                }
                // This setText runs onTextChanged again before setSelection below; that nested
                // call finds the flag false and sets it back to true.
                inputField.setText(s.subSequence(0, maxLength));
                inputField.setSelection(cursorPosition);
            } else {
                ignoreNextChange = true;
            }
        }
    }

    /**
     * With false, neither button closes the dialog, so the caller has to call dismiss itself.
     */
    public DialogEditText setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    @Override
    public void dismiss() {
        LogHelper.logDebug("DialogEditText", "dismiss");
        // The keyboard is hidden while the input view is still attached, before the base
        // dismissal.
        KeyboardUtils.hideKeyboard(inputField, activity);
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public DialogEditText setValidateOnChange(boolean validateOnChange) {
        this.validateOnChange = validateOnChange;
        return this;
    }

    public DialogEditText setTopMessageMode(boolean topMessageMode) {
        this.topMessageMode = topMessageMode;
        return this;
    }

    public DialogEditText setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Takes InputType flags; leaving it at -1 keeps the type chosen from multiLine.
     */
    public DialogEditText setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    public DialogEditText setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    /**
     * Zero or a negative value turns the limit off.
     */
    public DialogEditText setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public DialogEditText setMessageText(String messageText) {
        this.messageText = messageText;
        return this;
    }

    public DialogEditText setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
        return this;
    }

    public DialogEditText setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public DialogEditText setCancelCallback(Callback cancelCallback) {
        this.cancelCallback = cancelCallback;
        return this;
    }

    /**
     * It also serves as the baseline that validateOnChange compares edits against.
     */
    public DialogEditText setInitialText(String initialText) {
        this.initialText = initialText;
        return this;
    }

    public DialogEditText setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public DialogEditText setConfirmCallback(Callback2<String> confirmCallback) {
        this.confirmCallback = confirmCallback;
        return this;
    }

    public DialogEditText setSelectAllText(boolean selectAllText) {
        this.selectAllText = selectAllText;
        return this;
    }

    public DialogEditText setHint(String hint) {
        this.hint = hint;
        return this;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.dialog_button_negative) {
            if (cancelCallback != null) {
                cancelCallback.onResult(null);
            }
        } else if (viewId == R.id.dialog_button_positive) {
            // The text is read only when a callback is set, and it is trimmed, so leading and
            // trailing spaces never reach the caller.
            if (confirmCallback != null) {
                String text = inputField.getText().toString().trim();
                confirmCallback.onResult(text);
            }
        }
        // Also runs after a negative click, so cancelling closes the dialog too.
        if (autoDismiss) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_text);
        bindViews();
        // updateViews runs before setListeners so the initial setText is not seen by the watcher.
        updateViews();
        setListeners();
    }
}
