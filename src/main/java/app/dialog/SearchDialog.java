/*
 * Message search prompt built on DialogEditText: a single-line input of up to 30 characters with
 * search and cancel buttons. The constructor configures the builder and callbacks; onCreate
 * attaches a text watcher and onStart sets the initial search button state, both enabling the
 * button only when the trimmed input is non-empty. Confirm sends the trimmed text to the listener
 * once and clears it, and cancel may close the hosting results screen when notifyOnCancel is set.
 */
package app.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha35.R;

import app.chat2.SearchMessageResultsFragment;

/**
 * Dialog with an input field for searching messages
 */
public class SearchDialog extends DialogEditText {

    boolean notifyOnCancel;
    private SearchListener listener;

    /**
     * Constructor for a new SearchDialog with a listener
     *
     * @param activity any activity context
     * @param notifyOnCancel a boolean value to indicate if the listener should be notified when the dialog is cancelled
     * @param listener the listener to be notified of search events
     */
    public SearchDialog(BaseSlidingFragmentActivity activity, boolean notifyOnCancel, SearchListener listener) {
        super(activity, true);
        this.notifyOnCancel = notifyOnCancel;
        this.listener = listener;
        setupBuilder(activity);
    }

    /**
     * A function to setup the DialogEditText builder
     *
     * @param activity any activity context
     */
    private void setupBuilder(BaseSlidingFragmentActivity activity) {
        // With a null activity none of the settings or callbacks below are applied.
        if (activity == null) {
            return;
        }
        setValidateOnChange(true)
                .setMultiLine(false)
                .setSelectAllText(true)
                .setTitleText(activity.getString(R.string.thread_search_message))
                .setMessageText(null)
                .setHint(activity.getString(R.string.search_input_here))
                .setMaxLength(30)
                .setNegativeText(activity.getString(R.string.cancel))
                .setPositiveText(activity.getString(R.string.search))
                .setConfirmCallback(new Callback2<String>() {
                    @Override
                    public void onResult(String object) {
                        // Sends the trimmed input, e.g. "  hello " becomes "hello"; the listener
                        // is then cleared, so a later cancel cannot call finishHost and a second
                        // confirm sends nothing.
                        if (listener != null && inputField != null && inputField.getText() != null) {
                            listener.onSearch(inputField.getText().toString().trim());
                        }
                        listener = null;
                    }
                })
                .setCancelCallback(new Callback<Object>() {
                    @Override
                    public void onResult(Object object) {
                        // Routes the cancel button through the overridden cancel below.
                        cancel();
                    }
                })
                .setDismissListener(new DismissListener() {
                    @Override
                    public void onDismiss() {
                        // Hides the keyboard when the base class reports dismissal.
                        activity.hideKeyboardDelayed();
                    }
                })
                .setCancelable(true);
    }

    /**
     * Dismiss search dialog
     */
    @Override
    public void cancel() {
        try {
            // finishHost is called only when notifyOnCancel is true and the listener is still set
            // and is a SearchMessageResultsFragment; after a confirm the listener is null, so
            // nothing is finished.
            if (notifyOnCancel && listener != null) {
                if (listener instanceof SearchMessageResultsFragment) {
                    ((SearchMessageResultsFragment) listener).finishHost();
                }
            }
            // Any exception, including one from super.cancel, is swallowed, so the dialog may stay
            // open if cancelling fails.
            listener = null;
            super.cancel();
        } catch (Exception ignored) {

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches the watcher once per onCreate; addTextWatcher returns without effect if
        // inputField is still null.
        addTextWatcher();
    }

    /**
     * A function to be called when the dialog is started.
     * This function will initialize the state of the positive button in the dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Sets the state for whatever text the field holds at start; for example "abc" enables the
        // button at full alpha, while "   " trims to empty and disables it at 0.3 alpha.
        if (positiveButton == null || inputField == null || inputField.getText() == null) {
            return;
        }
        String content = inputField.getText().toString().trim();
        if (content.isEmpty()) {
            positiveButton.setEnabled(false);
            positiveButton.setFocusable(false);
            positiveButton.setAlpha(0.3f);
        } else {
            positiveButton.setEnabled(true);
            positiveButton.setFocusable(true);
            positiveButton.setAlpha(1f);
        }
    }

    /**
     * Add text watcher to monitor the change search
     */
    public void addTextWatcher() {
        if (inputField == null) {
            return;
        }

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluates on every change with the same trim rule as onStart, reading the
                // field rather than s.
                if (inputField == null || positiveButton == null) {
                    return;
                }

                if (inputField.getText().toString().trim().isEmpty()) {
                    positiveButton.setEnabled(false);
                    positiveButton.setAlpha(0.3f);
                    positiveButton.setFocusable(false);
                } else {
                    positiveButton.setEnabled(true);
                    positiveButton.setAlpha(1f);
                    positiveButton.setFocusable(true);
                }
            }

            @Override
            public synchronized void afterTextChanged(Editable s) {
            }
        });
    }

    public interface SearchListener {
        void onSearch(String keyword);
    }
}
