/*
 * Works out where the chat bar's top edge should sit when the in-app keyboard is open, keeping one
 * offset for portrait, one for phone landscape and one for tablet landscape. The constructor seeds
 * all three from screen size, display density and saved preferences. onOrientationChanged
 * refreshes the offset for the new orientation. getTopChatBarOffset returns the offset for the
 * current orientation, and setTopChatBarOffset stores a new one, optionally saving it. chatBarSize
 * and bottomMargin are shared: computePortraitOffset sets them and computeLandscapeOffset reads
 * them.
 */
package com.jalrolix.mocha.ui;

import android.app.Activity;
import android.content.res.Configuration;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;

import app.helper.DeviceHelper;
import app.helper.KeyboardUtils;
import app.util3.LogHelper;

public class KeyboardOffsetManager {
    private static final String TAG = "KeyboardOffsetManager";
    private final ApplicationController application;
    /**
     * -1 means no orientation is known yet; the constructor replaces it straight away.
     */
    private int orientation = -1;
    private boolean tablet = false;

    private int chatBarSize;
    private int chatBarPadding;
    /**
     * Starts at 20 raw pixels and is replaced by 24 dp only when computePortraitOffset sees a
     * positive density.
     */
    private int bottomMargin = 20;
    private int portraitOffset;
    private int landscapeOffset;
    private int tabletLandscapeOffset;

    public KeyboardOffsetManager(ApplicationController application, BaseSlidingFragmentActivity activity) {
        this.application = application;

        // Prefers the activity's configuration and falls back to the application's when the
        // activity or its resources are missing.
        if (activity != null && activity.getResources() != null && activity.getResources().getConfiguration() != null) {
            orientation = activity.getResources().getConfiguration().orientation;
        } else {
            orientation = application.getResources().getConfiguration().orientation;
        }
        tablet = DeviceHelper.isTablet(application);
        // Must run before either landscape computation, because it fills in chatBarSize and
        // bottomMargin; otherwise computeLandscapeOffset would subtract a chat bar of 0.
        portraitOffset = computePortraitOffset();
        // A saved tablet landscape offset wins over the computed one; 0 means nothing has been
        // saved.
        int currentHeight = KeyboardUtils.getIntPref(application, "pref_taplet_langscape_keyboard_offset_height", 0);
        if (currentHeight > 0) {
            tabletLandscapeOffset = currentHeight;
        } else {
            tabletLandscapeOffset = computeLandscapeOffset();
        }
        landscapeOffset = computeLandscapeOffset();
    }

    /**
     * Half the short screen side, less the chat bar and the bottom margin. At density 3 with a
     * short side of 1080 this gives 540 - 132 - 72 = 336.
     */
    private int computeLandscapeOffset() {
        int screenShort = application.getScreenShortSide();
        return (screenShort / 2) - chatBarSize - bottomMargin;
    }

    /**
     * Besides returning an offset, this sets chatBarSize, chatBarPadding and bottomMargin as a
     * side effect. If density is not positive, the dp constants are used as raw pixels and
     * bottomMargin keeps its earlier value.
     */
    private int computePortraitOffset() {
        double density = application.getDisplayDensity();

        int defaultKeyboardHeight = 233;
        chatBarSize = 44;
        chatBarPadding = 44;
        if (density > 0) {
            defaultKeyboardHeight = (int) (233 * density);
            chatBarSize = (int) (44 * density);
            chatBarPadding = chatBarSize;
            bottomMargin = (int) (density * 24);
        }


        int offset = KeyboardUtils.getIntPref(application, "pref_keyboard_offset_height", 0);
        // A saved value is used only if it is above 50; smaller values fall through to the
        // default, which is the long side less the keyboard and two chat bar heights. At density 3
        // with a long side of 1920: 1920 - 699 - 132 - 132 = 957.
        if (offset > 50) {
            return offset;
        } else {
            return application.getScreenLongSide() - defaultKeyboardHeight - chatBarSize - chatBarPadding;
        }
    }

    public void onOrientationChanged(Activity activity, int newConfig, boolean saveToFile) {
        // Repeated calls for the same orientation do nothing, so offsets are only reloaded on a
        // real change.
        if (this.orientation == newConfig) return;

        this.orientation = newConfig;
        LogHelper.logDebug(TAG, "ChangeOrientation: " + newConfig);
        if (newConfig == Configuration.ORIENTATION_PORTRAIT) {
            int offsetSavedToFile = KeyboardUtils.getIntPref(activity, "pref_keyboard_offset_height", 0);
            LogHelper.logDebug(TAG, "ChangeOrientation:P " + offsetSavedToFile);
            // Here any saved value above 0 is accepted, unlike the above-50 check inside
            // computePortraitOffset.
            if (offsetSavedToFile > 0) {
                portraitOffset = offsetSavedToFile;
            } else {
                portraitOffset = computePortraitOffset();
            }

            LogHelper.logDebug(TAG, "ChangeOrientation mTopChatBarPortrait: " + portraitOffset);
        } else if (newConfig == Configuration.ORIENTATION_LANDSCAPE) {
            if (tablet) {
                // tablet landscape
                //get from setting or from device info
                int offsetSavedToFile = KeyboardUtils.getIntPref(activity, "pref_taplet_langscape_keyboard_offset_height", 0);
                if (offsetSavedToFile > 0) {
                    tabletLandscapeOffset = offsetSavedToFile;
                } else {
                    tabletLandscapeOffset = computeLandscapeOffset();
                }
            } else {
                //compute with screenShort
                if (landscapeOffset <= 0) {
                    landscapeOffset = computeLandscapeOffset();
                }
            }

            LogHelper.logDebug(TAG, "mTopChatBarLandScape: " + landscapeOffset);
        }
    }

    /**
     * Long screen side less one chat bar height. At density 3 with a long side of 1920: 1920 - 132
     * = 1788.
     */
    public int getBottomOffset() {
        //xDown of cus keyboard, offset top will be at
        return application.getScreenLongSide() - chatBarSize;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Any orientation other than landscape, including the initial -1, is treated as portrait.
     */
    public int getTopChatBarOffset() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (tablet) {
                LogHelper.logDebug(TAG, "CusKeyboardController mTopChatBarLandScapeTapLet: " + tabletLandscapeOffset);
                return tabletLandscapeOffset;
            } else {
                LogHelper.logDebug(TAG, "CusKeyboardController mTopChatBarLandScape: " + landscapeOffset);
                return landscapeOffset;
            }
        } else {
            LogHelper.logDebug(TAG, "CusKeyboardController mTopChatBarPortrait: " + portraitOffset);
            return portraitOffset;
        }
    }

    /**
     * Portrait and tablet landscape values can be saved to preferences. The phone landscape value
     * stays in memory only. Any other orientation ignores the call.
     */
    public void setTopChatBarOffset(Activity activity, int yOffset, boolean isNeedUpdateNative) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogHelper.logDebug(TAG, "setTopChatBatPopup:P  " + yOffset);
            portraitOffset = yOffset;

            if (isNeedUpdateNative) {
                KeyboardUtils.putIntPref(activity, "pref_keyboard_offset_height", yOffset);
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogHelper.logDebug(TAG, "setTopChatBatPopup:UserActionAdapter  " + yOffset);
            if (tablet) {
                tabletLandscapeOffset = yOffset;
                if (isNeedUpdateNative) {
                    KeyboardUtils.putIntPref(activity, "pref_taplet_langscape_keyboard_offset_height", yOffset);
                }
            } else {
                landscapeOffset = yOffset;
            }

        }
    }
}
