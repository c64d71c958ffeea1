package com.jalrolix.mocha.ui;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import adapter.EmoticonBaseAdapter;

import app.callbacks.IndexListener;
import app.callbacks.MediaPickListener;
import app.callbacks.MessageListener;
import app.callbacks.ProgressVisibilityListener;
import app.callbacks.ReloadListener;
import app.callbacks.ViewItemListener;
import media.ChatBarPanel;
import media.ChatFooterView;
import app.chat.media.EmoticonPanel;
import media.OfficialActionView;
import app.chat.media.ShareOptionsView;
import app.chat.media.VoiceMailRecorderView;
import app.chat.message.MediaAttachment;
import app.helper.ActivityNavigator;
import app.helper.DeviceHelper;
import app.helper.KeyboardUtils;
import app.helper.LocationHelper;
import app.helper.MessageHelper;
import app.helper.PermissionUtils;
import app.image.ImageInfo;
import app.message.ActionManager;
import app.util3.AppUtils;
import app.util3.LogHelper;
import app.util3.NavigationBarProvider;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.ui.chatviews.MultiLineEdittextTag;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.List;

public class ChatKeyboardController implements CusKeyboardWidget.KeyboardEventListener, CusKeyboardWidget.StickerChangeListener, CusKeyboardWidget.DrawerListener, View.OnClickListener, CusRelativeLayout.KeyboardListener, View.OnTouchListener, View.OnLongClickListener, TextView.OnEditorActionListener, ChatFooterView.FooterListener, ChatBarPanel.PanelListener, ShareOptionsView.ShareOptionsListener, ChatActivity.CaptureCancelListener, ActionManager.ActionListener {
    private static final String TAG = "d";
    private ApplicationController appController;
    private ChatActivity chatActivity;
    /**
     * Set to the slid-in view when the slide-up animation ends; while it is non-null,
     * onContentSlidingOff returns at once.
     */
    private View activeContentView = null;
    private CusKeyboardWidget keyboardWidget;
    private ChatFooterView chatFooterView;
    private CusRelativeLayout rootLayout;
    private MediaPickListener callbacks;
    /**
     * True while a control action is running: onTouch consumes every event, and onChatInputTapped
     * and showVoiceRecord return early. Cleared by clearControlClick from the animation end,
     * drawer scroll, drawer open/close and onContentSlidingOff.
     */
    private boolean inProcessControlClick = false;
    /**
     * Marks that a panel is being opened. showFooterView sets it for actions 1, 4, 5 and 11;
     * onSystemKeyboardHidden closes the drawer only when it is false, so hiding the soft keyboard
     * to switch to a panel keeps the drawer open.
     */
    private boolean customKeyboardOpening = false;
    private boolean systemKeyboardHidden = true;
    private boolean chatFooterMode = false;
    private boolean keepKeyboardOpen;
    private boolean gsmMode = true;
    private boolean hideCustomKeyboardDelayed = false;
    private boolean customKeyboardHidden = true;
    /**
     * chatBarHeight starts from a dimension resource and then follows the footer's measured
     * height; currentKeyboardHeight is the last portrait keyboard height used, so the offset is
     * recomputed only when it changes.
     */
    private int chatBarHeight, cachedTopOffset, currentKeyboardHeight;
    /**
     * listMessageHeight is the last root view height seen (initially the manager's bottom offset);
     * currentKeyboardLandscapeHeight plays the role of currentKeyboardHeight for tablets in
     * landscape.
     */
    private int listMessageHeight, currentKeyboardLandscapeHeight;
    /**
     * Largest root view height observed by onGlobalLayoutChanged; it only grows.
     */
    private int maxKeyboardHeight;
    private Animation keyboardSlideDownAnim;
    private Animation keyboardSlideUpAnim;
    /**
     * The five panels inside the sliding layout, in the order added by initViews;
     * getVisibleContentHeight returns the height of the first visible one in this order.
     */
    private ArrayList<View> contentViews;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private EmoticonBaseAdapter.EmoticonClickListener emoticonClickListener;
    private Fragment fragment;
    private int chatMode;
    private int footerType;
    private View voiceStickerLayout;
    private View voiceMailLayout;
    private View mediaPreviewContainer, moreOptionContainer;
    private View officialActionContainer;
    private OfficialActionView officialActionView;
    private LinearLayout contentSlidingLayout;
    private RelativeLayout replyLayout;
    private RelativeLayout editLayout;
    private AppCompatTextView editOldMessageText;
    private AppCompatImageView editMessageClearButton;
    private ImageView replyClearButton;
    private EmoticonPanel emoticonPanel;
    private VoiceMailRecorderView voiceMailRecorderView;
    private ChatBarPanel chatBarPanel;
    private ShareOptionsView shareOptionsView;
    /**
     * Movement in pixels, on either axis, beyond which a press stops counting as a tap.
     */
    private static final float TOUCH_SLOP = 10;
    /**
     * Kept so removeLayoutListeners can unregister the same listener instance from the footer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener chatBarLayoutListener;
    private ProgressVisibilityListener chatBarListener;
    private IndexListener listMessageView;
    private ReloadListener reloadListener;
    private MessageListener chatListener;
    private MultiLineEdittextTag inputText;
    /**
     * Touch tap state: 0 idle or moved past the slop, 1 pressed, 2 tap finished, 3 long press
     * seen.
     */
    private int touchState = 0;
    private float touchDownX;
    private float touchDownY;
    private boolean emoticonsVisible;
    /**
     * Last action id passed to showFooterView; refreshChatBarLayout re-shows the chat bar panel
     * only when it is 4.
     */
    private int footerState = -1;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the chat bar's top offset, the current orientation and the bottom offset used as the
     * starting list height.
     */
    private KeyboardOffsetManager keyboardOffsetHelper;

    /**
     * Only the offset manager is created here; chatActivity, the widget, the footer and all views
     * stay null until onInitController runs.
     */
    public ChatKeyboardController(ApplicationController applicationController, BaseSlidingFragmentActivity chatActivity) {
        appController = applicationController;
        keyboardOffsetHelper = new KeyboardOffsetManager(appController, chatActivity);
    }


