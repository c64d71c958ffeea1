/*
 * Receives dialog events: dismissal, a new title, confirmation, a selected ThreadModel and entered
 * text.
 */
package app.callbacks;

import com.jalrolix.mocha.database.model.ThreadModel;

public interface DialogListener {
    void onDismiss();
    void onTitleChanged(String title);
    void onConfirm();
    void onItemSelect(ThreadModel threadModel);
    void onInputText(String text);
}
