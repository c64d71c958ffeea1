// Stand-in for the sticker-editor library's view (no registry serves it): not the real library.
// Holds the stickers in drawing order and draws them; a touch on a sticker selects and drags it,
// a tap outside clears the selection. Undo and redo put back an edit's old or new state.
package com.android.editor.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import c0.Sticker;
import f0.EditAction;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerRotateFinished(Sticker sticker);

        void onStickerBringToFront(Sticker sticker);

        void onDoubleTapped(Sticker sticker);

        void onStickerOutSideClicked();

        /** Before a sticker changes; type 1 is a move. */
        void onStickerBeginChange(Sticker sticker, int type);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private Sticker current;
    private boolean locked;
    private boolean dragged;
    private float lastX;
    private float lastY;
    private OnStickerOperationListener listener;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return current;
    }

    public List<Sticker> getStickers() {
        return new ArrayList<>(stickers);
    }

    /** Undoes the action: an added sticker goes, a deleted one comes back, else the old state. */
    public void removeSticker(EditAction action) {
        Sticker sticker = action.getSticker();
        if (action.getType() == EditAction.EditActionType.ADD) {
            stickers.remove(sticker);
            if (current == sticker) current = null;
        } else if (action.getType() == EditAction.EditActionType.DELETE) {
            stickers.add(sticker);
        } else {
            action.getOldState().applyTo(sticker);
        }
        invalidate();
    }

    /** Does the action again. */
    public void restoreSticker(EditAction action) {
        Sticker sticker = action.getSticker();
        if (action.getType() == EditAction.EditActionType.ADD) {
            stickers.add(sticker);
        } else if (action.getType() == EditAction.EditActionType.DELETE) {
            stickers.remove(sticker);
            if (current == sticker) current = null;
        } else {
            action.getNewState().applyTo(sticker);
        }
        invalidate();
    }

    public boolean removeCurrentSticker() {
        if (current == null || !stickers.remove(current)) return false;
        Sticker removed = current;
        current = null;
        if (listener != null) listener.onStickerDeleted(removed);
        invalidate();
        return true;
    }

    public void clearAll() {
        stickers.clear();
        current = null;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void clearFocus() {
        current = null;
        invalidate();
        super.clearFocus();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
    }

    /**
     * Only a one-finger drag is handled here. This stub fires just the begin-change, clicked,
     * drag-finished, outside-clicked and deleted callbacks, never the zoom, rotate, bring-to-front
     * or double-tap ones.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = null;
                for (int i = stickers.size() - 1; i >= 0 && current == null; i--) {
                    if (stickers.get(i).contains(event.getX(), event.getY())) current = stickers.get(i);
                }
                if (current == null) {
                    if (listener != null) listener.onStickerOutSideClicked();
                } else if (listener != null) {
                    listener.onStickerBeginChange(current, 1);
                }
                dragged = false;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.move(event.getX() - lastX, event.getY() - lastY);
                    dragged = true;
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (current != null && listener != null) {
                    if (dragged) {
                        listener.onStickerDragFinished(current);
                    } else {
                        listener.onStickerClicked(current);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