    /**
     * Registers this controller as the drawer widget's open, close and scroll listener.
     */
    private void registerDrawerListeners() {
        keyboardWidget.setOnDrawerOpenListener(this);
        keyboardWidget.setOnDrawerCloseListener(this);
        keyboardWidget.setOnDrawerScrollListener(this);
    }

    /**
     * Logs which panels are visible, then slides the content layout in. The slide-down animation's
     * listener is replaced so that whenever that animation ends the content layout is slid in
     * again.
     */
    private synchronized void showContentView() {
        for (View v : contentViews) {
            if (v.getVisibility() == View.VISIBLE) {
                LogHelper.logVerbose(TAG, v.getClass().getSimpleName() + " is visible");
            }
        }
        keyboardSlideDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                startContentSliding(contentSlidingLayout);
            }
        });

        LogHelper.logVerbose(TAG, "showContentView startContentSlidingOn");
        startContentSliding(contentSlidingLayout);
    }

    /**
     * Shows the location helper's Play services dialog; its OK action opens the store page of the
     * Google Play services package.
     */
    private void showGoogleServicesInstall() {
        ViewItemListener dialogOkListenner = new ViewItemListener() {
            @Override
            public void onViewClick(View view, Object entry, int actionId) {
                ActivityNavigator.openMarketApp(chatActivity, "com.google.android.gms");
            }
        };

        LocationHelper.getInstance(appController).showNeedPlayServiceDialog(chatActivity, dialogOkListenner);
    }

    /**
     * closes the custom keyboard on the next UI loop if it is open
     */
    private void hideCustomKeyboardNow() {
        // Posted so the close runs after the current UI work; the open state is checked again at
        // run time because the drawer may have closed in between.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                if (keyboardWidget == null || !keyboardWidget.isOpen())
                    return;
                customKeyboardOpening = false;
                keyboardWidget.closeCustomKeyboard();
            }
        });
    }

    /**
     * when user finished a tap/click on edittext, now time to show keyboard
     */
    private void handleTouchUp(MotionEvent event) {
        onChatInputTapped();
    }

    /**
     * show more tab option
     */
    private void showMoreOption() {
        LogHelper.logVerbose(TAG, "showMoreOption");
        if (shareOptionsView == null) {
            shareOptionsView = new ShareOptionsView(appController, moreOptionContainer, this);
        }

        showOnlyContentView(moreOptionContainer);
        if (!keyboardWidget.isOpen()) {
            LogHelper.logVerbose(TAG, "showStickerView open mCusKeyboardWidget");
            keyboardWidget.openCustomKeyboard();
            showContentView();
        }
    }

    /**
     * The official action view is created and bound once, but show() runs on every call so its
     * content is refreshed each time the panel is chosen. Opening follows the same rule as
     * showMoreOption.
     */
    private void showOfficialAction() {
        if (officialActionView == null) {
            LogHelper.logDebug(TAG, "showOfficialAction init");
            officialActionView = new OfficialActionView(chatActivity, keyboardOffsetHelper, fragment, footerType);
            officialActionView.bindContainer(officialActionContainer);
        }
        officialActionView.show();

        showOnlyContentView(officialActionContainer);
        if (!keyboardWidget.isOpen()) {
            keyboardWidget.openCustomKeyboard();
            showContentView();
        }
    }

    /**
     * show sticker tab option
     */
    private void showStickerView() {
        LogHelper.logVerbose(TAG, "showStickerView");
        if (emoticonPanel == null) {
            emoticonPanel = new EmoticonPanel(chatActivity, voiceStickerLayout, emoticonClickListener, pageChangeListener, inputText, chatMode);
            emoticonPanel.setEmoticonsVisible(emoticonsVisible);
        }

        showOnlyContentView(voiceStickerLayout);
        if (!keyboardWidget.isOpen()) {
            LogHelper.logVerbose(TAG, "showStickerView open mCusKeyboardWidget");
            keyboardWidget.openCustomKeyboard();
            showContentView();
        }
    }

    /**
     * use to initial get height of chat bar
     */
    private void initChatBarHeight(View view) {
        chatBarHeight = (int) chatActivity.getResources().getDimension(R.dimen.emoticon_icon_height);
        LogHelper.logDebug(TAG, "init chatBar height from dimen: " + chatBarHeight);
    }

    /**
     * show voice-mail tab layout
     */
    private void showVoiceRecord() {
        LogHelper.logDebug(TAG, "showVoiceRecord");
        if (isInProcessControlClick())
            return;

        if (voiceMailRecorderView == null) {
            VoiceMailRecorderView.VoicemailListener mVoicemailListener = new VoiceMailRecorderView.VoicemailListener() {
                @Override
                public void onVoicemailReady(String voicemailPath, int voicemailDuration, String descriptionSource) {
                    chatListener.sendVoicemail(voicemailPath, voicemailDuration, descriptionSource);
                }
            };
            voiceMailRecorderView = new VoiceMailRecorderView(chatActivity, mVoicemailListener, keyboardOffsetHelper);
            voiceMailRecorderView.bindViews(voiceMailLayout);
        }

        if (!keyboardWidget.isOpen()) {
            keyboardWidget.openCustomKeyboard();
            showContentView();
        }
        showOnlyContentView(voiceMailLayout);
    }

    /**
     * @param requestTypeMode request switching content
     *                        * 2: close custom keyboard
     *                        * 3: focus chat input
     */
    private synchronized void onContentSlidingOff(int requestTypeMode) {
        LogHelper.logVerbose(TAG, "startContentSlidingOffAnd");
        if (activeContentView != null)
            return;

        if (requestTypeMode == 2) {
            if (keyboardWidget != null && keyboardWidget.isOpen()) {
                customKeyboardOpening = false;
                keyboardWidget.closeCustomKeyboard();
            }
        } else if (requestTypeMode == 3) {
            chatFooterView.focusInput();
        }
        clearControlClick();
    }

    /**
     * Registers this controller to hear a cancelled capture before asking the activity for camera
     * permission with request code 1014.
     */
    private void openCamera() {
        chatActivity.setCaptureCancelListener(this);
        chatActivity.requestCameraPermission(1014);
    }

    /**
     * show layout-content follow by custom keyboard
     */
    private synchronized void startContentSliding(final View view) {
        // When the slide-in finishes, the view becomes the active content view and control clicks
        // are allowed again.
        keyboardSlideUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                activeContentView = view;
                LogHelper.logVerbose(TAG, "startContentSlidingOn onAnimationEnd");
                clearControlClick();
            }
        });

        // A null view would never animate, so the flag is cleared at once to avoid blocking
        // touches.
        if (view != null) {
            view.startAnimation(keyboardSlideUpAnim);
        } else {
            clearControlClick();
        }
    }

    /**
     * hides the custom keyboard when the soft keyboard is shown in landscape on phones
     */
    private void hideCustomKeyboardForLandscape() {
        customKeyboardHidden = true;
        LogHelper.logVerbose(TAG, "hideCustomKeyboardWhenShowSoftLangScape");
        customKeyboardOpening = false;
        keyboardWidget.hideCustomKeyboard();
        hideMoreViews();
    }

    private void onGlobalLayoutChanged(View rootView) {
        // The visible display frame excludes the area covered by the soft keyboard and system
        // bars, so its bottom edge marks where the keyboard starts.
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        DisplayMetrics metrics = new DisplayMetrics();
        chatActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (rootView.getHeight() > maxKeyboardHeight) {
            maxKeyboardHeight = rootView.getHeight();
        }
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        // Skips layouts where the stored orientation (1 or 2) disagrees with the display metrics,
        // such as orientation 1 while the display is wider than tall; offsets from such a layout
        // would be wrong.
        if ((keyboardOffsetHelper.getOrientation() == 1 && metrics.heightPixels < metrics.widthPixels) || (keyboardOffsetHelper.getOrientation() == 2 && metrics.heightPixels > metrics.widthPixels)) {
            return;
        }

        int y = r.bottom;
        int statusBarHeight = NavigationBarProvider.getInstance().getNavigationBarHeight(chatActivity);
        // If the frame's bottom is within a navigation bar height of the screen width and its
        // right within that of the screen height, the frame is taken as rotated against the
        // metrics and its right edge is used as the bottom.
        if (Math.abs(r.bottom - screenWidth) <= statusBarHeight && Math.abs(r.right - screenHeight) <= statusBarHeight) {
            y = r.right;
        }
        // Screen height minus the frame bottom; e.g. 2000 - 1200 = 800 pixels covered by the
        // keyboard.
        int heightDifference = screenHeight - y;
        LogHelper.logVerbose(TAG, "onGlobalLayout screenHeight = " + screenHeight + " screen: " + keyboardOffsetHelper.getOrientation() + " rootView.getHeight(): " + rootView.getHeight());
        LogHelper.logVerbose(TAG, "onGlobalLayout heightDifference = " + heightDifference +
                " r.bottom: " + r.bottom + " mCurrentKeyboardHeight: " + currentKeyboardHeight +
                " mCurrentKeyboardLandscapeHeight: " + currentKeyboardLandscapeHeight);

        // Landscape branch: a display at least as wide as tall, with neither size zero.
        if (!(screenHeight == 0 || screenWidth == 0) && screenWidth >= screenHeight) {
            // Set and save topY for chatbar by landscape keyboard
            if (DeviceHelper.isTablet(appController) && heightDifference > 0 && heightDifference != currentKeyboardLandscapeHeight) {
                currentKeyboardLandscapeHeight = heightDifference;
                // The chat bar sits at the bottom of the shrunken root view; e.g. root 700 - bar
                // 100 = 600 becomes the drawer's top offset.
                int keyboardOffsetLandscape = rootView.getHeight() - chatBarHeight;
                keyboardOffsetHelper.setTopChatBarOffset(chatActivity, keyboardOffsetLandscape, true);

                LogHelper.logDebug(TAG, "setTopChatBatPopup: " + keyboardOffsetLandscape);
                // Delayed by 40 ms on the root view; the runnable reads the offset back from the
                // manager, moves the drawer to it, opens the drawer and tells the message list
                // about the new height.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Set height for popup keyboard
                        LogHelper.logDebug(TAG, "registerKeyboardHeightChange.setTopOffset: " + keyboardOffsetHelper.getTopChatBarOffset());
                        keyboardWidget.setTopOffset(keyboardOffsetHelper.getTopChatBarOffset());
                        keyboardWidget.openCustomKeyboard();
                        if (listMessageView != null) {
                            listMessageView.onIndexChanged(keyboardOffsetHelper.getTopChatBarOffset());
                        }
                    }
                }, 40);
                // Stores the landscape offset under its own key, separate from the portrait one.
                KeyboardUtils.saveIntPref(chatActivity, "pref_taplet_langscape_keyboard_offset_height", keyboardOffsetLandscape);
            }

            // update list message height when the root view height changes
            if (rootView.getHeight() > 0 && listMessageHeight != rootView.getHeight()) {
                if (keyboardWidget != null && !keyboardWidget.isOpen()) {
                    // Leaves 56dp more room than the portrait case; e.g. root 700 - bar 100 - 112
                    // (56dp at density 2) = 488.
                    int newOffsetIndex = rootView.getHeight() - chatBarHeight - AppUtils.dpToPx(56);
                    if (listMessageView != null) {
                        listMessageView.onIndexChanged(newOffsetIndex);
                    }
                }
                listMessageHeight = rootView.getHeight();
                LogHelper.logDebug(TAG, "listMessage height : " + listMessageHeight);
            }

        } else { // screen is portrait keyboard
            // Set and save topY for chatbar by portrait keyboard
            if (heightDifference > 150 && heightDifference != currentKeyboardHeight) {
                currentKeyboardHeight = heightDifference;
                // E.g. root height 1150 - chat bar 120 = 1030, the y position where the drawer and
                // chat bar top go.
                int keyboardOffset = rootView.getHeight() - chatBarHeight;
                LogHelper.logVerbose(TAG, "------------jdoe-----------: rootView.getHeight: " + rootView.getHeight() + " mChatBarHeight: " + chatBarHeight + " mCurrentKeyboardHeight: " + currentKeyboardHeight);
                keyboardOffsetHelper.setTopChatBarOffset(chatActivity, keyboardOffset, true);
                LogHelper.logDebug(TAG, "setTopChatBatPopup: " + keyboardOffset);
                // Same 40 ms deferred update as the landscape branch: drawer top offset, drawer
                // open, list height.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.logDebug(TAG, "registerKeyboardHeightChange.setTopOffset: " + keyboardOffsetHelper.getTopChatBarOffset());
                        keyboardWidget.setTopOffset(keyboardOffsetHelper.getTopChatBarOffset());
                        keyboardWidget.openCustomKeyboard();
                        if (listMessageView != null) {
                            listMessageView.onIndexChanged(keyboardOffsetHelper.getTopChatBarOffset());
                        }
                    }
                }, 40);
                KeyboardUtils.saveIntPref(chatActivity, "pref_keyboard_offset_height", keyboardOffset);
                KeyboardUtils.saveIntPref(chatActivity, "pref_keyboard_offset_height", keyboardOffset);
            }
            // change size list message when keyboard is removed
            if (rootView.getHeight() > 0 && listMessageHeight != rootView.getHeight()) {
                if (keyboardWidget != null && !keyboardWidget.isOpen()) {
                    int newOffsetIndex = rootView.getHeight() - chatBarHeight;
                    if (listMessageView != null) {
                        listMessageView.onIndexChanged(newOffsetIndex);
                    }
                }
                listMessageHeight = rootView.getHeight();
                LogHelper.logDebug(TAG, "listMessage height : " + listMessageHeight);
            }
        }
        LogHelper.logDebug(TAG, "set mContentHeight: " + listMessageHeight);
        // Caches the offset that results from this pass, whether or not it changed.
        cachedTopOffset = keyboardOffsetHelper.getTopChatBarOffset();
    }

    @Override
    public void onSystemKeyboardShown(int reqkeyBoardHeight, int currentKeyBoardHeight) {
        systemKeyboardHidden = false;
        LogHelper.logDebug(TAG, "onSystemKeyboardShown:  " + reqkeyBoardHeight + " - " + currentKeyBoardHeight);
        if (!keyboardWidget.isOpen()) {
            keyboardWidget.openCustomKeyboard();
        }
        chatFooterView.hideFooterForKeyboard();
        hideMoreViews();
    }

    @Override
    public void onSystemKeyboardHeightChanged(int currentKeyBoardHeight) {
    }

    @Override
    public void onSystemKeyboardHidden() {
        LogHelper.logVerbose(TAG, "onSystemKeyboardHidden");
        systemKeyboardHidden = true;
        if (!customKeyboardOpening) {
            LogHelper.logVerbose(TAG, "onSystemKeyboardHidden close custom keyboard follow soft keyboard");
            hideCustomKeyboardNow();
        } else {
            LogHelper.logVerbose(TAG, "onSystemKeyboardHidden is custom keyboard not opening");
        }
    }

    /**
     * Lets callers make the next soft keyboard hide close the drawer again.
     */
    public void resetCustomKeyboardOpening() {
        customKeyboardOpening = false;
    }

    /**
     * Shows the edit bar with the old text; the clear button's listener is replaced on each call
     * and clears both the bar and the given edit field.
     */
    public void showEditMessage(String textContent, MultiLineEdittextTag editText){
        editLayout.setVisibility(View.VISIBLE);
        editOldMessageText.setText(textContent);

        editMessageClearButton.setOnClickListener((view) -> clearEditMessage(editText, view));
    }

    public void resetChatBar(){
        chatFooterView.resetChatBar();
    }

    public void notifyMessageUpdated(){
        chatListener.onMessageUpdated();
    }

    /**
     * Binds the reply preview with the messages of this controller's footer type from the message
     * manager, then shows it in the footer.
     */
    public void showReplyBar(String senderName, String textContent, ArrayList<MediaAttachment> mediaAttachments) {
        replyLayout.setVisibility(View.VISIBLE);
        MessageHelper.bindReplyMessage(appController, replyLayout, senderName, textContent, mediaAttachments, appController.getMessageManager().getMessagesByType(footerType));
        chatFooterView.showReplyPreview();
    }

    /**
     * Opens the drawer and slides content in only if it was closed; the voicemail view, if
     * created, is resized for the current orientation.
     */
    public void showMediaPreviewPanel() {
        showOnlyContentView(mediaPreviewContainer);
        if (!keyboardWidget.isOpen()) {
            keyboardWidget.openCustomKeyboard();
            showContentView();
        }
        if (voiceMailRecorderView != null) {
            voiceMailRecorderView.updateLayoutSize(keyboardOffsetHelper.getOrientation());
        }
    }

    /**
     * Removes the footer's chat bar layout listener (if registered) and this controller's keyboard
     * listener from the root layout; rootLayout must be set.
     */
    public void removeLayoutListeners(){
        RelativeLayout chatBar = (RelativeLayout) rootLayout.findViewById(R.id.person_chat_detail_footer_tool);
        if(chatBarLayoutListener != null)
            chatBar.getViewTreeObserver().removeOnGlobalLayoutListener(chatBarLayoutListener);
        rootLayout.removeKeyboardListener(this);
    }

    public int getChatBarHeight(){
        return chatBarHeight;
    }

    /**
     * Entering reply mode turns emoticons and text input on, also on an emoticon panel that
     * already exists.
     */
    public void setReplyText(String text, String mediaPath) {
        emoticonsVisible = true;
        chatFooterView.setReplyContent(text, mediaPath);
        if (emoticonPanel != null) {
            emoticonPanel.setEmoticonsVisible(emoticonsVisible);
        }
        chatFooterView.setInputEnabled(true);
    }

    public int getMaxKeyboardHeight(){
        return maxKeyboardHeight;
    }

    public int getKeyboardOffset() {
        return keyboardOffsetHelper.getTopChatBarOffset();
    }

    public void hideEditMessage(){
        editLayout.setVisibility(View.GONE);
        editOldMessageText.setText("");
    }

    /**
     * Open drawer: the list ends at the chat bar's top offset. Closed: it fills the last root
     * height minus the chat bar, e.g. 1800 - 120 = 1680.
     */
    public void updateListMessageHeight() {
        LogHelper.logDebug(TAG, "updateListMessageHeight:  ");
        if (listMessageView != null) {
            if (keyboardWidget.isOpen()) {
                listMessageView.onIndexChanged(keyboardOffsetHelper.getTopChatBarOffset());
            } else {
                listMessageView.onIndexChanged(listMessageHeight - chatBarHeight);
            }
        }
    }

    public void hideReplyBar(){
        replyLayout.setVisibility(View.GONE);
    }

    public boolean isReplyBarShown() {
        View reply = replyLayout;
        return reply != null && reply.getVisibility() == View.VISIBLE;
    }

    /**
     * Blocks touches and panel switches until a later callback clears the flag.
     */
    @Override
    public synchronized void onKeyboardShowing() {
        markControlClick();
    }

    /**
     * The mode value is not stored here; only the list height is recalculated.
     */
    public void onGsmModeChanged(boolean isGsmMode) {
        updateListMessageHeight();
    }

    public void hideKeyboardController() {
        hideKeyboardAndFooter();
    }

    /**
     * Resets both flags before hiding the drawer, so the callbacks it triggers do not reopen it;
     * then footer and panels are hidden and the soft keyboard is dismissed last.
     */
    public synchronized void hideKeyboardAndFooter() {
        customKeyboardHidden = true;
        LogHelper.logVerbose(TAG, "hideKeyboardController hide custom keyboard and show Top footer");
        customKeyboardOpening = false;
        keyboardWidget.hideCustomKeyboard();
        chatFooterView.hideFooter();
        hideMoreViews();
        LogHelper.logVerbose(TAG, "hideKeyboardController hide soft keyboard");
        KeyboardUtils.hideSoftKeyboard(chatFooterView.getEditInput(), chatActivity);
    }

    @Override
    public synchronized void onCusKeyboardClosed() {
        LogHelper.logDebug(TAG, " - onCusKeyboardClosed isHidden:" + customKeyboardHidden);
        if (listMessageView != null) {
            listMessageView.onIndexChanged(listMessageHeight - chatBarHeight);
        }
        restoreContentSliding();
        customKeyboardHidden = true;
        if (reloadListener != null) {
            reloadListener.onReload();
        }
    }

    @Override
    public void onCusKeyboardOpened(String text) {
        LogHelper.logDebug(TAG, "onCusKeyboardOpened isHidden:" + customKeyboardHidden);
        if (listMessageView != null) {
            listMessageView.onIndexChanged(keyboardOffsetHelper.getTopChatBarOffset());
        }
        restoreContentSliding();
        if (chatBarListener != null) {
            chatBarListener.onHideProgress();
        }
        customKeyboardHidden = false;
    }

    @Override
    public void onCustomKeyboardHidden() {
        customKeyboardOpening = false;
    }

    public void setKeyboardStateListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    /**
     * Also enables or disables the input; showing emoticons additionally restores the default
     * footer.
     */
    public void setEmoticonsVisible(boolean emoticonsVisible) {
        this.emoticonsVisible = emoticonsVisible;
        chatFooterView.setInputEnabled(emoticonsVisible);
        if (emoticonsVisible) {
            chatFooterView.showDefaultFooter();
        }
        if (emoticonPanel != null) {
            emoticonPanel.setEmoticonsVisible(this.emoticonsVisible);
        }
    }

    /**
     * Reverses setReplyText: clears the reply, turns emoticons off and disables input.
     */
    public void exitReplyMode() {
        emoticonsVisible = false;
        chatFooterView.clearReply();
        if (emoticonPanel != null) {
            emoticonPanel.setEmoticonsVisible(emoticonsVisible);
        }
        chatFooterView.setInputEnabled(emoticonsVisible);
    }

    @Override
    public void onOfficialActionShown(int chatMode) {
        if (footerType == chatMode) {
            if (officialActionView != null && officialActionContainer != null && officialActionContainer.getVisibility() == View.VISIBLE) {
                officialActionView.show();
            }
        }
    }

    @Override
    public synchronized void onDrawerScroll() {
        clearControlClick();
    }

    @Override
    public void onOfficialActionRefresh() {
        // Same refresh as onOfficialActionShown, but without the footer type check.
        if (officialActionView != null && officialActionContainer != null && officialActionContainer.getVisibility() == View.VISIBLE) {
            officialActionView.show();
        }
    }

    @Override
    public void onStickerListChanged(List<ImageInfo> images) {
        if (chatListener != null) {
            chatListener.onMessagesAdded(images);
        }
    }

    @Override
    public void onMessagesRemoved(ArrayList<ImageInfo> imagesRemoved) {
        if (chatListener != null) {
            chatListener.onMessagesRemoved(imagesRemoved);
        }
    }

    @Override
    public void onLocationRequest() {
        if (!LocationHelper.getInstance(appController).isGlEsVersion2Supported()) {
            chatActivity.showToastOnUiThread(chatActivity.getResources().getString(R.string.not_support_gle_v2), Toast.LENGTH_LONG);
        } else {
            if (LocationHelper.getInstance(appController).isLocationAvailable()) {
                LogHelper.logVerbose(TAG, "checkGooglePlayService-----ok");
                if (PermissionUtils.hasPermission(chatActivity, Manifest.permission.ACCESS_COARSE_LOCATION) && PermissionUtils.hasPermission(chatActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    chatActivity.openLocationPicker();
                } else {
                    PermissionUtils.requestPermissionWithSettings(chatActivity, Manifest.permission.ACCESS_COARSE_LOCATION, 2);
                }
            } else {
                showGoogleServicesInstall();
            }
        }
    }

    /**
     * Fields must be assigned before setupViews, which reads keyboardWidget, rootLayout and
     * chatActivity; the footer must exist before setGsmMode, which otherwise only logs. The time
     * spent is measured and logged.
     */
    public void onInitController(final ChatActivity activity, CusRelativeLayout rootView, CusKeyboardWidget customKeyboardWidget,
                                 IndexListener listMessageView, EmoticonBaseAdapter.EmoticonClickListener emoticonClickListener, boolean gsmMode, Fragment fragment,
                                 ViewPager.OnPageChangeListener pageChangeListener, MediaPickListener callbacks,
                                 int chatMode, int footerType, boolean isNotSeenStranger) {
        this.chatActivity = activity;
        this.keyboardWidget = customKeyboardWidget;
        this.rootLayout = rootView;
        this.listMessageView = listMessageView;
        this.gsmMode = gsmMode;
        this.emoticonClickListener = emoticonClickListener;
        this.fragment = fragment;
        this.pageChangeListener = pageChangeListener;
        chatFooterView = new ChatFooterView(activity, customKeyboardWidget, this, chatMode, footerType, isNotSeenStranger);
        this.callbacks = callbacks;
        this.chatMode = chatMode;
        this.footerType = footerType;

        final long thisL = System.currentTimeMillis();
        setupViews();
        ActionManager.getInstance(appController).addListener(this);
        setGsmMode(gsmMode, chatMode);
        long tookL = System.currentTimeMillis() - thisL;
        LogHelper.logDebug(TAG, "Perform - initKeyboardController take  " + tookL
                + "ms rootView.getHeight() = " + rootView.getHeight());
        cachedTopOffset = keyboardOffsetHelper.getTopChatBarOffset();
    }

    @Override
    public void showFooterView(int actionId) {
        LogHelper.logDebug(TAG, "showFooterView: " + actionId);
        customKeyboardOpening = false;
        footerState = actionId;
        boolean isTablet = DeviceHelper.isTablet(appController);
        switch (actionId) {
            // Show keyboard sticker
            case 1:
                customKeyboardOpening = true;
                showStickerView();
                break;
            // Show keyboard text
            case 2:
                // Actions 2 and 8 both switch to text input; on a phone in orientation 2 the
                // drawer and panels are hidden as well.
                chatFooterView.showTextInput();
                if (!isTablet && keyboardOffsetHelper.getOrientation() == 2) {
                    hideCustomKeyboardForLandscape();
                }
                break;
            // Open camera
            case 3:
                openCamera();
                break;
            case 4:
                // Sets the opening flag and notifies the chat listener through
                // notifyMessageUpdated; no panel is shown here.
                customKeyboardOpening = true;
                notifyMessageUpdated();
                break;
            // Open voicemail recording
            case 5:
                LogHelper.logVerbose(TAG, "");
                customKeyboardOpening = true;
                showVoiceRecord();
                break;
            // Show keyboard moreOption
            case 7:
                showMoreOption();
                break;
            case 8:
                chatFooterView.showTextInput();
                if (!isTablet && keyboardOffsetHelper.getOrientation() == 2) {
                    hideCustomKeyboardForLandscape();
                }
                break;
            // Show contact layout
            case 9:
                chatActivity.openAddContacts();
                break;
            case 10:
                onLocationRequest();
                break;
            case 11:
                customKeyboardOpening = true;
                showOfficialAction();
                break;
            case 12:
                chatActivity.inviteMembers();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDrawerFinished() {

    }

    /**
     * Updates the stored orientation and offset, moves the drawer and resizes the list right away,
     * then refreshes the chat bar layout 55 ms later on the given handler.
     */
    public void onScreenStateChange(Configuration newConfig, Handler handler) {
        LogHelper.logDebug(TAG, "onScreenStateChange: " + newConfig.orientation);
        keyboardOffsetHelper.onOrientationChanged(chatActivity, newConfig.orientation, true);
        keyboardWidget.setTopOffset(keyboardOffsetHelper.getTopChatBarOffset());
        updateListMessageHeight();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshChatBarLayout();
            }
        }, 55);
    }

    /**
     * Each lazily created part is released only if it exists, and the ActionManager registration
     * from onInitController is removed.
     */
    public void release() {
        if (chatFooterView != null) {
            chatFooterView.onResume();
        }
        if (emoticonPanel != null) {
            emoticonPanel.release();
        }
        if (chatBarPanel != null) {
            chatBarPanel.release();
        }
        if (voiceMailRecorderView != null) {
            voiceMailRecorderView.onDestroy();
        }
        if (officialActionView != null) {
            officialActionView.release();
        }
        ActionManager.getInstance(appController).removeListener(this);
    }

    /**
     * A recording still in progress is stopped and its file deleted before the voicemail UI is
     * reset; the footer is paused after that.
     */
    public void onDestroy() {
        if (voiceMailRecorderView != null) {
            if (voiceMailRecorderView.isRecording()) {
                voiceMailRecorderView.stopRecording();
                voiceMailRecorderView.deleteRecording();
            }
            voiceMailRecorderView.resetUi();
        }
        if (chatFooterView != null) {
            chatFooterView.onPause();
        }
        // Removes the ActionManager registration made in onInitController; release removes it too.
        ActionManager.getInstance(appController).removeListener(this);
    }

    @Override
    public void onMessageTextChanged(String text) {
        if (chatListener != null) {
            chatListener.onMessageTextChanged(text);
        }
    }

    @Override
    public void onChatInputClosed() {
        if (chatListener != null) {
            chatListener.onMessageClick();
        }
    }

    @Override
    public void onMessageProgress(int percent) {
        chatListener.onMessageProgress(percent);
    }

    @Override
    public void onSendContact() {
        chatActivity.openAddContacts();
    }

    @Override
    public void onMediaPreviewSendTap() {
        // Footer refresh is run on the UI thread because this callback may come from another
        // thread.
        chatActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatFooterView.refreshFooter();
            }
        });
    }

    @Override
    public void onKeyboardDismissRequest() {
        if (chatListener != null) {
            chatListener.onMessageFailed();
        }
    }

    @Override
    public void onKeyboardCancelled() {
        if (chatListener != null) {
            exitReplyMode();
            chatListener.onMessageSentOk();
        }
    }

    @Override
    public void onFooterReset() {
        if (keyboardWidget.isOpen()) {
            chatFooterView.showDefaultFooter();
        }
    }

    @Override
    public void onOfficialActionRequested(int chatMode) {
        if (footerType == chatMode && chatFooterView != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatFooterView.switchToMenuMode();
                    showFooterView(11);
                }
            }, 200);
        }
    }

    @Override
    public void onClick(View v) {
        if (chatBarListener != null) {
            chatBarListener.onShowProgress();
        }
    }

    //------------------------------Logic----------------------------------
    public boolean isInProcessControlClick() {
        return inProcessControlClick;
    }

    public void markControlClick() {
        setInProcessControlClick(true);
    }

    public void clearControlClick() {
        setInProcessControlClick(false);
    }

    public void onResume() {

    }

    public void setInProcessControlClick(boolean inProcessControlClick) {
        this.inProcessControlClick = inProcessControlClick;
    }

    public void setChatBarListener(ProgressVisibilityListener callbacks) {
        chatBarListener = callbacks;
    }

    /**
     * False before onInitController has set the widget.
     */
    public boolean isCustomKeyboardShown() {
        if (keyboardWidget == null) {
            return false;
        }
        return keyboardWidget.isOpen();
    }

    public void setInputAllowed(boolean isInputAllowed) {
        hideCustomKeyboardDelayed = isInputAllowed;
    }

    public void setChatListener(MessageListener messageListener) {
        this.chatListener = messageListener;
    }

    /**
     * Stores the mode and applies it to the footer when one exists; before onInitController only
     * the field changes.
     */
    public void setSmsMode(boolean isSmsMode) {
        this.chatFooterMode = isSmsMode;
        if (chatFooterView != null) {
            chatFooterView.applySmsMode(chatFooterMode);
        }
    }

    public void setGsmMode(boolean gsmMode, int chatMode) {
        this.gsmMode = gsmMode;
        if (chatFooterView != null) {
            chatFooterView.applyGsmMode(gsmMode, chatMode);
        } else {
            LogHelper.logVerbose(TAG, "setGsmMode error chatFooterView = null");
        }
    }

    /**
     * Needs chatFooterView, so it must be called after onInitController.
     */
    public void setKeepKeyboardOpen(boolean isKeepKeyboardOpen) {
        this.keepKeyboardOpen = isKeepKeyboardOpen;
        chatFooterView.setKeepKeyboard(keepKeyboardOpen);
    }

    @Override
    public int getVisibleContentHeight() {
        if (contentViews == null) return 0;
        for (View v : contentViews) {
            if (v.getVisibility() == View.VISIBLE) {
                return v.getHeight();
            }
        }
        return 0;
    }

    /**
     * Stickers passed before the emoticon panel exists are not kept.
     */
    public void setStickers(ArrayList<StickerItem> stickers) {
        if (emoticonPanel != null) {
            emoticonPanel.setStickers(stickers);
        }
    }

    //--------------------------Init----------------------------------------------
    private void initViews(View root) {
        keyboardSlideDownAnim = AnimationUtils.loadAnimation(chatActivity, R.anim.keyboard_slide_down);
        keyboardSlideUpAnim = AnimationUtils.loadAnimation(chatActivity, R.anim.keyboard_slide_up);

        keyboardWidget.setOnDrawerCloseListener(this);
        keyboardWidget.setTopOffset(keyboardOffsetHelper.getTopChatBarOffset());
        LogHelper.logDebug(TAG, "mCusKeyboardWidget.setTopOffset: " + keyboardOffsetHelper.getTopChatBarOffset());
        keyboardWidget.initWidget();

        inputText = (MultiLineEdittextTag) root.findViewById(R.id.person_chat_detail_input_text);
        inputText.requestFocus();
        inputText.setOnEditorActionListener(this);

        // Runs before contentViews exists; it only clears the control-click flag.
        restoreContentSliding();

        contentSlidingLayout = (LinearLayout) root.findViewById(com.jalrolix.mocha35.R.id.content);

        contentViews = new ArrayList<>();
        voiceStickerLayout = contentSlidingLayout.findViewById(R.id.include_voice_sticker);
        voiceMailLayout = contentSlidingLayout.findViewById(R.id.include_voice_mail);
        mediaPreviewContainer = contentSlidingLayout.findViewById(R.id.include_media_preview);
        moreOptionContainer = contentSlidingLayout.findViewById(R.id.include_more_option);
        officialActionContainer = contentSlidingLayout.findViewById(R.id.include_official_action);

        contentViews.add(voiceStickerLayout);
        contentViews.add(voiceMailLayout);
        contentViews.add(mediaPreviewContainer);
        contentViews.add(moreOptionContainer);
        contentViews.add(officialActionContainer);

        replyLayout = root.findViewById(R.id.person_chat_detail_footer_reply);
        replyClearButton = replyLayout.findViewById(R.id.person_chat_detail_footer_reply_clear);
        hideReplyBar();

        editLayout = root.findViewById(R.id.person_chat_edit_message);
        editOldMessageText = editLayout.findViewById(R.id.tv_old_message);
        editMessageClearButton = editLayout.findViewById(R.id.iv_edit_message_clear);
    }

    /**
     * initViews must come first because it sets replyClearButton and the animations used later.
     * Clearing the reply hides the bar and tells the chat listener, if any, through onMessageRead.
     */
    private void setupViews() {
        initViews(keyboardWidget);
        registerDrawerListeners();
        initChatBarHeight(keyboardWidget);
        registerKeyboardLayoutListener(rootLayout);
        registerChatbarLayoutListener(rootLayout);
        rootLayout.addKeyboardListener(this);
        replyClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideReplyBar();
                if (chatListener != null) {
                    chatListener.onMessageRead();
                }
            }
        });
    }

    /**
     * Requires a chat listener once contentViews exists, since it is called after every panel is
     * hidden.
     */
    private void hideMoreViews() {
        if (contentViews == null) return;
        for (View v : contentViews) {
            v.setVisibility(View.GONE);
        }
        chatListener.onMessageExpired();
    }

    /**
     * Hides every panel, notifies the chat listener, then shows only the given one; does nothing
     * before initViews.
     */
    private void showOnlyContentView(View view) {
        if (contentViews == null) return;
        for (View v : contentViews) {
            v.setVisibility(View.GONE);
        }
        chatListener.onMessageExpired();
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The chat bar panel is shown again only if it exists, the drawer is open and the last footer
     * action was 4; the voicemail view, if any, is sized for the current orientation.
     */
    private void refreshChatBarLayout() {
        if (chatBarPanel != null && keyboardWidget.isOpen() && footerState == 4) {
            chatBarPanel.show();
        }
        if (voiceMailRecorderView != null) {
            voiceMailRecorderView.updateLayoutSize(keyboardOffsetHelper.getOrientation());
        }
    }

    /**
     * Ignored while a control click is pending; otherwise the flag is set so repeated taps are
     * dropped until the input is selected, then progress is shown.
     */
    private void onChatInputTapped() {
        if (isInProcessControlClick())
            return;

        setInProcessControlClick(true);
        markControlClick();
        onSelectChatInput();
        if (chatBarListener != null) {
            chatBarListener.onShowProgress();
        }
    }

    /**
     * With the drawer open, onContentSlidingOff(3) focuses the input (unless a content view is
     * active); with it closed, the drawer is opened and the input focused.
     */
    private synchronized void onSelectChatInput() {
        LogHelper.logVerbose(TAG, "onSelectChatInput");
        if (keyboardWidget.isOpen()) {
            onContentSlidingOff(3);
        } else {
            keyboardWidget.openCustomKeyboard();
            chatFooterView.focusInput();
        }
    }

    /**
     * Keeps the drawer top tied to the chat bar as the bar grows or shrinks; e.g. the bar grows
     * from 120 to 180, diff 60, offset 1030 becomes 970. The list then ends at the new offset if
     * the drawer is open, else at the last root height minus the bar.
     */
    private void registerChatbarLayoutListener(View root) {
        final RelativeLayout footer = root.findViewById(R.id.person_chat_detail_footer_tool);
        chatBarLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (chatBarHeight != footer.getHeight()) {
                    LogHelper.logDebug(TAG, "registerChatbarHeightChange");
                    int diff = footer.getHeight() - chatBarHeight;

                    chatBarHeight = footer.getHeight();
                    LogHelper.logVerbose(TAG, "------------jdoe-------- chatbarheight: " + chatBarHeight);
                    int newOffsetIndex = keyboardOffsetHelper.getTopChatBarOffset() - diff;
                    keyboardOffsetHelper.setTopChatBarOffset(chatActivity, newOffsetIndex, true);
                    keyboardWidget.setTopOffset(keyboardOffsetHelper.getTopChatBarOffset());

                    if (listMessageView != null) {
                        if (isCustomKeyboardShown()) {
                            listMessageView.onIndexChanged(keyboardOffsetHelper.getTopChatBarOffset());
                        } else {
                            listMessageView.onIndexChanged(listMessageHeight - chatBarHeight);
                        }
                    }
                }
            }
        };
        footer.getViewTreeObserver().addOnGlobalLayoutListener(chatBarLayoutListener);
    }

    /**
     * The starting list height comes from the offset manager; after that every global layout of
     * the root view goes to onGlobalLayoutChanged. This listener is not kept in a field.
     */
    private void registerKeyboardLayoutListener(final View rootView) {
        if (keyboardOffsetHelper != null) {
            listMessageHeight = keyboardOffsetHelper.getBottomOffset();
        }
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onGlobalLayoutChanged(rootView);
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Allows control clicks again; called when the drawer opens or closes.
     */
    private void restoreContentSliding() {
        clearControlClick();
    }

    //-------------------------Controls------------------------------------------------
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        LogHelper.logDebug(TAG, "onEditorAction actionId: " + actionId);

        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (chatListener != null) {
                chatListener.onMessageRetry();
            }
            return true;
        }
        if (actionId == 1010) {
            KeyboardUtils.hideSoftKeyboard(inputText, chatActivity);
            onChatInputClosed();
            return true;
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        if (touchState == 1) {
            touchState = 3;
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        LogHelper.logDebug(TAG + "[Rotate]", "onTouch: " + (event.getAction() & MotionEvent.ACTION_MASK));

        if (isInProcessControlClick()) {
            LogHelper.logDebug(TAG + "[Rotate]", "onTouch: inProcessControlClick");
            return true;
        }

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchState = 1;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchState == 1) {
                    if (Math.abs(touchDownX - event.getX()) > TOUCH_SLOP
                            || Math.abs(touchDownY - event.getY()) > TOUCH_SLOP) {
                        touchState = 0;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (touchState == 1) {
                    touchState = 2;
                    if (!isCustomKeyboardShown()) {
                        handleTouchUp(event);
                        return true;
                    }
                } else if (touchState == 3) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Hides the edit bar, clears its old text, and empties the message field passed in.
     */
    private void clearEditMessage(MultiLineEdittextTag messageEdittext, View view) {
        hideEditMessage();
        messageEdittext.setText("");
    }
}
