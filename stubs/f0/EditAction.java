// Stand-in for the sticker-editor library (no registry serves it): not the real library.
// One undoable edit of a sticker: what was done, and the sticker's state before and after.
package f0;

import c0.Sticker;

public class EditAction {

    public enum EditActionType {
        ADD, DELETE, MOVE, SCALE, ROTATE, CHANGE_TEXT, CHANGE_TEXT_LAYER, BRING_TO_TOP
    }

    private Sticker sticker;
    private EditActionType type;
    private StickerState oldState;
    private StickerState newState;

    public Sticker getSticker() {
        return sticker;
    }

    public void setSticker(Sticker sticker) {
        this.sticker = sticker;
    }

    public EditActionType getType() {
        return type;
    }

    public void setType(EditActionType type) {
        this.type = type;
    }

    public StickerState getOldState() {
        return oldState;
    }

    public void setOldState(StickerState oldState) {
        this.oldState = oldState;
    }

    public StickerState getNewState() {
        return newState;
    }

    public void setNewState(StickerState newState) {
        this.newState = newState;
    }
}
