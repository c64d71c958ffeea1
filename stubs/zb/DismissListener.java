// Stand-in for the sticker-editor library (no registry serves it): not the real library.
// What the theme, sticker and preview dialogs hand back to the screen that shows them.
package zb;

import model.memory.BackgroundInfo;
import w6.EmoItem;

public interface DismissListener {
    void onBackgroundItemSelected(BackgroundInfo selectedBackground);

    void onEmoItemSelected(EmoItem emo);

    /** The preview was closed. */
    void onDismissEditor();
}
