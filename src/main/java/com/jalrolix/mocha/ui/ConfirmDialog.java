/*
 * Every constructor funnels into the nine-argument one, which sets the texts and entry and
 * installs the yes-button callback. That callback first reports the check box state to
 * checkedCallback when one is set. It then calls listener.onViewClick with a null view, the data
 * the callback receives and the type. The other two constructors add only a yes-button colour, or
 * a check box label with its callback.
 */
package com.jalrolix.mocha.ui;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha35.R;

import app.callbacks.CheckedCallback;
import app.callbacks.ViewItemListener;
import app.dialog.DialogConfirm;

/**
 * A yes/no dialog that reports the yes button to a ViewItemListener with its entry and action
 * type, optionally with a "do not show again" check box.
 */
public class ConfirmDialog extends DialogConfirm {

    private final ViewItemListener listener;
    private final int type;
    /**
     * Not final, and null unless the not-again option is on. The lambda reads it at click time, so
     * the assignment made after the delegated constructor still takes effect.
     */
    private CheckedCallback checkedCallback;

    /** positiveTextColor: a colour for the yes button, 0 for the layout's own. */
    public ConfirmDialog(BaseSlidingFragmentActivity activity, String title, String message, String positiveText,
                         String negativeText, ViewItemListener listener, Object entry, int type,
                         int positiveTextColor, boolean cancelable) {
        this(activity, title, message, positiveText, negativeText, listener, entry, type, cancelable);
        setPositiveTextColor(positiveTextColor);
    }

    public ConfirmDialog(BaseSlidingFragmentActivity activity, String title, String message, String positiveText,
                         String negativeText, ViewItemListener listener, Object entry, int type, boolean cancelable) {
        super(activity, cancelable);
        this.listener = listener;
        this.type = type;
        setTitleText(title);
        setMessageText(message);
        setPositiveText(positiveText);
        setNegativeText(negativeText);
        setData(entry);
        setPositiveCallback(data -> {
            if (checkedCallback != null) {
                checkedCallback.onCheckedChanged(isChecked());
            }
            if (this.listener != null) {
                this.listener.onViewClick(null, data, this.type);
            }
        });
    }

    public ConfirmDialog(BaseSlidingFragmentActivity activity, String title, String message, String positiveText,
                         String negativeText, ViewItemListener listener, Object entry, int type, boolean cancelable,
                         CheckedCallback checkedCallback, boolean showNotAgainOption) {
        this(activity, title, message, positiveText, negativeText, listener, entry, type, cancelable);
        // When showNotAgainOption is false, the given callback is dropped and no check box label
        // is set.
        if (showNotAgainOption) {
            this.checkedCallback = checkedCallback;
            setCheckBoxText(activity.getString(R.string.do_not_show_again));
        }
    }
}
