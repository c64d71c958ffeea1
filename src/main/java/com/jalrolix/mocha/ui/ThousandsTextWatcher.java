package com.jalrolix.mocha.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import app.helper.MoneyFormatter;
import app.util3.LogHelper;

/**
 * Keeps an amount field grouped by thousands while the user types ("10000" shows as "10,000"),
 * keeping the cursor beside the digit it was next to.
 */
public class ThousandsTextWatcher implements TextWatcher {
    private static final String TAG = ThousandsTextWatcher.class.getSimpleName();
    private final EditText editText;

    public ThousandsTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Removed while the text is rewritten, or setText would call back into this method.
        editText.removeTextChangedListener(this);
        try {
            String moneyString = editable.toString().trim();
            if (!TextUtils.isEmpty(moneyString)) {
                int cursorPosition = editText.getSelectionStart();
                int beforeLength = moneyString.length();
                editText.setText(MoneyFormatter.formatMoney(moneyString));
                int afterLength = editText.getText().length();
                // The cursor moves by the number of separators added or removed.
                int newCursorPosition = cursorPosition + (afterLength - beforeLength);
                if (newCursorPosition >= 0 && newCursorPosition <= afterLength) {
                    editText.setSelection(newCursorPosition);
                } else {
                    editText.setSelection(afterLength);
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
        editText.addTextChangedListener(this);
    }
}
