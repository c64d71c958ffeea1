// Stand-in for the sticker-editor library (no registry serves it): not the real library.
// What the text dialogs hand back to the screen that shows them.
package e0;

import androidx.annotation.NonNull;

import f0.EditAction;

public interface TextInputListener {
    /** The text typed in TextInputDialog, for the action it was opened for. */
    void onTextConfirmed(@NonNull String text, EditAction.EditActionType type);

    /** A colour ("#rrggbb", ColorDialog) or a font (FontDialog) for the current text. */
    void onTextChanged(@NonNull String text);

    void onTextSizeChanged(int newSize);
}
