/*
 * Detects the soft keyboard by watching every global layout pass of this layout and reports it to
 * registered listeners. Each constructor installs one global layout listener. On each pass it
 * compares the visible window frame with the display metrics, treats the strip below the visible
 * frame as the keyboard height, and derives the height left for content. It then fires shown or
 * hidden callbacks and a content-height callback. keyboardState and contentHeight persist between
 * passes, so callbacks fire only when the state or height changes.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.util3.LogHelper;

public class CusRelativeLayout extends RelativeLayout {

    private final String logTag = CusRelativeLayout.class.getSimpleName();

    /**
     * Last content height handed to listeners; written by both notifyKeyboardShown and
     * notifyContentHeight.
     */
    private int contentHeight;
    private WindowManager windowManager;
    private DisplayMetrics displayMetrics;
    private final int stateUnknown = -1;
    private final int stateHidden = 0;
    private final int stateShown = 1;
    /**
     * Starting as unknown, which matches neither hidden nor shown, makes the first layout pass
     * always fire one of the two callbacks.
     */
    private int keyboardState = stateUnknown;

    private final ArrayList<KeyboardListener> listeners = new ArrayList<>();

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;


    public CusRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerScreenSizeListener();
    }

    public CusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerScreenSizeListener();
    }

    public CusRelativeLayout(Context context) {
        super(context);
        registerScreenSizeListener();
    }

    /**
     * Measures the gap between this view's bottom and the visible frame's bottom, then subtracts
     * it and the keyboard from the screen height. Example: screen 2000, frame bottom 1200, view
     * height 1100 gives keyboard 800, gap 100 and content 2000 - 100 - 800 = 1100.
     */
    private int computeContentHeight(int bottomWindow, int screenHeight, int systemKeyboardHeight) {
        int contentViewBottomMarginToScreenBottom = bottomWindow - getHeight();
        // A view taller than the visible frame would give a negative gap, so the gap is measured
        // from the screen bottom instead.
        if (contentViewBottomMarginToScreenBottom < 0) {
            contentViewBottomMarginToScreenBottom = screenHeight - getHeight();
        }
        int resultContentHeight = screenHeight - contentViewBottomMarginToScreenBottom - systemKeyboardHeight;
        // A zero or negative result falls back to the view's current height.
        if (resultContentHeight <= 0) {
            resultContentHeight = getHeight();
        }
        return resultContentHeight;
    }

    private void notifyContentHeight(int contentHeight) {
        // Zero or negative heights and unchanged heights are never reported.
        if (contentHeight > 0 && this.contentHeight != contentHeight) {
            this.contentHeight = contentHeight;
            for (KeyboardListener listener : listeners) {
                if (listener != null) {
                    listener.onContentHeightChanged(contentHeight);
                }
            }
        }
    }

    private void notifyKeyboardHidden() {
        if (keyboardState != stateHidden) {
            keyboardState = stateHidden;
            for (KeyboardListener listener : listeners) {
                if (listener != null) {
                    listener.onKeyboardHidden();
                }
            }

        }
    }

    private void notifyKeyboardShown(int contentHeight, int systemKeyboardHeight) {
        // Fires only on the transition to shown, so a later keyboard height change while shown
        // does not call onKeyboardShown again.
        if (keyboardState != stateShown) {
            keyboardState = stateShown;
            // Storing the height here means the notifyContentHeight call later in the same pass
            // sees no change and stays silent.
            this.contentHeight = contentHeight;
            for (KeyboardListener listener : listeners) {
                if (listener != null) {
                    listener.onKeyboardShown(contentHeight, systemKeyboardHeight);
                }
            }
        } else {
            LogHelper.logDebug(logTag, "notifyKeyboardShown no listener");

        }
    }

    private void registerScreenSizeListener() {
        final CusRelativeLayout layout = this;
        displayMetrics = new DisplayMetrics();
        LogHelper.logDebug(logTag, "registerScreenSizeListener");
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                layout.getWindowVisibleDisplayFrame(r);
                // The window manager and display metrics are fetched again on every pass, so
                // rotation or display changes are picked up.
                windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                int screenHeight = displayMetrics.heightPixels;
                int screenWidth = displayMetrics.widthPixels;
                // Passes where the visible frame is not as wide as the display end here, with no
                // callbacks and no state change.
                if (r.right - r.left != screenWidth) {
                    LogHelper.logDebug(logTag, "return because r.right - r.left != screenWidth");
                    return;
                }

                // Any part of the display below the visible frame counts as keyboard, so any
                // positive value is treated as shown.
                int systemKeyboardHeight = screenHeight - r.bottom;

                LogHelper.logVerbose(logTag, "screenHeight = " + screenHeight + " - r.bottom = " + r.bottom);
                int contentHeight = computeContentHeight(r.bottom, screenHeight, systemKeyboardHeight);

                if (systemKeyboardHeight > 0) {
                    //KEYBOARD SHOWN
                    LogHelper.logDebug(logTag, "notifyKeyboardShown systemKeyboardHeight = " + systemKeyboardHeight + " - contentHeight = " + contentHeight);

                    notifyKeyboardShown(contentHeight, systemKeyboardHeight);

                } else {
                    //KEYBOARD HIDDEN
                    LogHelper.logDebug(logTag, "notifyKeyboardHidden systemKeyboardHeight = " + systemKeyboardHeight + " - contentHeight = " + contentHeight);
                    notifyKeyboardHidden();
                }

                // Runs after the shown or hidden callback in both branches, so listeners get
                // height changes while the keyboard stays up or down.
                notifyContentHeight(contentHeight);

            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver observer = getViewTreeObserver();
        // Removing before adding keeps the listener from being registered twice when the
        // constructor's registration is still present.
        observer.removeGlobalOnLayoutListener(globalLayoutListener);
        observer.addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        super.onDetachedFromWindow();
    }

    public interface KeyboardListener {
        void onKeyboardShown(int contentHeight, int keyboardHeight);

        void onContentHeightChanged(int contentHeight);

        void onKeyboardHidden();
    }

    /**
     * Nulls are accepted and skipped during notification; adding the same listener twice makes it
     * receive each callback twice.
     */
    public void addKeyboardListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    public void removeKeyboardListener(KeyboardListener listener) {
        listeners.remove(listener);
    }

}
