/*
 * A dialog that collects a whole number of points to convert, with a checkbox that fills in the
 * full balance read from AccumulateManager. The text watcher keeps the positive button enabled
 * only while the trimmed input is non-empty, and any typing unchecks the checkbox. On the positive
 * click the input is parsed and checked against zero and against the current balance. A failed
 * check shows a toast and returns, leaving the dialog open; a passing input goes to the confirm
 * callback as the trimmed string. After a negative click or a passing confirm, the dialog
 * dismisses while autoDismiss is true.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.helper.AccumulateManager;
import app.helper.KeyboardUtils;
import app.util3.LogHelper;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

public class DialogConvertSpoint extends Dialog implements View.OnClickListener, TextWatcher {
    private TextView titleView;
    private TextView topMessageView;
    private CheckBox checkBox;
    protected EditText inputField;
    private String titleText;
    private String topMessageText;
    private String positiveText;
    protected Button positiveButton;
    private String negativeText;
    protected Button negativeButton;
    private Callback2<String> confirmCallback;
    private Callback<String> cancelCallback;
    private boolean enabled = false;
    /**
     * Starts true, so the click paths that do not return early end in dismiss().
     */
    private boolean autoDismiss = true;
    private DismissListener dismissListener;
    private final BaseSlidingFragmentActivity activity;

    public DialogConvertSpoint(BaseSlidingFragmentActivity activity, boolean canBackKey) {
        // No style argument, so this dialog uses the default dialog theme.
        super(activity);
        this.activity = activity;
        this.setCancelable(canBackKey);
    }

    private void updateViews() {
        if (TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }
        if (TextUtils.isEmpty(topMessageText)) {
            topMessageView.setVisibility(View.GONE);
        } else {
            topMessageView.setText(topMessageText);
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
        // Focuses the input and raises the keyboard as soon as the dialog is created.
        inputField.requestFocus();
        KeyboardUtils.showKeyboard(activity, inputField);
        // Starts the positive button disabled and greyed, matching the empty input.
        updatePositiveState("");
    }

    /**
     * The enabled flag and the text colour are set together, so the button also looks inactive.
     * For example, "" gives disabled with text_disable, and "12" gives enabled with bg_mocha.
     */
    private void updatePositiveState(String text) {
        if (TextUtils.isEmpty(text)) {
            positiveButton.setEnabled(false);
            positiveButton.setTextColor(ContextCompat.getColor(activity, R.color.text_disable));
        } else {
            positiveButton.setEnabled(true);
            positiveButton.setTextColor(ContextCompat.getColor(activity, R.color.bg_mocha));
        }
    }

    private void bindViews() {
        titleView = findViewById(R.id.dialog_title);
        inputField = findViewById(R.id.dialog_input);
        checkBox = findViewById(R.id.cb_convert_all);
        topMessageView = findViewById(R.id.dialog_message_top);
        negativeButton = findViewById(R.id.dialog_button_negative);
        positiveButton = findViewById(R.id.dialog_button_positive);
    }

    private void setListeners() {
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        inputField.addTextChangedListener(this);
        // Unchecking does nothing to the field; only checking fills it in.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // detach the watcher so filling in the full balance does not uncheck the box
                    inputField.removeTextChangedListener(DialogConvertSpoint.this);
                    AccumulateManager accumulateManager = AccumulateManager.getInstance(ApplicationController.getInstance());

                    String sPoint = accumulateManager.getPoint();
                    inputField.setText(sPoint);
                    // Moving the cursor to the end of the filled value lets the user edit from
                    // there.
                    int textLength = sPoint.length();
                    inputField.setSelection(textLength);
                    updatePositiveState(sPoint);

                    // Reattached so later typing again updates the button and unchecks the box.
                    inputField.addTextChangedListener(DialogConvertSpoint.this);
                }
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimming makes input that is only spaces count as empty.
        updatePositiveState(s.toString().trim());
        // Any edit unchecks the box, since the field may no longer hold the full balance.
        checkBox.setChecked(false);
    }

    @Override
    public void dismiss() {
        LogHelper.logDebug("DialogConvertSpointToVtPlus", "dismiss");

        // The keyboard is hidden while the input view is still attached, before the base
        // dismissal.
        KeyboardUtils.hideKeyboard(inputField, activity);
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public DialogConvertSpoint setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public DialogConvertSpoint setTopMessageText(String topMessageText) {
        this.topMessageText = topMessageText;
        return this;
    }

    public DialogConvertSpoint setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public DialogConvertSpoint setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public DialogConvertSpoint setConfirmCallback(Callback2<String> confirmCallback) {
        this.confirmCallback = confirmCallback;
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
            // Integer.valueOf throws for non-digits or for digits too large for an int. The toast
            // is then picked by isDigitsOnly: "99999999999" gives the not-enough-points message,
            // while "1.5" gives the must-be-greater-than-zero message. Either way the dialog stays
            // open.
            String sPoint = inputField.getText().toString().trim();
            int point;
            try {
                point = Integer.valueOf(sPoint);
            } catch (NumberFormatException e) {
                activity.showToastOnUi(TextUtils.isDigitsOnly(sPoint)
                        ? R.string.accumulate_not_enought_spoint : R.string.accumulate_must_greater_zero);
                return;
            }
            // Rejects zero, including inputs such as "000".
            if(point == 0){
                activity.showToastOnUi(R.string.accumulate_must_greater_zero);
                return;
            }

            AccumulateManager accumulateManager = AccumulateManager.getInstance(ApplicationController.getInstance());
            // The balance is read again from the manager on each click, so the check uses the
            // latest stored value.
            int pointSpoint = Integer.valueOf(accumulateManager.getPoint());
            // Example: with a balance of "100", an input of 150 shows the toast and the dialog
            // stays open.
            if(point > pointSpoint){
                activity.showToastOnUi(R.string.accumulate_not_enought_spoint);
                return;
            }

            if (confirmCallback != null) {
                // The callback receives the trimmed text, not the parsed number, so "007" arrives
                // as "007".
                confirmCallback.onResult(sPoint);
            }
        }
        if (autoDismiss) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_convert_spoint_to_vtplus);
        // updateViews and setListeners need the fields that bindViews fills, so bindViews runs
        // first.
        bindViews();
        updateViews();
        setListeners();
    }
}
